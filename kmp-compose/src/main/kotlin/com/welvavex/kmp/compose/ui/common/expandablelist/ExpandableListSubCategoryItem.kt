/*
 * Holds one sub-category row of the expandable list as an immutable value with generated equality
 * and copy.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureType

/**
 * Every property has a default, so callers set only what they need and the rest become null, false
 * or zero.
 */
data class ExpandableListSubCategoryItem(
    val subCategoryParentFeatureId: String? = null,
    val subCategoryParentFeatureLayerName: String? = null,
    val categoryId: Int = 0,
    val subId: String? = null,
    val featureId: String? = null,
    val featureLayerName: String? = null,
    val subCategoryName: String? = null,
    val subCategoryLine2: String? = null,
    val isChecked: Boolean = false,
    val allowSelect: Boolean = false,
    val canViewDetails: Boolean = false,
    val canViewOnMap: Boolean = false,
    val showDrillDown: Boolean = false,
    val featureType: FeatureType? = null
)
