/*
 * Sets the more-actions sheet visibility flag, then animates the sheet open.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun showMoreActionsSheet(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>,
) {
    // Set before show() suspends, so the flag is already true while the sheet opens.
    showMoreActionsSheet.value = true
    moreActionsSheetState.show()
}
