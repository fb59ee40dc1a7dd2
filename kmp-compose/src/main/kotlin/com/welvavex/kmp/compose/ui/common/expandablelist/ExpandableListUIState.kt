package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.collections.immutable.persistentListOf

/**
 * **ExpandableListUIState** act as a layout state for [com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListView].
 *
 * @property [expandableListData] Expandable list data that holds list of category items.
 * @property [expandedCategoryList] Holds list of expanded categories.
 * @property [isOpenInWebAppEnabled] set true for open in WebApp menu item to be visible.
 */
data class ExpandableListUIState (
    val expandableListData: ExpandableListData = ExpandableListData(persistentListOf(), 0) ,
    val expandedCategoryList: List<String> = emptyList(),
    val isOpenInWebAppEnabled: Boolean = false
)
