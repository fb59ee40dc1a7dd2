package com.welvavex.kmp.compose.ui.content.login

/**
 * Runs exactly the same logout call as RejectAgreementLogoutAction.
 */
class ResetUserLogoutAction(
    private val viewModel: LoginViewModel,
) {

    suspend fun run() {
        // Only the first argument is passed; the others keep their defaults.
        viewModel.oneMobileLoginManager.logout(
            false,
        )
    }
}
