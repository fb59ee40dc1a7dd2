/*
 * Sends the SubmitUser event to the view model's login event handler.
 */
package com.welvavex.kmp.compose.ui.content.login

class SubmitUserEventAction(
    private val viewModel: LoginViewModel
) {
    fun run() {
        viewModel.onLoginEvent(LoginEvent.SubmitUser)
    }
}
