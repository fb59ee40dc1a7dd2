/*
 * Builds a new list state from search results, carrying over the expanded categories and the
 * web-app setting, then records the update time.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.datetime.Clock

fun ExpandableListViewModel.updateListUiStateAfterRelatedFeatureSearch(expandableListData: ExpandableListData) {
    _listUiState.value = ExpandableListUIState(
        expandableListData,
        listUiState.value.expandedCategoryList,
        listUiState.value.isOpenInWebAppEnabled
    )
    // Epoch milliseconds taken after the state is set.
    lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
}
