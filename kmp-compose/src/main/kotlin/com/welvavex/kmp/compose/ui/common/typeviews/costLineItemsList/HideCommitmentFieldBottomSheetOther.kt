/*
 * Same as hideCommitmentFieldBottomSheet: suspends until the given sheet's hide call returns.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

private suspend fun hideCommitmentFieldBottomSheetOther(commitmentFieldBottomSheetState: SheetState) {
  commitmentFieldBottomSheetState.hide()
}
