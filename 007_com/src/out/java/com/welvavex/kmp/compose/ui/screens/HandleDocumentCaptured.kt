/*
 * Routes a captured or picked document into the domain item's attachments. handleDocumentCaptured
 * reads the current folder id and the item's internal id from the view model and passes them, with
 * the result, to onImageCaptureCompletion. Its trailing lambda hands the attachment fields to
 * onAttachmentsSelected. That function either adds one attachment at once or launches a coroutine
 * for a multiple selection, and then records an analytics event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun DomainItemScreen.handleDocumentCaptured(
    documentResult: DocumentResult,
    viewModel: DomainItemViewModel,
    onNavigateForResult: suspend (route: String) -> Any?,
    scope: CoroutineScope,
    isAttachmentQuickActionClicked: MutableState<Boolean>
) {
    // The hard cast throws a ClassCastException when the documents state holds any other type, so
    // this must only run once that state is a DocumentsState.
    val currentFolderId = (viewModel.documentsUiState.value as DocumentsState).currentFolderId.toString()
    // The safe-call chain gives null, not the text "null", when either domainItemData or its
    // internalid is missing.
    val internalId = viewModel.domainItemData?.internalid?.toString()

    // The lambda forwards its nine values unchanged and adds the caller's scope, view model and
    // quick-action flag, which the completion call itself never receives.
    onImageCaptureCompletion(
        documentResult = documentResult,
        currentFolderId = currentFolderId,
        internalId = internalId,
        onNavigateForResult = onNavigateForResult
    ) { commentId, fullPath, fileName, fileExtension, attributeDefinitionId, displayGroupId, description, columnName, singleFileSelected ->

        onAttachmentsSelected(
            documentResult = documentResult,
            scope = scope,
            viewModel = viewModel,
            isAttachmentQuickActionClicked = isAttachmentQuickActionClicked,
            commentId = commentId,
            fullPath = fullPath,
            fileName = fileName,
            fileExtension = fileExtension,
            attributeDefinitionId = attributeDefinitionId,
            displayGroupId = displayGroupId,
            description = description,
            columnName = columnName,
            singleFileSelected = singleFileSelected
        )
    }
}

/**
 * Adds an attachment from the fields of one document and then records an AttachDocument event. The
 * event's action falls back to CAMERA when the result has no cameraDocumentType, and it reads the
 * quick-action flag at call time.
 */
private fun onAttachmentsSelected(
    documentResult: DocumentResult,
    scope: CoroutineScope,
    viewModel: DomainItemViewModel,
    isAttachmentQuickActionClicked: MutableState<Boolean>,
    commentId: Long?,
    fullPath: String?,
    fileName: String?,
    fileExtension: String?,
    attributeDefinitionId: String?,
    displayGroupId: String?,
    description: String?,
    columnName: String?,
    singleFileSelected: Boolean
) {
    // The view-model add is used whenever singleFileSelected is true or the mode is anything other
    // than MULTIPLE. For example, mode MULTIPLE with singleFileSelected false takes the coroutine
    // branch.
    if (singleFileSelected || (documentResult.gallerySelectionMode != GallerySelectionMode.MULTIPLE)){
        viewModel.addNewAttachment(
            commentId = commentId,
            fullPath = fullPath,
            fileName = fileName,
            fileExtension = fileExtension,
            attributeDefinitionId = attributeDefinitionId,
            displayGroupId = displayGroupId,
            description = description,
            columnName = columnName
        )
    } else {
        // This non-suspending function does not wait for the multiple-selection add, so the
        // analytics event below is raised without waiting for it to finish.
        scope.launch {
            addMultipleSelectionAttachment(
                viewModel = viewModel,
                pickedFilePath = fullPath,
                pickedFileName = fileName,
                pickedFileExtension = fileExtension,
                description = description,
                commentId = commentId,
                attributeDefinitionId = attributeDefinitionId,
                columnName = columnName
            )
        }
    }

    // Track the attached document for analytics
    viewModel.trackAnalyticDomainItemEvent(
        DomainItemEvents.AttachDocument(
            documentAddAction = documentResult.cameraDocumentType?.toDocumentAddAction()
                ?: DocumentAddAction.CAMERA,
            attributeId = fullPath,
            attributeName = fileName,
            attributeValue = fileExtension,
            isQuickActionClicked = isAttachmentQuickActionClicked.value
        )
    )
}
