/*
 * Handles OAuth events: only PerformLogOut triggers a logout via the view model's login manager,
 * whose progress callbacks update the login UI state.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OAuthEventCollector(private val viewModel: LoginViewModel) : FlowCollector<OAuthEvents> {
    override suspend fun emit(oAuthEvent: OAuthEvents) {
        if (oAuthEvent is OAuthEvents.PerformLogOut) {
            info("OAuth Authentication failed. Relogin")
            viewModel.oneMobileLoginManager.logout(false) { message, showProgress ->
                viewModel._uiState.update {
                    // The message is kept only while progress shows; otherwise it is blanked along
                    // with the dialog flag.
                    it.copy(
                        progressMessage = if (showProgress) message else "",
                        showProgressDialog = showProgress,
                    )
                }
            }
        }
    }
}
