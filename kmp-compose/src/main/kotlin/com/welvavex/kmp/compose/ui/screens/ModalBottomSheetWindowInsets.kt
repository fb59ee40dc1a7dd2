/*
 * Supplies the WindowInsets held by modalBottomSheetWindowInsetsHack, exactly as
 * ModalBottomSheetInsets does, and only during composition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

private object ModalBottomSheetWindowInsets {
    @Composable
    operator fun invoke(): WindowInsets = modalBottomSheetWindowInsetsHack.current
}
