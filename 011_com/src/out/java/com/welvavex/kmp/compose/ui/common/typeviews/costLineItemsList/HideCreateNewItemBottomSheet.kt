/*
 * Hides the given sheet; it suspends, so call it from a coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

private suspend fun hideCreateNewItemBottomSheet(bottomSheetState: SheetState) {
  bottomSheetState.hide()
}
