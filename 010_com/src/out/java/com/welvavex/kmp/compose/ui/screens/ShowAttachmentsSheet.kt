package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.data.repository.util.DocumentActionTarget

/**
 * Shows the activity-level attachment sheet. First reports
 * [DocumentActionTarget.ActivityAttachmentDocument] through [onAttachEvent]
 * (no field context), then opens the bottom sheet.
 */
private suspend fun showAttachmentsSheet(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentsSheetState: SheetState,
) {
    // The target is reported before show(), which suspends through the opening animation, so it is
    // set first.
    onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
    attachmentsSheetState.show()
}
