/*
 * Shows the signature capture screen for a back stack entry, supplying only the injected back
 * handler as its back action.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.SignatureCaptureScreen
import moe.tlaster.precompose.navigation.BackStackEntry

internal class SignatureCaptureContent(
    private val defaultOnBack: () -> Unit,
) {
    @Composable
    operator fun invoke(
        it: BackStackEntry,
    ) {
        SignatureCaptureScreen.Content(
            onBack = defaultOnBack,
        )
    }
}
