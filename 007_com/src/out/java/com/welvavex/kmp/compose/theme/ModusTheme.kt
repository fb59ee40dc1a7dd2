/*
 * Gives composables one entry point to the current typography, shapes and colors, each read from
 * its composition local at the calling site.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object ModusTheme {
    val typography: ModusTypography
        /**
         * These getters only read a composition local, so ReadOnlyComposable lets Compose skip
         * group bookkeeping.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalModusTypography.current

    val shapes: ModusShapes
        @Composable
        @ReadOnlyComposable
        get() = LocalModusShapes.current

    val colors: ModusColors
        @Composable
        @ReadOnlyComposable
        get() = LocalModusColors.current
}
