/*
 * Animates the attachments sheet closed, then clears the flag that shows it.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    showAttachmentsSheet: MutableState<Boolean>,
) {
    // SheetState.hide suspends until the hide finishes, so the flag below is cleared only after
    // that.
    attachmentsSheetState.hide()
    showAttachmentsSheet.value = false
}
