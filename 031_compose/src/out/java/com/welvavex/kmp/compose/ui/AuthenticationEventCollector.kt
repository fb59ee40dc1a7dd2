/*
 * Turns OAuth progress events into a UI signal by setting a shared dialog flag to true.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.data.GlobalState
import com.welvavex.kmp.oauth.OAuthEvents
import kotlinx.coroutines.flow.FlowCollector

/** Collector for flow emissions from OAuthProgress.progressFlow. */
internal class AuthenticationEventCollector(
    private val showAuthenticationDialog: MutableState<Boolean>
) : FlowCollector<OAuthEvents> {
    override suspend fun emit(value: OAuthEvents) {
        // Only a failed refresh while logged in counts; the flag is never reset here.
        if (value == OAuthEvents.RefreshTokenFailed && GlobalState.isLoggedIn()) {
            showAuthenticationDialog.value = true
        }
    }
}
