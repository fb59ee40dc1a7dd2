/*
 * Puts new list data into the view model's state, carrying over the expanded categories and
 * web-app setting unchanged.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.datetime.Clock

internal class InitRelatedFeatureSearchLambda2(
    private val viewModel: ExpandableListViewModel,
    private val expandableListData: ExpandableListData,
) {
    suspend operator fun invoke() {
        // A new state object is built from the current one's values.
        viewModel._listUiState.value = ExpandableListUIState(
            expandableListData = expandableListData,
            expandedCategoryList = viewModel.listUiState.value.expandedCategoryList,
            isOpenInWebAppEnabled = viewModel.listUiState.value.isOpenInWebAppEnabled,
        )
        // Stores the time of this change as epoch milliseconds.
        viewModel.lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
    }
}
