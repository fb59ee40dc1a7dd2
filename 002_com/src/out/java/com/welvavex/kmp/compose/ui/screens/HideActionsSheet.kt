/*
 * Hides the actions sheet, then clears its visibility flag once hide() returns.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideActionsSheet(
    actionsSheetState: SheetState,
    showActionsSheet: MutableState<Boolean>,
) {
    actionsSheetState.hide()
    showActionsSheet.value = false
}
