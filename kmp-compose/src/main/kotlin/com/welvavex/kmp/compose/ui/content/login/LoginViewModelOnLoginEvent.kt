package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

// Named apart from the member onLoginEvent, which would otherwise always win over it; the member hands every
// event here.
internal suspend fun LoginViewModel.emitLoginEvent(loginEvent: LoginEvent) {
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
