/*
 * Copies each ActionState the action command emits into the view model's UI state. Before that, a
 * changed status marks the parent item as unsynced in the workflow repository.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ActionStateCollector(private val viewModel: DomainItemViewModel) : FlowCollector<ActionState> {
    override suspend fun emit(value: ActionState) {
        // If the status was changed by the action command, mark the parent item as unsynced.
        if (value.statusChanged && viewModel.parentDomainItemId != null) {
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.parentDomainItemId!!)
        }

        // update retries its copy against the latest value, so other UI-state fields changed
        // meanwhile are kept.
        viewModel._domainItemUiState.update {
            it.copy(
                snackbarState = value.snackbarState,
                unsavedChanges = value.unsavedChanges,
                closeScreen = value.closeScreen
            )
        }
    }
}
