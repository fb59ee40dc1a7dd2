/*
 * Folds each emitted ActionState into the DomainItemViewModel: it marks the parent item unsynced
 * on a status change, then copies the snackbar, unsaved-changes and close-screen fields into the
 * UI state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ActionStateCollector(private val viewModel: DomainItemViewModel) : FlowCollector<ActionState> {

    override suspend fun emit(value: ActionState) {
        viewModel.apply {
            // Without a parent id no item is marked, but the UI state is still updated.
            parentDomainItemId?.let { parentDomainItemId ->
                if (value.statusChanged)
                    workflowRepository.updateItemStatusToUnsync(parentDomainItemId)
            }
            _domainItemUiState.update { oldValue ->
                oldValue.copy(
                    snackbarState = value.snackbarState,
                    unsavedChanges = value.unsavedChanges,
                    closeScreen = value.closeScreen,
                )
            }
        }
    }
}
