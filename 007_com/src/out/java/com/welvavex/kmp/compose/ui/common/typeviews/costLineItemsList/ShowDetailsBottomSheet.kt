/*
 * Suspending helper that opens the given bottom sheet; call it from a coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

suspend fun showDetailsBottomSheet(
  bottomSheetState: SheetState
) {
  bottomSheetState.show()
}
