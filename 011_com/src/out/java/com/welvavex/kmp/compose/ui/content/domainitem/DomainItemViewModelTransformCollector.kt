/*
 * Turns each upstream value into a DomainItemUiState sent to the wrapped collector, using the view
 * model's decoded navigation data and create mode. The value's domain item, or else the decoded
 * model's, decides save enabling and which state is emitted.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector

class DomainItemViewModelTransformCollector<T>(
    private val flow: FlowCollector<DomainItemUiState>,
    private val viewModel: DomainItemViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        info("DomainItemViewModel: New domain item data received, updating state.")
        val gisAssetModel = viewModel.decodeDataStringToNavModel(viewModel.dataString)
        // A null value, or one with no item, falls back to the decoded model's item.
        val domainItem: DomainItemData? = (value as DomainItemDisplayItem?)?.domainItem ?: gisAssetModel?.gisAssetDomainItem

        if (domainItem?.status == "DRAFT" && domainItem.relateditemtype != "GeoServices") {
            viewModel.enableSaveButton(true)
        }
        // Create mode is checked first, so it emits a state even when domainItem is null.
        if (viewModel.isCreate()) {
            flow.emit(viewModel.getNewDomainItemUiState(gisAssetModel, viewModel.isCreate()))
            // New items take their facility and level from the first child asset
            val newFacilityId = gisAssetModel?.childGisAssetModels?.firstOrNull()?.facilityId
            val newLevelId = gisAssetModel?.childGisAssetModels?.firstOrNull()?.levelId
            viewModel.setFacilityAndLevelId(newFacilityId, newLevelId)
        } else if (domainItem != null) {
            flow.emit(viewModel.getDomainItemUiState(domainItem, viewModel.isCreate()))
        } else {
            // Nothing is emitted here, so the collector keeps its previous state.
            info("DomainItemViewModel: Failed to find domain item with id: ${viewModel.domainItemId}. Need to inform user.")
        }
    }
}
