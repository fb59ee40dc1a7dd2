/*
 * Dismisses the more-actions sheet, waiting for the hide to finish before clearing the flag that
 * shows it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun jsonCardOnClose(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>,
) {
    moreActionsSheetState.hide()
    showMoreActionsSheet.value = false
}
