/*
 * Takes domain item lists and, when one differs from the stored original, republishes it, builds a
 * display item for each entry and then refilters. The raw list, the display list and the filtering
 * all go through the view model's UI state.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.kmp.compose.ui.common.DomainItemListDisplayItemBuilder

import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.FlowCollector

class DomainItemListCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<List<DomainItemListItem>> {
    override suspend fun emit(value: List<DomainItemListItem>) {
        // Equal lists are skipped entirely, so a repeated emission causes no rebuild and no
        // refilter.
        if (value != viewModel._uiState.value.originalDomainItemList.value) {
            viewModel._uiState.value.originalDomainItemList.emit(value)

            val originalListDisplayItems =
                value.map { item ->
                    DomainItemListDisplayItemBuilder.build(
                        viewModel.mapRepository.configCacheInterface,
                        viewModel.domainItemRepository,
                        viewModel.configurableDomainItemHelperInterface,
                        item,
                        viewModel.canCreateDomainItemFromGIS,
                        persistentListOf(),
                    )
                }
            viewModel._uiState.value.originalDomainItemDisplayList.emit(originalListDisplayItems)

            // Runs only after both original lists have been emitted.
            viewModel.filterDomainItemsList()
        }
    }
}
