/*
 * Hides the given bottom sheet and suspends until it is hidden, so it must be called from a
 * coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideBottomSheet(
    bottomSheetState: SheetState,
) {
    bottomSheetState.hide()
}
