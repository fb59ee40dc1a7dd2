/*
 * Emits a log-out event on the shared OAuth progress channel, then closes the authentication
 * dialog by clearing its shared flag.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState

import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

internal class AuthenticationLogOut(private val showAuthenticationDialog: MutableState<Boolean>){
    suspend operator fun invoke() {
        OAuthProgress.emitOAuthEvent(event = OAuthEvents.PerformLogOut)
        showAuthenticationDialog.value = false
    }
}
