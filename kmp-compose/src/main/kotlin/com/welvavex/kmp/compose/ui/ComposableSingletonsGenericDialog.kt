/*
 * Holds two fixed composable lambdas as fields of one object, so the same instances are reused on
 * every access: one draws nothing at all, the other draws a close icon.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * The close icon's tint is read from ModusTheme inside the lambda, so each call picks up the
 * current theme colour.
 */
internal object ComposableSingletonsGenericDialog {
    //-1663687518
    internal val lambda1: @Composable (() -> Unit) = {
    }

    //906718481
    internal val lambda2: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close dialog",
            tint = ModusTheme.colors.onSurface,
        )
    }
}
