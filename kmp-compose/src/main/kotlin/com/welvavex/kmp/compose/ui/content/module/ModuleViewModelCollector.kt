package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.DomainItemListItem
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * A [FlowCollector] that collects a list of [DomainItemListItem]s and updates the UI state of the provided [ModuleViewModel].
 *
 * @param viewModel The [ModuleViewModel] instance to update with the collected domain items.
 */
class ModuleViewModelCollector(
    private val viewModel: ModuleViewModel,
) : FlowCollector<List<DomainItemListItem>> {
    /**
     * Collects a list of [DomainItemListItem]s, applies search queries, and updates the UI state.
     *
     * @param items The list of [DomainItemListItem]s to be processed.
     */
    override suspend fun emit(items: List<DomainItemListItem>) {
        // Read once per emission, before any list work, and applied to the UI state only after the
        // list state has been updated.
        val supportsOnDemandLoading = viewModel.domainItemRepository.supportsOnDemandLoading()

        val displayItems = items.map {
            viewModel.buildDomainItemListDisplayItem(it)
        }
        // A classificationId with no items gets no key here, so the lookup below falls back to an
        // empty list.
        val activityTypeDomainItemsMap =
            displayItems
                .groupBy { it.classificationId }
                .mapValues { it.value.toPersistentList() }

        //Set filter and sort attributes
        viewModel.setFilterAttributes()
        viewModel.setSortAttributes()

        //Update lists:
        if (GlobalState.isAssetClassification) {
            // Asset classification skips grouping and search and shows every display item as
            // emitted.
            viewModel._listUiState.update { currentState ->
                currentState.copy(
                    totalDomainItemList = displayItems.toPersistentList(),
                    isLoadingDomainItems = false,
                )
            }
        } else {
            val domainItemList =
                if (GlobalState.currentClassificationId ==
                    ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId
                ) {
                    // Groups come out in order of first appearance, so ids [A, B, A] become [A, A,
                    // B], not the emission order.
                    activityTypeDomainItemsMap.values.flatten()
                } else {
                    activityTypeDomainItemsMap[GlobalState.currentClassificationId] ?: emptyList()
                }

            // Search narrows only the current classification's items; the pre-search list and all
            // display items are kept alongside it.
            val modifiedDomainItemList = viewModel.applySearchQueries(domainItemList)

            viewModel.updateListUiState(
                domainItems = modifiedDomainItemList.toPersistentList(),
                unfilteredDomainItems = domainItemList.toPersistentList(),
                allDisplayItems = displayItems.toPersistentList(),
                isManualSync = false,
            )
        }

        viewModel._uiState.update { currentState ->
            currentState.copy(
                supportsOnDemandLoading = supportsOnDemandLoading,
            )
        }
    }
}
