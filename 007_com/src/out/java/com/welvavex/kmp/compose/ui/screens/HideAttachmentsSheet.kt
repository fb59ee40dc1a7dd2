/*
 * Closes the attachments sheet, then calls the attach callback with false for the target and asks
 * the view model to hide the add-attachments sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentTarget: DocumentActionTarget,
    domainItemViewModel: DomainItemViewModel
) {
    // Both later calls wait until this suspending hide finishes.
    attachmentsSheetState.hide()
    onAttachEvent(attachmentTarget, false)
    domainItemViewModel.hideAddAttachmentsSheet()
}
