/*
 * Awaits the actions sheet's hide animation, then sets its flag to false, so the flag changes only
 * after hide() returns.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideActionsSheet(
    actionsSheetState: SheetState,
    showActionsSheet: MutableState<Boolean>
) {
    actionsSheetState.hide()
    showActionsSheet.value = false
}
