/*
 * Holds the data for one sub-category row: its ids, three text lines and a description, plus flags
 * for the checked state and the allowed actions.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureType

/**
 * Every field has a default, so rows can be built from named arguments, and copy(isChecked = ...)
 * returns a changed row.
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
    val subCategoryLine3: String? = null,
    val description: String? = null,
    val isChecked: Boolean = false,
    val allowSelect: Boolean = false,
    val canViewDetails: Boolean = false,
    val canViewOnMap: Boolean = false,
    val showDrillDown: Boolean = false,
    val featureType: FeatureType? = null,
)
