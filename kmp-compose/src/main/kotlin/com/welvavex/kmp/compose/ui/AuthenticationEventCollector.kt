/*
 * Collects OAuth events and raises a shared Compose flag that asks the UI to show the
 * authentication dialog.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.GlobalState
import com.welvavex.kmp.oauth.OAuthEvents
import kotlinx.coroutines.flow.FlowCollector

internal class AuthenticationEventCollector(
    private val showAuthenticationDialog: MutableState<Boolean>
) : FlowCollector<OAuthEvents> {
    override suspend fun emit(event: OAuthEvents) {
        // Only a failed token refresh while logged in opens the dialog, and every other event is
        // ignored.
        if (event == OAuthEvents.RefreshTokenFailed && GlobalState.loggedIn) {
            showAuthenticationDialog.value = true
        }
    }
}
