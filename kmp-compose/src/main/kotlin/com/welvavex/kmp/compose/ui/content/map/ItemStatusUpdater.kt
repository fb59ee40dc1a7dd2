/*
 * After a domain-item action, flags the starting item as unsynced when its status changed while
 * another item is shown. Then, in three map modes, it refreshes child items and the details header
 * and reopens the main bottom sheet. Nothing happens without a current domainItemId.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ItemStatusUpdater(private val viewModel: MapViewModel ){
    suspend operator fun invoke( state:  ActionState) {
        if (viewModel.domainItemId == null) return
        // A null header counts as showing a different item, so the initial item is flagged then
        // too.
        if (state.statusChanged && viewModel.initialDomainItemId != null && viewModel.detailsHeader?.domainItemId != viewModel.initialDomainItemId) {
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.initialDomainItemId!!)
        }
        val mapUiState = viewModel.uiState.value
        val mapMode = mapUiState.mapMode.value
        if (mapMode == MapMode.DOMAIN_ITEM_MAP_MODE || mapMode == MapMode.VIEW_ASSETS_MODE || mapMode == MapMode.VIEW_ASSOCIATED_ASSETS_MODE) {
            // Runs on IO within the caller's scope, so invoke returns after the refresh completes.
            withContext(Dispatchers.IO) {
                viewModel.updateChildDomainItems()
                val detailsHeader = viewModel.detailsHeader
                // A missing header falls back to id -1 with type DOMAINITEM before the header is
                // reloaded.
                val domainItemId = detailsHeader?.domainItemId ?: -1L
                val type = detailsHeader?.type ?: FeatureType.DOMAINITEM
                viewModel.detailsHeader = viewModel.getDetailsHeader(domainItemId, type)
                viewModel.openMainBottomSheet()
            }
        }
    }
}
