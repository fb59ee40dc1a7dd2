/*
 * Applies each ActionState from a domain item action to the view model. A status change marks the
 * parent item unsynced, and the snackbar, unsaved-changes and close-screen flags go into the UI
 * state. An incomplete action on a new item deletes the item's COMPLETE record and marks the form
 * modified.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.domainitem.Status
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ParentActionStateCollector(private val viewModel: DomainItemViewModel) : FlowCollector<ActionState> {
    override suspend fun emit(state: ActionState) {
        if (state.statusChanged && viewModel.parentDomainItemId != null) {
            viewModel.workflowRepository.updateItemStatusToUnsync(viewModel.parentDomainItemId!!)
        }
        viewModel._domainItemUiState.update { actionState ->
            actionState.copy(
                snackbarState = state.snackbarState,
                unsavedChanges = state.unsavedChanges,
                closeScreen = state.closeScreen,
            )
        }
        if (state.incompleteAction && viewModel.isCreate()) {
            viewModel.domainItemRepository.deleteDomainItemByIdAndStatus(
                viewModel.domainItemId,
                Status.COMPLETE,
            )
            viewModel.formModified()
        }
    }
}
