/*
 * Bundles the category rows of an expandable list with a count.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.collections.immutable.ImmutableList

/**
 * count is set on its own, not computed from categoryItems.
 */
data class ExpandableListData(
    val categoryItems:
    ImmutableList<ExpandableListCategoryItem>,
    val count: Int = 0
)
