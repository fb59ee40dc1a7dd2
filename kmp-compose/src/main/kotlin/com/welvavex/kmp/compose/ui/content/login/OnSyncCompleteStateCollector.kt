/*
 * Collects LoginUIState values, replacing the view model's _uiState with each one through update,
 * which ignores the previous state.
 */
package com.welvavex.kmp.compose.ui.content.login

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OnSyncCompleteStateCollector(
    private val viewModel: LoginViewModel
) : FlowCollector<LoginUIState> {
    override suspend fun emit(value: LoginUIState) {
        viewModel._uiState.update { value }
    }
}
