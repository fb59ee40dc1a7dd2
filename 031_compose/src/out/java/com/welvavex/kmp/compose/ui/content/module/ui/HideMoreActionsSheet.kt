/*
 * Hides the more-actions sheet, then clears the flag that tracks whether it is visible.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun hideMoreActionsSheet(
    moreActionsSheetState: SheetState,
    moreActionsSheetVisible: MutableState<Boolean>
) {
    moreActionsSheetState.hide()
    // This runs only after hide returns, so if the coroutine is cancelled mid-hide the flag stays
    // true.
    moreActionsSheetVisible.value = false
}
