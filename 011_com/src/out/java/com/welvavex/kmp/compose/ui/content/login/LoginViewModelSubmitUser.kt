/*
 * Forwards a submit-user event to the view model's login event handler.
 */
package com.welvavex.kmp.compose.ui.content.login

internal class LoginViewModelSubmitUser(
    private val viewModel: LoginViewModel
) {
    suspend operator fun invoke() {
        viewModel.onLoginEvent(LoginEvent.SubmitUser)
    }
}
