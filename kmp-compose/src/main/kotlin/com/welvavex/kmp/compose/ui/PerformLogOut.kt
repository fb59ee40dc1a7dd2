/*
 * Logs the user out by emitting a non-timeout log-out event, then hides the authentication dialog
 * once the emit returns.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

internal suspend fun performLogOut(showAuthenticationDialog: MutableState<Boolean>) {
    OAuthProgress.emitOAuthEvent(OAuthEvents.PerformLogOut(isTimeOut = false))
    showAuthenticationDialog.value = false
}
