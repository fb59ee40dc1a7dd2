/*
 * Watches which grid items are visible and asks the module view model to check its on-demand
 * filter selection whenever the last item of a non-empty grid is on screen.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState

import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class ModuleViewGridScrollCollector<T>(
    private val domainItemLazyGridState: LazyGridState,
    private val moduleViewModel: ModuleViewModel,
) : FlowCollector<List<LazyGridItemInfo>> {

    override suspend fun emit(value: List<LazyGridItemInfo>) {
        // The count check skips empty grids; otherwise a last visible index equal to count minus
        // one, such as index 49 of 50, means the end is visible.
        if (domainItemLazyGridState.layoutInfo.totalItemsCount > 0 &&
            value.lastOrNull()?.index ==
            domainItemLazyGridState.layoutInfo.totalItemsCount - 1
        ) {
            moduleViewModel.checkOnDemandFilterSelection()
        }
    }
}
