/*
 * Sets the activity attachment document as the target with flag true and signals quick-action mode
 * true. Then it suspends while the attachments sheet is shown.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun showAttachmentsSheetForAttachment(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    onAttachQuickActionClicked: (Boolean) -> Unit,
    attachmentsSheetState: SheetState
) {
    onAttachEvent(
        DocumentActionTarget.ActivityAttachmentDocument,
        true
    )
    onAttachQuickActionClicked(true)
    attachmentsSheetState.show()
}
