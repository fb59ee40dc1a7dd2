package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.ActionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.takeWhile

/**
 * Runs a domain-item action triggered by the map UI.
 */
class DomainItemActionRunner(
    private val viewModel: MapViewModel,
    private val event: MapEvent,
) {
    /**
     * Precondition: event must be a MapEvent.DomainItemActionEvent, or the casts throw. With no
     * details header, -1L is passed as the item id. collectLatest cancels the previous collector
     * call when a newer emission arrives.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.actionCommand
            .execute(
                ActionState(),
                (event as MapEvent.DomainItemActionEvent).actionId,
                viewModel.detailsHeader?.domainItemId ?: -1L,
                viewModel.actionsDrillDownHelper,
                viewModel.dialogDelegate,
                createFunWithCast((event as MapEvent.DomainItemActionEvent).onNavigateForResult),
            ).takeWhile(ActionFlowFilter(scope))
            .collectLatest(ActionFlowCollector(viewModel))
    }
}
