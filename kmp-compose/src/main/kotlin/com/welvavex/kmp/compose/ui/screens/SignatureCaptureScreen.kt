/*
 * Shows a signature capture screen as a fixed icon, title and description inside ScreenWrapper,
 * with back handled only by the caller's onBack.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Signature capture screen.
 */
object SignatureCaptureScreen {
    /**
     * Route and title are compile-time constants, so navigation setup and the wrapper heading can
     * both use them.
     */
    const val route = "/signature-capture"
    const val title = "Signature Capture"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        ScreenWrapper(
            title = title,
            onBack = onBack,
            modifier = modifier,
        ) {
            ScreenContent(
                icon = Icons.Filled.ContentPaste,
                title = "Signature Capture",
                description = "Capture digital signatures for proof of delivery",
            )
        }
    }
}
