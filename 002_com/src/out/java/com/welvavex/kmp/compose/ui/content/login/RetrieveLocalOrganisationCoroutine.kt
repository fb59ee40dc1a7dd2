/*
 * Forwards to the view model as a SubmitUser login event, without suspending.
 */
package com.welvavex.kmp.compose.ui.content.login

internal class RetrieveLocalOrganisationCoroutine(
    private val viewModel: LoginViewModel
) {
    operator fun invoke() {
        viewModel.onLoginEvent(LoginEvent.SubmitUser)
    }
}
