/*
 * Runs a child item's action from the attribute editor. It first looks up the child named in the
 * event with its complete status, and shows a warning snackbar and stops when that lookup finds
 * nothing. Otherwise it saves the view model's item if it is new or changed, then executes the
 * action command and collects its state flow into the view model. The event must be a
 * DomainItemChildActionEvent, or the cast throws.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.flow.update

/**
 * Handles child component action events interface.
 */
internal class ChildActionHandler(
    private val viewModel: DomainItemViewModel,
    private val event: AttributeEditorUiEvent,
    private val onNavigateForResult: suspend (String) -> Any?
) {
    /**
     * Suspends until the action's state flow completes, because the flow is collected directly
     * here and not in a launched coroutine.
     */
    suspend fun run() {
        // Check for domain item complete status first
        val currentDomainItem = viewModel.domainItemRepository.findDomainItemWithCompleteStatus(
            (event as AttributeEditorUiEvent.DomainItemChildActionEvent).domainItemId
        )
        // A null lookup means no complete item was found for the child id, so nothing is saved and
        // the action does not run.
        if (currentDomainItem == null) {
            viewModel._domainItemUiState.update { currentState ->
                currentState.copy(
                    snackbarState = SnackbarState(
                        message = SharedRes.strings.block_action_before_save,
                        snackbarType = SnackbarType.WARNING
                    )
                )
            }
            return
        }

        if (viewModel.isCreate() || viewModel.modifiedSinceLastSaved) {
            info("Domain Item ${event.actionId} being saved")
            viewModel.onSaveEvent(silent = true)
        }

        info("Domain Item Action: ${event.actionId}")
        // Each run starts from a fresh ActionState. Navigation results pass through
        // DomainItemResultCaster, so any result that is not a DomainItemResult reaches the command
        // as null.
        viewModel.actionCommand.execute(
            state = ActionState(),
            actionId = event.actionId,
            domainItemInternalId = event.domainItemId,
            actionsDrillDownHelper = viewModel.actionsDrillDownHelper,
            dialogDelegate = viewModel.dialogDelegate,
            onNavigateForResult = DomainItemResultCaster(onNavigateForResult)::cast,
        ).collect(ActionStateCollector(viewModel))
    }
}
