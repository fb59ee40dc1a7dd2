/*
 * Copies the current list state with new data and the web-app flag, resetting which categories
 * start expanded.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.coroutines.flow.update

internal class LoadExpandableListDataLambda(
    private val viewModel: ExpandableListViewModel,
    private val expandableListData: ExpandableListData,
    private val shouldShowOpenInWebApp: Boolean,
) {
    suspend operator fun invoke() {
        // update retries the copy if another writer changes the state in between.
        viewModel._listUiState.update { state ->
            state.copy(
                expandableListData = expandableListData,
                // A lone category starts out expanded
                expandedCategoryList = if (expandableListData.categoryItems.size == 1) {
                    // A null name becomes an empty string, so exactly one entry is kept; one
                    // category "A" gives ["A"].
                    listOf(expandableListData.categoryItems[0].categoryName.orEmpty())
                } else {
                    // Zero or several categories all start collapsed.
                    emptyList()
                },
                isOpenInWebAppEnabled = shouldShowOpenInWebApp
            )
        }
    }
}
