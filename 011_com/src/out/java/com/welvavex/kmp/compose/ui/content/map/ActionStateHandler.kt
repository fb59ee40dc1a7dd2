package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

class ActionStateHandler(private val viewModel: MapViewModel) {
    suspend fun handle(actionState: ActionState) {
        // The scope shares the caller's context, so launched work is tied to the caller's job and dispatcher.
        val actionStateScope = CoroutineScope(currentCoroutineContext())
        // No action required without a domain item.
        if (viewModel.domainItemId == null) return
        // If item status is changed and the displayed domain item is not the initial one,
        // mark the initial item's status as unsync.
        if (actionState.statusChanged) {
            if (viewModel.initialDomainItemId != null) {
                val displayHeaderDomainItemId = viewModel.detailsHeader?.domainItemId
                if (displayHeaderDomainItemId != viewModel.initialDomainItemId) {
                    // The non-null check above is what `!!` relies on.
                    viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.initialDomainItemId!!)
                }
            }
        }
        // Update details panel if we are in "View Domain items" or "View Assets" or "View Associated Assets" mode.
        val currentMapMode = (viewModel.uiState.value as CommonMapUiState).mapMode.value
        if (currentMapMode == MapMode.DOMAIN_ITEM_MAP_MODE || currentMapMode == MapMode.VIEW_ASSETS_MODE || currentMapMode == MapMode.VIEW_ASSOCIATED_ASSETS_MODE) {
            // This runs asynchronously, so handle returns before the header refresh and the sheet
            // opening finish.
            actionStateScope.launch {
                viewModel.updateChildDomainItems()
                // Without a header, the lookup falls back to -1 and DOMAINITEM.
                val domainId = viewModel.detailsHeader?.domainItemId ?: -1L
                val type = viewModel.detailsHeader?.type ?: FeatureType.DOMAINITEM
                viewModel.detailsHeader = viewModel.getDetailsHeader(domainId, type)
                viewModel.openMainBottomSheet()
            }
        }
    }
}
