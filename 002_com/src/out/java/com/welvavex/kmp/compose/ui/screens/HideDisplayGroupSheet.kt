package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Hides the display group sheet, then sets its visibility flag to [show].
 */
internal suspend fun hideDisplayGroupSheet(
    displayGroupSheetState: SheetState,
    show: Boolean,
    showDisplayGroupSheet: MutableState<Boolean>,
) {
    // hide() suspends until the sheet is hidden, so the flag changes only afterwards; a cancelled
    // hide leaves it unchanged.
    displayGroupSheetState.hide()
    showDisplayGroupSheet.value = show
}
