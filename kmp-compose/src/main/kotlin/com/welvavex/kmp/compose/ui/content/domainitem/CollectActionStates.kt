/*
 * Runs the action named by an editor event and feeds each state it emits through
 * ActionStateCollector. The run starts from a default ActionState, and its navigation results are
 * narrowed to DomainItemResult.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.util.errorLog

internal suspend fun DomainItemViewModel.collectActionStates(event: AttributeEditorUiEvent, onNavigateForResult: suspend (String) -> Any?) {
    // The event must be a DomainItemActionEvent, or the cast throws.
    actionCommand.execute(
        ActionState(),
        (event as AttributeEditorUiEvent.DomainItemActionEvent).actionId,
        domainItemId,
        actionsDrillDownHelper,
        dialogDelegate,
        { route ->
            // Only DomainItemResult values are passed on; other non-null types are logged and dropped
            when (val result = onNavigateForResult(route)) {
                null -> null
                is DomainItemResult -> result
                else -> {
                    errorLog("Unexpected type returned from function: ${result::class.simpleName} $onNavigateForResult")
                    null
                }
            }
        }
    ).collect(ActionStateCollector(this))
}
