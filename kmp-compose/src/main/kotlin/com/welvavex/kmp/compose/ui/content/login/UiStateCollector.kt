/*
 * Writes each emitted LoginUIState straight into the view model's state, replacing the previous
 * value without merging.
 */
package com.welvavex.kmp.compose.ui.content.login

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(private val viewModel: LoginViewModel) : FlowCollector<LoginUIState> {
    override suspend fun emit(state: LoginUIState) {
        viewModel._uiState.value = state
    }
}
