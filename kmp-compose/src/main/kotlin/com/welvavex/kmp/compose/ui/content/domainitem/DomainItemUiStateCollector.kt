/*
 * Turns each value from a source flow into a DomainItemUiState. It falls back to the item decoded
 * from the model's data string, enables saving for drafts outside GeoServices, and emits either a
 * new-item state or the found item's state downstream.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector

internal class DomainItemUiStateCollector<T>(
    private val collector: FlowCollector<DomainItemUiState>,
    private val model: DomainItemViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A non-null value of another type fails this cast at runtime.
        val domainItem = value as DomainItemDisplayItem?
        info("DomainItemViewModel: New domain item data received, updating state.")
        val navModel = model.decodeDataStringToNavModel(model.dataString)
        // Drafts that are not GeoServices items can be saved right away.
        val item = (domainItem?.domainItem ?: navModel?.gisAssetDomainItem)
        if ((item?.status == "DRAFT") && item.relateditemtype != "GeoServices") {
            model.enableSaveButton(true)
        }
        // Create mode comes first and emits a new-item state even when no item was found.
        // Otherwise a null item emits nothing and is only logged.
        if (model.isCreate) {
            collector.emit(model.getNewDomainItemUiState(navModel, model.isCreate))
        } else if (item != null) {
            collector.emit(model.getDomainItemUiState(item, model.isCreate))
        } else {
            // TODO: Improve error messaging
            info("DomainItemViewModel: Failed to find domain item with id: ${model.domainItemId}. Need to inform user.")
        }
    }
}
