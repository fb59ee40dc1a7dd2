/*
 * Sets details visibility false right away, then waits for the sheet to finish hiding before it
 * returns.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideDetailsBottomSheetSecond(
    detailsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState
) {
    detailsVisible.value = false
    bottomSheetState.hide()
}
