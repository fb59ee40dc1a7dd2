/*
 * Collects LoginUIState values, writing each one into the view model's _uiState and replacing the
 * prior state.
 */
package com.welvavex.kmp.compose.ui.content.login

import kotlinx.coroutines.flow.FlowCollector

internal class OAuthLoginStateCollector(
    private val viewModel: LoginViewModel
) : FlowCollector<LoginUIState> {
    override suspend fun emit(value: LoginUIState) {
        viewModel._uiState.value = value
    }
}
