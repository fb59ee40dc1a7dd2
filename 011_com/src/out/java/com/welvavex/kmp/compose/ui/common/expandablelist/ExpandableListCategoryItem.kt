/*
 * Holds one category entry of an expandable list, with its subcategory items.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.collections.immutable.ImmutableList

/**
 * Only subCategoryItems has no default, so every construction must supply it.
 */
data class ExpandableListCategoryItem(
    val categoryId: Int = 0,
    val categoryName: String? = null,
    val spatialLayerName: String? = null,
    val isChecked: Boolean = false,
    val allowSelect: Boolean = false,
    val subCategoryItems: ImmutableList<ExpandableListSubCategoryItem>,
    val facilityId: String? = null,
    val levelId: String? = null
)
