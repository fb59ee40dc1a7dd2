/*
 * Hides the attachments sheet, then reports the current attachment target to onAttachEvent with
 * shown set to false.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.util.DocumentActionTarget

suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (
        attachmentDocumentType: DocumentActionTarget,
        shown: Boolean
    ) -> Unit,
    attachmentTarget: MutableState<DocumentActionTarget>
) {
    // hide suspends until the sheet is hidden, so the event fires only after that.
    attachmentsSheetState.hide()
    onAttachEvent(
        attachmentTarget.value,
        false
    )
}
