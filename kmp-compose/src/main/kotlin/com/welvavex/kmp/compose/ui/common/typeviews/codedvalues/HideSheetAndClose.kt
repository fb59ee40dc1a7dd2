/*
 * Hides the bottom sheet and only then runs the close callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.material3.SheetState

internal suspend fun hideSheetAndClose(sheetState: SheetState, onClose: () -> Unit) {
    // Suspends until the hide finishes; if the coroutine is cancelled here, onClose never runs.
    sheetState.hide()
    onClose()
}
