/*
 * Animates the actions sheet closed, and only once hide() returns clears the flag that shows it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun actionsSheetHidden(
    sheetState: SheetState,
    showActionsSheet: MutableState<Boolean>
) {
    sheetState.hide()
    showActionsSheet.value = false
}
