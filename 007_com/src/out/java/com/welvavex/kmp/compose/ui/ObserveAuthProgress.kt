/*
 * Suspends while collecting OAuth progress events for as long as the caller's coroutine runs, and
 * asks for the authentication dialog when needed.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState

import com.welvavex.data.GlobalState
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress

internal suspend fun observeAuthProgress(showAuthenticationDialog: MutableState<Boolean>) {
    OAuthProgress.progressFlow.collect { oAuthProgressEvent ->
        if (oAuthProgressEvent == OAuthEvents.RefreshTokenFailed && GlobalState.loggedIn) {
            showAuthenticationDialog.value = true
        }
    }
}
