/*
 * Hides the commitment field sheet; it suspends, so it must run inside a coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

private suspend fun hideCommitmentFieldBottomSheet(commitmentFieldBottomSheetState: SheetState) {
  commitmentFieldBottomSheetState.hide()
}
