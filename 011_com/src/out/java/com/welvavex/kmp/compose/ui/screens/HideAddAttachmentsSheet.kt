/*
 * Closes the attachments sheet: hides it, reports the target to onAttachEvent with false, then
 * tells the view model the sheet is hidden.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

suspend fun hideAddAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentTarget: DocumentActionTarget,
    viewModel: DomainItemViewModel
) {
    attachmentsSheetState.hide()
    onAttachEvent(attachmentTarget, false)
    viewModel.hideAddAttachmentsSheet()
}
