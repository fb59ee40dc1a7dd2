package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Sets the flag before suspending in show(), which returns only after the sheet's show animation
 * ends or is cancelled.
 */
private suspend fun showAttachmentsSheet(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>,
) {
    showAttachmentsSheet.value = true
    attachmentsSheetState.show()
}
