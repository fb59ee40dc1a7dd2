package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for domain item display data.
 */
class DomainItemStateCollector<T>(
    private val uiStateCollector: FlowCollector<DomainItemUiState>,
    private val viewModel: DomainItemViewModel,
) : FlowCollector<T> {
    /**
     * Emits domain item display data and updates the UI state.
     */
    override suspend fun emit(value: T) {
        // A null value passes this cast, but a non-null value of another type throws
        // ClassCastException.
        val domainItemDisplayItem = value as DomainItemDisplayItem?
        info("DomainItemViewModel: New domain item data received, updating state.")
        // The navigation model is decoded again on every emission so it can supply a fallback
        // item.
        val newDomainItemNavModel = viewModel.decodeDataStringToNavModel(
            viewModel.dataString,
        )
        // Fall back to the domain item passed with the navigation model
        val domainItemData = domainItemDisplayItem?.domainItem ?: newDomainItemNavModel?.gisAssetDomainItem
        // Only a draft item whose related type is not GeoServices turns the save button on;
        // nothing here turns it off.
        domainItemData?.let { domainItem ->
            val createItem = domainItem.status == "DRAFT" && domainItem.relateditemtype != "GeoServices"
            if (createItem) {
                viewModel.enableSaveButton(true)
            }
        }
        // If the domain item is new, we need to create a new domain item
        val isDomain = viewModel.isCreate()
        // In create mode the state is built from the navigation model alone, so a missing item
        // does not block it.
        if (isDomain) {
            uiStateCollector.emit(
                viewModel.getNewDomainItemUiState(newDomainItemNavModel, viewModel.isCreate()),
            )
        } else {
            // check if domainItem is null
            if (domainItemData != null) {
                val domainItemUiState = viewModel.getDomainItemUiState(domainItemData, viewModel.isCreate())

                // When the item is null nothing is emitted, so the UI keeps its previous state.
                uiStateCollector.emit(domainItemUiState)
            } else {
                // TODO: inform user
                info(
                    "DomainItemViewModel: Failed to find domain item with id:" +
                        " ${viewModel.domainItemId}. Need to inform user.",
                )
            }
        }
    }
}
