/*
 * Runs the login command on the current UI state and writes each state it emits back.
 */
package com.welvavex.kmp.compose.ui.content.login

internal class LoginViewModelCollectState(
    private val viewModel: LoginViewModel
) {
    suspend operator fun invoke() {
        viewModel.loginCommand.execute(viewModel._uiState.value, viewModel::onNavigate)
            .collect { viewModel._uiState.value = it }
    }
}
