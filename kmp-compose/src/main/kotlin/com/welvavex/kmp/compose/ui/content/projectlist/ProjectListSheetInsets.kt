/*
 * Supplies the sheet's window insets by reading the current modalBottomSheetWindowInsetsHack value
 * wherever the lambda is composed.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

internal val projectListSheetInsets: @Composable () -> WindowInsets =
    { modalBottomSheetWindowInsetsHack.current }
