/*
 * Forwards each route it receives to the view model's onNavigate callback.
 */
package com.welvavex.kmp.compose.ui.content.login

class UpgradeAppNavigateReference(
    private val viewModel: LoginViewModel
) : (String) -> Unit {

    override fun invoke(route: String) {
        viewModel.onNavigate(route)
    }
}
