/*
 * Exposes the modal sheet window insets by reading modalBottomSheetWindowInsetsHack.current, so it
 * must be called during composition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

internal val ModalSheetWindowInsets: @Composable () -> WindowInsets = 
    @Composable { modalBottomSheetWindowInsetsHack.current }
