/*
 * Provides the composition local for Modus colors, defaulting to the light palette.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalModusColors = staticCompositionLocalOf { lightModusColorPalette }
