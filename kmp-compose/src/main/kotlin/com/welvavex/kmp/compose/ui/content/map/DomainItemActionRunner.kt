package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import com.welvavex.kmp.util.createFunWithCast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.takeWhile

/**
 * Runs a domain-item action triggered by the map UI.
 */
class DomainItemActionRunner(
    private val viewModel: MapViewModel,
    private val event: MapEvent,
) {
    /**
     * Precondition: event must be a MapEvent.DomainItemActionEvent, or the cast throws. With no
     * details header, -1L is passed as the item id. Each emission is handled in full before the
     * next one is taken.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.actionCommand
            .execute(
                ActionState(),
                (event as MapEvent.DomainItemActionEvent).actionId,
                viewModel.detailsHeader?.domainItemId ?: -1L,
                viewModel.actionsDrillDownHelper,
                viewModel.dialogDelegate,
                createFunWithCast(event.onNavigateForResult),
            ).takeWhile(ActionFlowFilter(scope))
            .collect { state -> ActionFlowCollector(viewModel)(state) }
    }
}

// The action's states are taken only while the map screen's scope is alive.
private fun ActionFlowFilter(scope: CoroutineScope): suspend (ActionState) -> Boolean = { scope.isActive }

// Shows the snackbar an action asks for; a changed status reads the selected record's header and
// the records on the map again, and an action that closes the record clears the header.
private fun ActionFlowCollector(viewModel: MapViewModel): suspend (ActionState) -> Unit = { state ->
    state.snackbarState?.let { viewModel.snackbarUtil.showSnackbar(it) }
    if (state.statusChanged) {
        viewModel.detailsHeader?.let { header ->
            header.domainItemId?.let { id ->
                viewModel.detailsHeader = viewModel.getDetailsHeader(id, header.type ?: FeatureType.DOMAINITEM)
            }
        }
        viewModel.updateDomainItemsInMap()
    }
    if (state.closeScreen) viewModel.clearHeaderContent()
}
