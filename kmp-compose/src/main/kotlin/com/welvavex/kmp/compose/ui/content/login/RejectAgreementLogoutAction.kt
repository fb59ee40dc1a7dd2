package com.welvavex.kmp.compose.ui.content.login

/**
 * Wraps the logout call so a coroutine can run it; run suspends until logout returns.
 */
class RejectAgreementLogoutAction(
    private val viewModel: LoginViewModel
) {

    suspend fun run() {
        // Only the first argument is passed; the others keep their defaults.
        viewModel.oneMobileLoginManager.logout(
            false,
        )
    }
}
