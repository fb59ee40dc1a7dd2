/*
 * Immutable row data for one category of an expandable list, holding its subcategory rows.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.collections.immutable.ImmutableList

/**
 * Only subCategoryItems has no default, so callers must always pass a list, which may be empty.
 */
data class ExpandableListCategoryItem(
    val categoryId: Int = 0,
    val categoryName: String? = null,
    val spatialLayerName: String? = null,
    val isChecked: Boolean = false,
    val allowSelect: Boolean = false,
    val subCategoryItems: ImmutableList<ExpandableListSubCategoryItem>
)
