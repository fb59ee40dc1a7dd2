package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

/**
 * Logs out the user and hides the authentication dialog.
 * This is a suspendable function that emits a logout event.
 */
private suspend fun logOutAndHideDialog(showAuthenticationDialog: MutableState<Boolean>) {
    // The dialog hides only after this emit returns, so it stays visible while emitting suspends.
    OAuthProgress.emitOAuthEvent(OAuthEvents.PerformLogOut(false))
    showAuthenticationDialog.value = false
}
