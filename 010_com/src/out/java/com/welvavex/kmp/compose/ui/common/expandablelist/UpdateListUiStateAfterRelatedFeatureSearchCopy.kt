/*
 * Swaps in new list data from a related-feature search but keeps which categories are open and
 * whether web-app opening is enabled.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.datetime.Clock

fun ExpandableListViewModel.updateListUiStateAfterRelatedFeatureSearchCopy(
    expandableListData: ExpandableListData
) {
    _listUiState.value = ExpandableListUIState(
        expandableListData,
        listUiState.value.expandedCategoryList,
        listUiState.value.isOpenInWebAppEnabled
    )
    // Update time, recorded in epoch milliseconds.
    lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
}
