/*
 * Logs out by emitting the PerformLogOut OAuth event and suspending until it returns. Only after
 * that does it hide the authentication dialog through the shared state.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

internal suspend fun performLogOut(
    showAuthenticationDialog: MutableState<Boolean>,
) {
    OAuthProgress.emitOAuthEvent(OAuthEvents.PerformLogOut)
    showAuthenticationDialog.value = false
}
