/*
 * Executes a domain item action as a flow, cut off by DomainItemActionPredicate and handled by
 * DomainItemActionCollector, where collectLatest drops work on a value once a newer one arrives.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.content.domainitem.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.takeWhile

internal suspend fun MapViewModel.runDomainItemAction(event: MapEvent, coroutineScope: CoroutineScope) {
    val ediaci = actionCommand
    val initialState = ActionState()
    // The cast throws for any other event type.
    val action = event as MapEvent.DomainItemActionEvent
    // -1L is passed when there is no details header.
    val domainItemId = detailsHeader?.domainItemId ?: -1L
    val drillDownHelper = actionsDrillDownHelper
    val dialogDelegateSource = dialogDelegate
    val flow = ediaci.execute(
        initialState,
        action.actionId,
        domainItemId,
        drillDownHelper,
        dialogDelegateSource,
        createFunWithCast(action.onNavigateForResult)
    ).takeWhile(DomainItemActionPredicate(coroutineScope))
    flow.collectLatest(DomainItemActionCollector(this))
}
