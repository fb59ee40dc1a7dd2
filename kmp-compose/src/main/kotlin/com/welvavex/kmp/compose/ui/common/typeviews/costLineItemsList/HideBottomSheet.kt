/*
 * Suspends while the given bottom sheet animates closed, until it is hidden.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

private suspend fun hideBottomSheet(bottomSheetState: SheetState) {
    bottomSheetState.hide()
}
