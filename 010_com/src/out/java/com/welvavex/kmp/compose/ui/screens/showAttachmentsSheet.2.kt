package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun showAttachmentsSheet(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentsSheetState: SheetState
) {
    // The target is raised before show(), so the sheet opens already aimed at the activity.
    onAttachEvent(
        DocumentActionTarget.ActivityAttachmentDocument,
        true
    )
    attachmentsSheetState.show()
}
