/*
 * Closes the actions sheet and clears its flag before handing the chosen action string to the
 * callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun actionsSheetSelected(
    sheetState: SheetState,
    onActionSelected: (String) -> Unit,
    action: String,
    showActionsSheet: MutableState<Boolean>
) {
    sheetState.hide()
    showActionsSheet.value = false
    onActionSelected(action)
}
