/*
 * Runs the domain-item action named by a map event and passes each emitted action state to
 * DomainItemStatusSyncHandler. The event must be a DomainItemActionEvent, because it is cast to
 * that type for both the action id and the navigation callback.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.takeWhile

internal class DomainItemActionLauncher(private val viewModel: MapViewModel, private val event: MapEvent) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // takeWhile stops collecting at the first state for which isActionStillActive returns
        // false. collectLatest cancels the handling of an older state as soon as a newer one
        // arrives.
        viewModel.actionCommand
            .execute(
                viewState = ActionState() as ExecuteDomainItemActionCommandInterface.ViewState,
                actionId = (event as MapEvent.DomainItemActionEvent).actionId,
                domainItemId = viewModel.detailsHeader?.domainItemId ?: -1L,
                actionsDrillDownHelper = viewModel.actionsDrillDownHelper,
                dialogDelegate = viewModel.dialogDelegate,
                onNavigate = createFunWithCast((event as MapEvent.DomainItemActionEvent).onNavigateForResult),
            ).takeWhile { isActionStillActive(scope, it) }
            .collectLatest { DomainItemStatusSyncHandler(viewModel).invoke(it) }
    }
}
