/*
 * Opens the actions sheet: the flag is set true first, then show() suspends while the sheet
 * animates in.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun showActionsSheet(
    actionsSheetState: SheetState,
    showActionsSheet: MutableState<Boolean>
) {
    showActionsSheet.value = true
    actionsSheetState.show()
}
