/*
 * Clears the more-actions flag, then suspends until the sheet is hidden.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideMoreActionsSheetFromSecondSite(
    isMoreActionsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState
) {
    // Set before hiding, so the flag turns false at once rather than after the animation ends.
    isMoreActionsVisible.value = false
    bottomSheetState.hide()
}
