/*
 * Hides the actions sheet, clears its flag, and only then passes the chosen action to the
 * callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun selectActionAndHide(
    actionsSheetState: SheetState,
    onActionSelected: (String) -> Unit,
    selected: String,
    showActionsSheet: MutableState<Boolean>
) {
    actionsSheetState.hide()
    showActionsSheet.value = false
    // Runs last, so the callback is skipped if hide() is cancelled.
    onActionSelected(selected)
}
