/*
 * Suspends while the view model retrieves its saved passwords.
 */
package com.welvavex.kmp.compose.ui.content.login

internal class RetrieveOrganizationCoroutine(
    private val viewModel: LoginViewModel
) {
    suspend operator fun invoke() {
        viewModel.retrieveSavedPasswords()
    }
}
