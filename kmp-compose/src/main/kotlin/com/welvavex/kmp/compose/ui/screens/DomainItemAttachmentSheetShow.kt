/*
 * Opens the attachments sheet for the whole activity rather than one field. It reports the attach
 * event, clears the quick-action flag, then waits until the sheet is shown.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget

private class DomainItemAttachmentSheetShow(
    private val onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    private val onAttachQuickActionClicked: (Boolean) -> Unit,
    private val attachmentsSheetState: SheetState,
) {
    /**
     * Suspends because SheetState.show() does, so callers must run it from a coroutine.
     */
    suspend fun show() {
        onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
        onAttachQuickActionClicked(false)
        attachmentsSheetState.show()
    }
}
