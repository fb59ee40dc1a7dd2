/*
 * Suspends while the details bottom sheet animates open, and returns once it is shown.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

private suspend fun showDetailsBottomSheet(detailsBottomSheetState: SheetState) {
    detailsBottomSheetState.show()
}
