/*
 * Composition locals for the screens: sheet window insets, the on-screen keyboard and metric
 * flags, and the snackbar delegate; all but the delegate have defaults.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate

val ModalBottomSheetWindowInsetsHack: ProvidableCompositionLocal<WindowInsets> =
    staticCompositionLocalOf {
        WindowInsets(left = 0.dp)
    }
var OnScreenKeyboardEnabled = staticCompositionLocalOf<Boolean> { true }

val isUseMetricValue = staticCompositionLocalOf { false }

/** The name most sheets read the inset local under. */
@get:JvmName("modalBottomSheetWindowInsetsHackLocal")
val modalBottomSheetWindowInsetsHack: ProvidableCompositionLocal<WindowInsets> get() = ModalBottomSheetWindowInsetsHack

/**
 * Reading this without a provider above throws, so a SnackbarDelegate must be provided first.
 */
internal val LocalSnackbarProvider = compositionLocalOf<SnackbarDelegate> { error("No SnackbarDelegate provided!") }
