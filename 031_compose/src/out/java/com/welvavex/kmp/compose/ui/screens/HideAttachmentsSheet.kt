/*
 * Hides the attachments sheet, then calls the attach callback with false for the target, then
 * tells the view model to hide the add-attachments sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentTarget: DocumentActionTarget,
    viewModel: DomainItemViewModel,
) {
    // hide() suspends until the sheet has finished hiding, so both notifications run after it is
    // gone.
    attachmentsSheetState.hide()
    onAttachEvent(attachmentTarget, false)
    viewModel.hideAddAttachmentsSheet()
}
