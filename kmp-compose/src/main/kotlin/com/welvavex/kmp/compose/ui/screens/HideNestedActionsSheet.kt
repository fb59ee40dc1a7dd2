package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

/**
 * Hides the actions sheet.
 * @param actionsSheetState sheet state used to hide the actions bottom sheet.
 */
suspend fun hideNestedActionsSheet(actionsSheetState: SheetState) {
    // Suspends until the hide animation finishes, or throws if it is cancelled.
    actionsSheetState.hide()
}
