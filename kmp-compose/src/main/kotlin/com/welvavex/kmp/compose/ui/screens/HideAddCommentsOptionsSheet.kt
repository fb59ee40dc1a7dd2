/*
 * Hides the add-comments options sheet and clears its shown flag before handing the selected
 * option to the callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideAddCommentsOptionsSheet(
    sheetState: SheetState,
    onActionSelected: (String) -> Unit,
    selected: String,
    showSheetState: MutableState<Boolean>,
) {
    sheetState.hide()
    showSheetState.value = false
    // Called only once hiding has finished.
    onActionSelected(selected)
}
