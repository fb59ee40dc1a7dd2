/*
 * Exposes the current Modus typography, shapes and colors to composables.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Composable

/**
 * Each getter reads the nearest provided composition local, so it only works during composition.
 */
object ModusTheme {
    val typography: ModusTypography
        @Composable get() = LocalModusTypography.current

    val shapes: ModusShapes
        @Composable get() = LocalModusShapes.current

    val colors: ModusColors
        @Composable get() = LocalModusColors.current
}
