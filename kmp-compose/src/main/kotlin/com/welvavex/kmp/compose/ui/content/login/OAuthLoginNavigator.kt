/*
 * Adapts a route-taking function to LoginViewModel.onNavigate, forwarding each route unchanged.
 */
package com.welvavex.kmp.compose.ui.content.login

internal class OAuthLoginNavigator(
    private val viewModel: LoginViewModel
) : (String) -> Unit {
    override fun invoke(route: String) {
        viewModel.onNavigate(route)
    }
}
