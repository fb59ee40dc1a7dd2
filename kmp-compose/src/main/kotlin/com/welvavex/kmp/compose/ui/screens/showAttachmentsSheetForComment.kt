/*
 * Reports the comment as the attach target, then shows the attachments sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun showAttachmentsSheetForComment(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    id: Long,
    attachmentsSheetState: SheetState
) {
    // Runs before the sheet is shown, and true is passed on every call.
    onAttachEvent(
        DocumentActionTarget.ActivityCommentDocument(id),
        true
    )
    attachmentsSheetState.show()
}
