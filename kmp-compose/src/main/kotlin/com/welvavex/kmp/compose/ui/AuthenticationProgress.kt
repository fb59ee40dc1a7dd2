/*
 * Collects OAuth progress events into the dialog flag; returns only when the flow completes or the
 * calling coroutine is cancelled.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.oauth.OAuthProgress

suspend fun collectAuthenticationProgress(
    showAuthenticationDialog: MutableState<Boolean>,
) {
    OAuthProgress.progressFlow
        .collect(AuthenticationProgressCollector(showAuthenticationDialog))
}
