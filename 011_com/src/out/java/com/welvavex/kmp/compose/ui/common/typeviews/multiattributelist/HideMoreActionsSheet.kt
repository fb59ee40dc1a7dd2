/*
 * Hides the sheet of further actions, then marks it as not shown.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Handles hiding the 'more' actions bottom sheet
 */
private suspend fun hideMoreActionsSheet(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>
) {
    moreActionsSheetState.hide()
    // Skipped if hide() is cancelled or throws.
    showMoreActionsSheet.value = false
}
