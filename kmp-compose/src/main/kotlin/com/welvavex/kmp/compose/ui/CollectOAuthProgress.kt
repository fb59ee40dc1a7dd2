/*
 * Connects the OAuth progress flow to AuthenticationEventCollector, suspending while collection
 * runs so the dialog flag follows each event.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.oauth.OAuthProgress

internal suspend fun collectOAuthProgress(showAuthenticationDialog: MutableState<Boolean>) {
    OAuthProgress.progressFlow.collect(
        AuthenticationEventCollector(
            showAuthenticationDialog
        )
    )
}
