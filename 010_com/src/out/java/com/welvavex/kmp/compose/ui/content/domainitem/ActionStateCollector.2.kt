package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ActionStateCollector(
    private val viewModel: DomainItemViewModel
) : FlowCollector<ActionState> {
    /**
     * When the status changed, the item is marked unsynced before the UI state takes the emitted
     * unsavedChanges, closeScreen and snackbarState.
     */
    override suspend fun emit(value: ActionState) {
        if (value.statusChanged) {
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.domainItemId)
        }
        viewModel._domainItemUiState.update { current ->
            current.copy(
                unsavedChanges = value.unsavedChanges,
                closeScreen = value.closeScreen,
                snackbarState = value.snackbarState
            )
        }
    }
}
