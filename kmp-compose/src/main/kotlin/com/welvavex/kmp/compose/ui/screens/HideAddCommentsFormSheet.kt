/*
 * Waits for the add-comments form sheet to finish hiding, then sets its shown flag to false.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideAddCommentsFormSheet(
    sheetState: SheetState,
    showSheetState: MutableState<Boolean>,
) {
    sheetState.hide()
    showSheetState.value = false
}
