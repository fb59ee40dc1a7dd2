package com.welvavex.kmp.compose.ui.content.login

import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(
    private val viewModel: LoginViewModel
) : FlowCollector<LoginUIState> {

    override suspend fun emit(value: LoginUIState) {
        // Each emitted value replaces the whole UI state; nothing is merged.
        viewModel._uiState.value = value
    }
}
