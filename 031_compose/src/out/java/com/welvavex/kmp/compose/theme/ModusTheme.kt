/*
 * Exposes the current theme's colors, shapes and typography by reading their composition locals,
 * so each getter works only inside composition.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Composable

object ModusTheme {

    val colors: ModusColors
        @Composable
        get() = LocalModusColors.current

    val shapes: ModusShapes
        @Composable
        get() = LocalModusShapes.current

    val typography: ModusTypography
        @Composable
        get() = LocalModusTypography.current
}
