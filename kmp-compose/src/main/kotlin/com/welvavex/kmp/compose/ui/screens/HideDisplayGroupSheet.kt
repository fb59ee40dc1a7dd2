/*
 * Hides the display-group sheet in one of two ways: by hiding its sheet state and then setting the
 * visibility flag, or only by calling a callback with false.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideDisplayGroupSheet(
    displayGroupSheetState: SheetState,
    show: Boolean,
    showDisplayGroupSheet: MutableState<Boolean>
) {
    displayGroupSheetState.hide()
    // Set after hide() returns, to whatever value was passed in.
    showDisplayGroupSheet.value = show
}

internal suspend fun hideDisplayGroupSheet(
    updateDisplayGroupSheet: (Boolean) -> Unit
) {
    // Hide the sheet by updating state
    updateDisplayGroupSheet(false)
}
