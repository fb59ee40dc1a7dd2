/*
 * Sets the visibility flag first, then animates the actions sheet open.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun ShowActionsSheet(
    actionsSheetState: SheetState,
    showActionsSheet: MutableState<Boolean>
) {
    showActionsSheet.value = true
    // Suspends until the show animation completes.
    actionsSheetState.show()
}
