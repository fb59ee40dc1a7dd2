/*
 * Handles an add-attachment event. A project-document action opens the project root folder and
 * shows the DPD document picker. Any other action sends the current documents state, set to
 * multiple gallery selection, to the documents file delegate and stores the state it returns.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction

internal class DomainItemViewModelHandleAttachmentEventsLambda1(
private val attachmentEvent: TypeViewAttachmentsUIEvent,
private val viewModel: DomainItemViewModel,
) {
suspend operator fun invoke() {
    // The cast throws if the event is not an AddAttachmentEvent, so callers must send only that
    // type here.
    if ((attachmentEvent as TypeViewAttachmentsUIEvent.AddAttachmentEvent).action == DocumentAddAction.PROJECT_DOCUMENT) {
        // With no project root folder id, nothing happens and the picker stays hidden.
        viewModel.credentials.projectRootFolderId?.let {
            viewModel.openFolder(it)
            viewModel._showDPDDocumentPicker.value = true
        }
    } else {
        val updatedState = viewModel.documentsFileDelegate.raiseDocumentAddEvent(
            attachmentEvent.action,
            viewModel._documentsUiState.value.copy(
                gallerySelectionMode = GallerySelectionMode.MULTIPLE,
            ),
            DocumentActionTarget.ActivityAttachmentDocument,
        )
        viewModel.updateDocumentsUiState(updatedState)
    }
}
}
