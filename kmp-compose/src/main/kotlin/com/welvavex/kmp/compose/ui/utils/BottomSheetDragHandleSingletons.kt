package com.welvavex.kmp.compose.ui.utils

import androidx.compose.runtime.Composable

/**
 * One shared empty composable instance for content slots that draw nothing.
 */
object BottomSheetDragHandleSingletons {
    // Shared composable content that renders nothing
    internal val emptyContent: @Composable () -> Unit = {}
}
