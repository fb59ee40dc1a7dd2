/*
 * Animates the more-actions sheet closed, then clears its visibility flag.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideMoreActionsSheet(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>,
) {
    moreActionsSheetState.hide()
    // Runs only once hide() returns; if hide() is cancelled, the flag stays true.
    showMoreActionsSheet.value = false
}
