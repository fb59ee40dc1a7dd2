/*
 * Hides the actions sheet by suspending on SheetState.hide until it is done, and changes no
 * visibility flag.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun hideActionsSheet(actionsSheetState: SheetState) {
    actionsSheetState.hide()
}
