/*
 * Copies each ActionState emitted by an action flow into the view model's UI state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class ActionStateCollector(private val viewModel: DomainItemViewModel) : FlowCollector<ActionState> {
    override suspend fun emit(state: ActionState) {
        if (state.statusChanged) {
            // When the action changed the status, this item (not a parent) is marked unsynced
            // before the UI state is updated.
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.domainItemId)
        }
        viewModel._domainItemUiState.update { actionState ->
            actionState.copy(
                snackbarState = state.snackbarState,
                unsavedChanges = state.unsavedChanges,
                closeScreen = state.closeScreen,
            )
        }
    }
}
