/*
 * Opens the attachments sheet for an activity-level document after reporting that target and
 * passing false to the quick-action callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.data.repository.util.DocumentActionTarget

internal suspend fun showActivityAttachmentSheet(
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    onAttachQuickActionClicked: (Boolean) -> Unit,
    attachmentsSheetState: SheetState,
) {
    onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
    onAttachQuickActionClicked(false)
    // Runs last and suspends until shown, so the target is already reported when the sheet
    // appears.
    attachmentsSheetState.show()
}
