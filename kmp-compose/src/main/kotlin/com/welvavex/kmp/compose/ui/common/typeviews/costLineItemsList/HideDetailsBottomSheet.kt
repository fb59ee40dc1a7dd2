/*
 * Clears the details flag first and then suspends while the sheet hides, the reverse of the
 * create-item order.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideDetailsBottomSheet(
    detailsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState
) {
    detailsVisible.value = false
    bottomSheetState.hide()
}
