/*
 * Turns a map event into a run of the view model's action command. run() passes the event's action
 * id, the header's domain item id and the view model's helpers, ends the returned flow once
 * actionActiveFilter(scope) fails, and hands each value to actionResultCollector. collectLatest
 * cancels work on an older value when a newer one arrives.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.takeWhile

// Runs the action command for a DomainItemActionEvent and collects its results while the scope is active.
internal class DomainItemActionRunner(
    private val viewModel: MapViewModel,
    private val event: MapEvent
) {
    /**
     * Suspends until the result flow ends. The event must be a DomainItemActionEvent, or the cast
     * throws ClassCastException.
     */
    suspend fun run(scope: CoroutineScope) {
        // With no details header, the domain item id passed is -1.
        viewModel.actionCommand.execute(
            state = ActionState(),
            actionID = (event as MapEvent.DomainItemActionEvent).actionId,
            domainItemID = viewModel.detailsHeader?.domainItemId ?: -1L,
            actionsDrillDownHelper = viewModel.actionsDrillDownHelper,
            dialogDelegate = viewModel.dialogDelegate,
            onNavigateForResult = { routeAction ->
                val cmd = event.onNavigateForResult(routeAction)
                // Anything other than a DomainItemResult is logged and treated as no result
                when (cmd) {
                    is DomainItemResult -> cmd
                    // A null navigation result passes through unlogged.
                    null -> null
                    else -> {
                        // cmd is non-null in this branch, so cmd::class can be read.
                        errorLog("Unexpected type returned from function: ${cmd::class.simpleName} ${event.onNavigateForResult}")
                        null
                    }
                }
            }
        )
            .takeWhile(actionActiveFilter(scope))
            .collectLatest(actionResultCollector(viewModel))
    }
}
