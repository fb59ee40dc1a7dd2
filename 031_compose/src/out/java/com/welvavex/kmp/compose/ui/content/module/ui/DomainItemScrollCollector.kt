/*
 * Watches a lazy grid's visible items and, once the last visible one is the grid's final item,
 * asks the view model to check its on-demand filter selection.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState

import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

import kotlinx.coroutines.flow.FlowCollector

class DomainItemScrollCollector(
    private val domainItemLazyGridState: LazyGridState,
    private val moduleViewModel: ModuleViewModel
) : FlowCollector<List<LazyGridItemInfo>> {
    override suspend fun emit(value: List<LazyGridItemInfo>) {
        // Empty grids are skipped; with 20 items, only a last visible index of 19 triggers the
        // check.
        if (domainItemLazyGridState.layoutInfo.totalItemsCount > 0) {
            val lastVisibleItem = value.lastOrNull()
            if(lastVisibleItem?.index == domainItemLazyGridState.layoutInfo.totalItemsCount - 1) {
                moduleViewModel.checkOnDemandFilterSelection()
            }
        }
    }
}
