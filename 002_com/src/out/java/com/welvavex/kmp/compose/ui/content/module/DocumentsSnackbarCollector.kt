/*
 * Copies each emitted snackbar state into the view model's documents UI state, replacing only the
 * snackbar field and keeping every other field of the current state.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class DocumentsSnackbarCollector(private val viewModel: ModuleViewModel) :
    FlowCollector<SnackbarState> {
    override suspend fun emit(value: SnackbarState) {
        viewModel._documentsUiState.update { it.copy(snackbarState = value) }
    }
}
