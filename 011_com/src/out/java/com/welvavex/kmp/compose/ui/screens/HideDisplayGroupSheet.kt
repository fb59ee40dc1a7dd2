package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun hideDisplayGroupSheet(
    displayGroupSheetState: SheetState,
    show: Boolean,
    showDisplayGroupSheet: MutableState<Boolean>
) {
    // hide() suspends until the sheet is hidden, so the flag changes afterwards.
    displayGroupSheetState.hide() // Hide the current display group sheet
    // A true show keeps the flag set even after hiding.
    showDisplayGroupSheet.value = show // Set the display group sheet visibility state
}
