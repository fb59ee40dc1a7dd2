/*
 * Closes the add-comments options sheet, clears its flag, then reports the chosen action;
 * cancellation during hide() skips the later steps.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun addCommentsOptionsSelected(
    sheetState: SheetState,
    onActionSelected: (String) -> Unit,
    action: String,
    showAddCommentsOptionsSheet: MutableState<Boolean>
) {
    sheetState.hide()
    showAddCommentsOptionsSheet.value = false
    onActionSelected(action)
}
