/*
 * Exposes the current value of modalBottomSheetWindowInsetsHack as a callable object. It can only
 * be invoked from composable code, because it reads `.current`.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

private object ModalBottomSheetInsets {
    @Composable
    operator fun invoke(): WindowInsets = modalBottomSheetWindowInsetsHack.current
}
