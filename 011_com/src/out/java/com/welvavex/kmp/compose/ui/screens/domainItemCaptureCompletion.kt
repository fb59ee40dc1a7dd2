/*
 * Finishes a camera or gallery capture for a domain item by handing the result to
 * onImageCaptureCompletion together with the current folder id and the item id.
 * onImageCaptureCompletion calls back with the attachment's details. The callback either queues a
 * multiple-selection attachment or adds a single attachment right away. It then records an
 * AttachDocument analytics event, whichever branch ran.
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
import moe.tlaster.precompose.viewmodel.viewModelScope

internal suspend fun domainItemCaptureCompletion(
    documentResult: DocumentResult,
    viewModel: DomainItemViewModel,
    onNavigateForResult: suspend (String) -> Any,
    scope: CoroutineScope,
    isAttachmentQuickActionClicked: MutableState<Boolean>
) {
    // The cast needs documentsUiState to hold a DocumentsState when this runs, or it throws
    // ClassCastException. currentFolderId is turned into a String even if it is null.
    val folderId = (viewModel.documentsUiState.value as DocumentsState).currentFolderId.toString()
    // domainItemId is null when either domainItemData or its internalid is null, because of the
    // safe calls.
    val domainItemId = viewModel.domainItemData?.internalid?.toString()

    // onImageCaptureCompletion is given the view model's own scope, while the multiple-selection
    // branch below launches on the caller's scope.
    onImageCaptureCompletion(
        documentResult,
        folderId,
        domainItemId,
        viewModel.viewModelScope,
        onNavigateForResult
    ) { commentId, fullPath, fileName, fileExtension, attributeDefinitionId, fileId, description, columnName, isSingleFileSelected ->
        if (!isSingleFileSelected && documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE) {
            // Launching here lets the callback return without waiting for the attachment. So the
            // analytics event below can be tracked before this work finishes.
            scope.launch {
                domainItemMultipleAttachment(
                    viewModel,
                    fullPath,
                    fileName,
                    fileExtension,
                    description,
                    commentId,
                    attributeDefinitionId,
                    columnName
                )

            }

        } else {
            // The single-file path also covers multiple mode when the callback reports
            // isSingleFileSelected. fileId is passed as null here.
            viewModel.addNewAttachment(
                commentId,
                fullPath,
                fileName,
                fileExtension,
                attributeDefinitionId,
                fileId = null,
                description = description,
                columnName = columnName
            )
        }
       
        // A null cameraDocumentType falls back to CAMERA. Otherwise the type is mapped to its
        // DocumentAddAction.
        val action = documentResult.cameraDocumentType?.toDocumentAddAction() ?: DocumentAddAction.CAMERA
        
        viewModel.trackAnalyticDomainItemEvent(
            DomainItemEvents.AttachDocument(
                action = action,
                fullPath = fullPath,
                fileName = fileName,
                fileExtension = fileExtension,
                isAttachmentQuickActionClicked = isAttachmentQuickActionClicked.value
            )
        )
    }
}
