/*
 * Suspends until the actions sheet is hidden through SheetState.hide, and changes no visibility
 * flag.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun dismissActionsSheet(actionsSheetState: SheetState) {
    actionsSheetState.hide()
}
