/*
 * Shows the signature capture view inside the shared screen wrapper, using this object's title and
 * the caller's back action, and does not set scrollable.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object SignatureCaptureScreen {
    const val route = "/signature-capture"
    const val title = "Signature Capture"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        ScreenWrapper(
            title = title,
            modifier = modifier,
            onBack = onBack,
            content = {
                SignatureCaptureView()
            }
        )
    }
}
