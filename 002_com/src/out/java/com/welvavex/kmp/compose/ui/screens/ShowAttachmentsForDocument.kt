/*
 * Points the attachment actions at the activity's own attachments, then opens the attachments
 * sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget

/**
 * Helper to show attachments sheet for document
 */
internal suspend fun showAttachmentsForDocument(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentsSheetState: SheetState
) {
    onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
    // Suspends until the show animation ends.
    attachmentsSheetState.show()
}
