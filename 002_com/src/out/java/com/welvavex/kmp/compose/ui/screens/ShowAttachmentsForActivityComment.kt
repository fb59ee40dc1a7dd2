package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun showAttachmentsForActivityComment(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    id: Long,
    attachmentsSheetState: SheetState
) {
    // Target the documents of the comment with the given id
    onAttachEvent(DocumentActionTarget.ActivityCommentDocument(id), true)
    // The target event is raised before show() suspends, so it stands even if showing is
    // cancelled.
    attachmentsSheetState.show()
}
