/*
 * Hides the bottom sheet and clears its shown flag, then passes the chosen action string to the
 * caller.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideActionsSheetAndSelect(
    sheetState: SheetState,
    onActionSelected: (String) -> Unit,
    selected: String,
    showSheetState: MutableState<Boolean>,
) {
    sheetState.hide()
    showSheetState.value = false
    // Runs only after the sheet has finished hiding.
    onActionSelected(selected)
}
