/*
 * Hides the add-attachments sheet, then passes its target with false to onAttachEvent and updates
 * the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private suspend fun hideAddAttachmentsSheet(
    attachmentsSheetState: SheetState,
    onAttachEvent: (DocumentActionTarget, Boolean) -> Unit,
    attachmentTarget: DocumentActionTarget,
    viewModel: DomainItemViewModel
) {
    // hide() suspends, so the calls below run only after it returns.
    attachmentsSheetState.hide()
    onAttachEvent(attachmentTarget, false)
    viewModel.hideAddAttachmentsSheet()
}
