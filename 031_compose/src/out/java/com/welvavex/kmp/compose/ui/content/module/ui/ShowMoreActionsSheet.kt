/*
 * Opens the more-actions sheet by first marking it visible, then suspending until SheetState.show
 * completes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun showMoreActionsSheet(
    moreActionsSheetState: SheetState,
    moreActionsSheetVisible: MutableState<Boolean>
) {
    // The flag is raised first, so it stays true even when show is cancelled.
    moreActionsSheetVisible.value = true
    moreActionsSheetState.show()
}
