/*
 * Reacts to an ActionState, but only when the view model has a domain item. If the status changed
 * while the details header shows a different item than the initial one, it marks the initial item
 * unsynced. In the three item-viewing map modes it then launches a refresh of the child items, the
 * details header and the main bottom sheet.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

class ActionStateHandler(
    private val viewModel: MapViewModel,
) {

    suspend operator fun invoke(state: ActionState) {
        // The scope is built on the caller's context, so cancelling the caller's job also cancels
        // the launched refresh.
        val scope = CoroutineScope(currentCoroutineContext())
        if (viewModel.domainItemId == null) return
        // Runs only when all three conditions hold, for example an initial id of 5 while the
        // header shows item 7.
        if (state.statusChanged && (viewModel.initialDomainItemId != null) && (viewModel.detailsHeader?.domainItemId != viewModel.initialDomainItemId)) {
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.initialDomainItemId!!)
        }
        when ((viewModel.uiState.value as CommonMapUiState).mapMode.value) {
            MapMode.DOMAIN_ITEM_MAP_MODE, MapMode.VIEW_ASSETS_MODE, MapMode.VIEW_ASSOCIATED_ASSETS_MODE -> {
                // This runs in a scope on the caller's context, tied to the caller's job; invoke
                // returns before the refresh finishes.
                scope.launch {
                    viewModel.updateChildDomainItems()
                    // With no header, the fallback is id -1 and type DOMAINITEM.
                    viewModel.detailsHeader = viewModel.getDetailsHeader(
                        viewModel.detailsHeader?.domainItemId ?: -1,
                        viewModel.detailsHeader?.type ?: FeatureType.DOMAINITEM
                    )
                    viewModel.openMainBottomSheet()
                }
            }

            else -> {}
        }
    }
}
