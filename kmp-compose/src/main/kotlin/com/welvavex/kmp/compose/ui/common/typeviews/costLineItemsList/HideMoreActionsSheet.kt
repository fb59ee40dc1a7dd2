/*
 * Clears the more-actions flag, then hides the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideMoreActionsSheet(isMoreActionsVisible: MutableState<Boolean>, bottomSheetState: SheetState) {
    // Cleared before hide() starts, so the flag is false even if the animation is cancelled.
    isMoreActionsVisible.value = false
    bottomSheetState.hide()
}
