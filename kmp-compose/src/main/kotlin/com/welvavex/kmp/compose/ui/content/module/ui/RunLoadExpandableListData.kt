/*
 * Suspends the caller while the view model loads the expandable list data.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel

internal suspend fun runLoadExpandableListData(
    expandableListViewModel: ExpandableListViewModel,
) {
    expandableListViewModel.loadExpandableListData()
}
