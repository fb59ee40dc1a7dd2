/*
 * Watches OAuth events and, for PerformLogOut only, logs the failure and logs out with
 * stayLoggedIn false, copying logout progress into the login UI state.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OAuthEventCollector(private val viewModel: LoginViewModel) : FlowCollector<OAuthEvents> {
    override suspend fun emit(value: OAuthEvents) {
        if (value is OAuthEvents.PerformLogOut) {
            info("OAuth Authentication failed. Relogin")
            viewModel.oneMobileLoginManager.logout(
                stayLoggedIn = false,
                showProgress = { message, showProgress ->
                    viewModel._uiState.update {
                        it.copy(
                            progressMessage = if (showProgress) message else "",
                            isProgressBarShowing = showProgress,
                        )
                    }
                },
            )
        }
    }
}
