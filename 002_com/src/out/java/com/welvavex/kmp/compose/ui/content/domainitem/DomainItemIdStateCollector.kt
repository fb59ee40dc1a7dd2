/*
 * Folds ActionState into the view model like the parent-id collector does, except that a status
 * change marks the view model's own domainItemId unsynced.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class DomainItemIdStateCollector(private val viewModel: DomainItemViewModel) : FlowCollector<ActionState> {

    override suspend fun emit(value: ActionState) {
        viewModel.apply {
            if (value.statusChanged)
                workflowRepository.updateItemStatusToUnsync(domainItemId)
            // update retries the copy against the latest state, so fields set elsewhere survive
            // concurrent writes.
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
