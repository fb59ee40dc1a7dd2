/*
 * Runs one domain item action through the view model's action command, starting from an empty
 * ActionState, and sends every emitted state to a ParentActionStateCollector.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

internal class DomainItemActionExecutor(
    private val viewModel: DomainItemViewModel,
    private val e: AttributeEditorUiEvent,
    private val onNavigateForResult: suspend (String) -> Any?,
) {
    suspend fun run() {
        // The event must be a DomainItemActionEvent, or the cast fails.
        viewModel.actionCommand.execute(
            state = ActionState(),
            actionId = (e as AttributeEditorUiEvent.DomainItemActionEvent).actionId,
            domainItemId = viewModel.domainItemId,
            actionsDrillDownHelper = viewModel.actionsDrillDownHelper,
            dialogDelegate = viewModel.dialogDelegate,
            navigateForResult = onNavigateForResult,
        ).collect(ParentActionStateCollector(viewModel))
    }
}
