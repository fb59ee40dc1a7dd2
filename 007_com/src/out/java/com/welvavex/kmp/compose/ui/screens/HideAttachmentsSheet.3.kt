/*
 * Closes the attachments sheet, then reports the current attachment target to the handler with the
 * flag false.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentTargetState: MutableState<DocumentActionTarget>
) {
    attachmentsSheetState.hide()
    // Runs only after hide() returns, so the handler is told once the sheet is hidden, and the
    // target is read at that moment, not on entry.
    onAttachEvent(attachmentTargetState.value, false)
}
