package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/** Hides the attachments sheet and reports the attach event for the target as false. */
internal suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentTarget: DocumentActionTarget,
    viewModel: DomainItemViewModel,
) {
    // The attach event and view model update run only after the hide finishes; a cancelled hide
    // skips both.
    attachmentsSheetState.hide()
    onAttachEvent(attachmentTarget, false)
    viewModel.hideAddAttachmentsSheet()
}
