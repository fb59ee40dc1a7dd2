package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemListItem
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * A FlowCollector that processes the collected latest list of domain item list items.
 */
internal class DomainItemListCollector(
    private val model: ModuleViewModel,
) : FlowCollector<List<DomainItemListItem>> {
    /**
     * Rebuilds the whole list state from each emitted snapshot of repository items.
     */
    override suspend fun emit(value: List<DomainItemListItem>) {
        /**
         * Update the domain item list item and update the list with relevant list item
         * to the user consumable type format.
         */
        val supportsOnDemandLoading = model.domainItemRepository.supportsOnDemandLoading()
        // The on-demand flag is read once per emission and shared by every display item built from
        // it.
        val updatedItemsList = value.map {
            model.buildDomainItemListDisplayItem(it, supportsOnDemandLoading)
        }
        // Groups by classification so only the current classification is shown, while
        // updatedItemsList keeps every item.
        val activityTypeDomainItemsMap = updatedItemsList.groupBy {
            it.classificationId
        }.mapValues {
            it.value.toPersistentList()
        }

        model.setFilterAttributes()
        model.setSortAttributes()

        // No items for the current classification gives an empty list, not null.
        val domainItemList =
            activityTypeDomainItemsMap[GlobalState.currentClassificationId] ?: emptyList()

        val modifiedDomainItemList = model.applySearchQueries(domainItemList)
        model.updateListUiState(
            modifiedDomainItemList.toPersistentList(),
            domainItemList.toPersistentList(),
            updatedItemsList.toPersistentList(),
            false,
        )

        // Publish whether the repository supports on-demand loading.
        model._uiState.update { currentUiState ->
            currentUiState.copy(supportsOnDemandLoading = supportsOnDemandLoading)
        }

        // Reads listUiState after updateListUiState above; the cast throws if the state is any
        // other type.
        if (model.filterConfigHelper.isFilterApplied()) {
            model.updateFilteredCountToQueriesChip(
                (model.listUiState.value as DomainItemListViewState).domainItemList,
            )
        }
    }
}
