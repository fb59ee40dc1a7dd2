package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.oauth.OAuthProgress

/**
 * Suspend function that observes authentication progress and shows authentication dialog
 * when refresh token fails.
 */
private suspend fun watchAuthenticationProgress(
    showAuthenticationDialog: MutableState<Boolean>
) {
    // Returns only when the flow completes or the calling coroutine is cancelled.
    OAuthProgress.progressFlow.collect(AuthenticationEventCollector(showAuthenticationDialog))
}
