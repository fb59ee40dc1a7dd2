/*
 * Hides the more-actions sheet and waits until it is hidden, then sets its show flag to false.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun closeMoreActionsSheet(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>
) {
    moreActionsSheetState.hide()
    showMoreActionsSheet.value = false
}
