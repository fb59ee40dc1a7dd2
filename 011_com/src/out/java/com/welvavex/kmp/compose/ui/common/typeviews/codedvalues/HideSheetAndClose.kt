/*
 * Suspends until the sheet has hidden, then calls onClose. If the coroutine is cancelled first,
 * onClose is not called.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.material3.SheetState

internal suspend fun hideSheetAndClose(
    sheetState: SheetState,
    onClose: () -> Unit,
) {
    sheetState.hide()
    onClose()
}
