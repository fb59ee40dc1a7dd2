/*
 * Collects snackbar states from a flow and copies each one into the view model's domain item UI
 * state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.SnackbarState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * FlowCollector for snackbar state updates
 */
internal class SnackbarStateCollector(
    private val viewModel: DomainItemViewModel
) : FlowCollector<SnackbarState> {
    override suspend fun emit(snackbarState: SnackbarState) {
        // update retries its copy if the state changes at the same time, so fields set by other
        // writers are not overwritten.
        viewModel._domainItemUiState.update { currentState ->
            currentState.copy(snackbarState = snackbarState)
        }
    }
}
