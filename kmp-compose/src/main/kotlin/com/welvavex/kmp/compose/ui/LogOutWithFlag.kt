package com.welvavex.kmp.compose.ui

import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

/**
 * Logs out the user with the logout flag set.
 */
private suspend fun logOutWithFlag() {
    // Emits the same logout event as the dialog path, but with the flag set.
    OAuthProgress.emitOAuthEvent(OAuthEvents.PerformLogOut(true))
}
