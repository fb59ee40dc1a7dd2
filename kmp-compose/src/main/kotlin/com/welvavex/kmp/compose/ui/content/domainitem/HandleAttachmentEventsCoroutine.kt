/*
 * Handles an add-attachment request from the attachment type view. A project-document add opens
 * the project root folder and shows the document picker. Any other action goes through the
 * documents file delegate, and the state it returns replaces the documents UI state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction

suspend fun handleAttachmentEventsCoroutine(
    newValue: TypeViewAttachmentsUIEvent,
    viewModel: DomainItemViewModel
) {
    // Only AddAttachmentEvent is accepted; any other event subtype makes this cast throw
    // ClassCastException.
    if ((newValue as TypeViewAttachmentsUIEvent.AddAttachmentEvent).action == DocumentAddAction.PROJECT_DOCUMENT) {
        // When the credentials carry no project root folder id, nothing is opened or shown.
        viewModel.credentials.projectRootFolderId?.let { projectsId ->
            viewModel.openFolder(
                projectsId
            )
            viewModel._showDPDDocumentPicker.value = true
        }
    } else {
        // The delegate gets a copy of the current documents state with multiple selection enabled.
        val docScreenState =
            viewModel.documentsFileDelegate.raiseDocumentAddEvent(
                newValue.action,
                viewModel._documentsUiState.value.copy(
                    documentSelectionMode = GallerySelectionMode.MULTIPLE
                ),
                documentActionTarget = DocumentActionTarget.ActivityAttachmentDocument,
            )
        viewModel.updateDocumentsUiState(docScreenState)
    }
}
