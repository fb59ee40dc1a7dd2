/*
 * Replaces the view model's list state with new list data, keeping which categories are expanded
 * and the web-app flag.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.datetime.Clock

internal class InitRelatedFeatureSearchLambda1(
    private val viewModel: ExpandableListViewModel,
    private val expandableListData: ExpandableListData,
) {
    suspend operator fun invoke() {
        // Expansion and the flag are read from the current state before it is replaced.
        viewModel._listUiState.value = ExpandableListUIState(
            expandableListData = expandableListData,
            expandedCategoryList = viewModel.listUiState.value.expandedCategoryList,
            isOpenInWebAppEnabled = viewModel.listUiState.value.isOpenInWebAppEnabled,
        )
        // Stamps this update in epoch milliseconds.
        viewModel.lastUpdatedUI = Clock.System.now().toEpochMilliseconds()
    }
}
