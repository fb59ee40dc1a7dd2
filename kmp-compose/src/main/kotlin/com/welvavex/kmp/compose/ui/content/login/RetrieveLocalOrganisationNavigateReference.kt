/*
 * Adapts the view model's onNavigate into a plain (String) -> Unit callback.
 */
package com.welvavex.kmp.compose.ui.content.login

class RetrieveLocalOrganisationNavigateReference(
    private val viewModel: LoginViewModel
) : (String) -> Unit {

    override fun invoke(route: String) {
        viewModel.onNavigate(route)
    }
}
