/*
 * Returns the current value of modalBottomSheetWindowInsetsHack; being composable, it can be
 * invoked only during composition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

private object ModalBottomSheetInsets {
    @Composable
    operator fun invoke(): WindowInsets = modalBottomSheetWindowInsetsHack.current
}
