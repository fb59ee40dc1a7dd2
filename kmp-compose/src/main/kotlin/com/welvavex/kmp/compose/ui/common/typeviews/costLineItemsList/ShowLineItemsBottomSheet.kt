package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

/**
 * Wraps show so that callers suspend until the sheet opens.
 */
private suspend fun showLineItemsBottomSheet(bottomSheetState: SheetState) {
    bottomSheetState.show()
}
