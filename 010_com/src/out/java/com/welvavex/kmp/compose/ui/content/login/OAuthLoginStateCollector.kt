package com.welvavex.kmp.compose.ui.content.login

import kotlinx.coroutines.flow.FlowCollector

private class OAuthLoginStateCollector(
    private val viewModel: LoginViewModel
) : FlowCollector<LoginUIState> {
    override suspend fun emit(value: LoginUIState) {
        // Each emitted state overwrites the current one outright by direct assignment.
        viewModel._uiState.value = value
    }
}
