/*
 * Shows the more-actions sheet; it suspends, so call it from a coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun showMoreActionsSheet(moreActionsSheetState: SheetState) {
    moreActionsSheetState.show()
}
