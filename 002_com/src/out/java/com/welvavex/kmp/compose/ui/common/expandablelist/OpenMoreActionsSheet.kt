/*
 * Sets the show flag first, then waits in show() until the sheet opens. This is the reverse of the
 * order used when closing.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

suspend fun openMoreActionsSheet(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>
) {
    showMoreActionsSheet.value = true
    moreActionsSheetState.show()
}
