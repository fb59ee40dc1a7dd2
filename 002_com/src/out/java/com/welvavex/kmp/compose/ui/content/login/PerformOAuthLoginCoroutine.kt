/*
 * Runs the login command on the current UI state, cast to the command's view state, and collects
 * the resulting flow with OAuthLoginCollector.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface

internal class PerformOAuthLoginCoroutine(private val viewModel: LoginViewModel) {
    suspend operator fun invoke() {
        viewModel.loginCommand.execute(
            viewModel._uiState.value as LoginCommandInterface.ViewState,
            OAuthLoginCallback(viewModel),
        ).collect(OAuthLoginCollector(viewModel))
    }
}
