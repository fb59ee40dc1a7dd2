package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemListItem
import kotlinx.coroutines.flow.FlowCollector

// FlowCollector<List<DomainItemListItem>> that pushes the latest items into the filtered and
// original domain item lists and regenerates the map, bridging the flow values into the view model.
internal class DomainItemListCollector(
    private val viewModel: MapViewModel
) : FlowCollector<List<DomainItemListItem>> {
    /**
     * Both lists receive the same list instance.
     */
    override suspend fun emit(value: List<DomainItemListItem>) {
        (viewModel._uiState.value as CommonMapUiState).filteredDomainItemList.emit(value)
        (viewModel._uiState.value as CommonMapUiState).originalDomainItemList.emit(value)
        // Runs after both lists are updated, so the map is rebuilt from the new items.
        viewModel.updateDomainItemsInMap()
    }
}
