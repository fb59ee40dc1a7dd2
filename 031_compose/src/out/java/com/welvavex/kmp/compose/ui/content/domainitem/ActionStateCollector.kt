/*
 * Collects action states from a flow, first marking the domain item unsynced in the workflow
 * repository when a state reports a status change, then copying its snackbar, unsaved-changes and
 * close-screen flags into the UI state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ActionStateCollector(
    private val viewModel: DomainItemViewModel
) : FlowCollector<ActionState> {

    override suspend fun emit(state: ActionState) {
        if (state.statusChanged) {
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.domainItemId)
        }
        viewModel._domainItemUiState.update {
            it.copy(
                snackbarState = state.snackbarState,
                unsavedChanges = state.unsavedChanges,
                closeScreen = state.closeScreen
            )
        }
    }
}
