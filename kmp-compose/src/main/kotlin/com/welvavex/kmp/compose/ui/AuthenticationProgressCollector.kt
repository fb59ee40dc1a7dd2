/*
 * Turns OAuth events into a request to show the authentication dialog. Only RefreshTokenFailed
 * while GlobalState.loggedIn sets the flag true. Every other event is ignored, and this code never
 * sets the flag false.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.GlobalState
import com.welvavex.kmp.oauth.OAuthEvents
import kotlinx.coroutines.flow.FlowCollector

class AuthenticationProgressCollector(
    private val showAuthenticationDialog: MutableState<Boolean>,
) : FlowCollector<OAuthEvents> {
    override suspend fun emit(value: OAuthEvents) {
        if (value == OAuthEvents.RefreshTokenFailed) {
            if (GlobalState.loggedIn) showAuthenticationDialog.value = true
        }
    }
}
