package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

internal suspend fun LoginViewModel.onLoginEvent(loginEvent: LoginEvent) {
    if (loginEvent is LoginEvent.SyncCancelled) {
        // If the sync is cancelled in the organization view, the organization sync is cancelled first.
        if (uiState.value.loginViewContentState == LoginViewContentState.OrganizationView) {
            orgManager.cancelOrganisationSync()
        }
        OAuthProgress.emitOAuthEvent(OAuthEvents.LoginCancelledByUser)
    }
    // Every event, including a cancellation, is still forwarded to UI collectors after the cancel
    // handling.
    uiEventFlow.emit(loginEvent)
}
