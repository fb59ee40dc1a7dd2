/*
 * Handles each action state. It can mark the initial domain item as unsynced, and in item-focused
 * map modes it refreshes the item details in the background.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DomainItemStatusSyncHandler(private val viewModel: MapViewModel) {
    suspend operator fun invoke(actionStatus: ActionState) {
        val coroutineScope = CoroutineScope(Dispatchers.IO)

        // While no domain item is set, nothing happens, not even the unsync step.
        if (viewModel.domainItemId == null) return
        // Sync the unsynced status for the initial domain item if the next domain item is
        // different from initial domain item
        if (actionStatus.statusChanged &&
            viewModel.initialDomainItemId != null &&
            viewModel.detailsHeader?.domainItemId != viewModel.initialDomainItemId
        ) {
            // Runs only when the status changed and the header shows a different item than the
            // initial one, e.g. initial 5 and header 7.
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.initialDomainItemId!!)
        }
        val mode = (viewModel.uiState.value as CommonMapUiState).mapMode.value
        if (mode == MapMode.DOMAIN_ITEM_MAP_MODE || mode == MapMode.VIEW_ASSETS_MODE ||
            mode == MapMode.VIEW_ASSOCIATED_ASSETS_MODE || mode == MapMode.FEATURE_SELECTION_MODE
        ) {
            // launch returns at once, so invoke does not wait for the refresh to finish.
            coroutineScope.launch { refreshDomainItemDetails(viewModel) }
        }
    }
}
