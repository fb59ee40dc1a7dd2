/*
 * Turns a camera or gallery capture result into attachments on the current domain item. It reads
 * the open folder id and the record id from the view model and passes them to
 * onImageCaptureCompletion. That call invokes the callback below for each delivered file. Files
 * from a multi-select gallery pick that are not a single selection go through attachMultipleFiles
 * in a coroutine on the caller's scope; all other files go straight to addNewAttachment. Every
 * delivered file is then tracked as an AttachDocument event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

internal suspend fun handleImageCaptureResult(
    documentResult: DocumentResult,
    viewModel: DomainItemViewModel,
    onNavigateForResult: suspend (String) -> Any,
    scope: CoroutineScope,
    attachmentQuickActionClicked: MutableState<Boolean>,
) {
    val parentFolderId = viewModel.documentsUiState.value.currentFolderId.toString()
    // recordId is null when no item data is loaded or the item has no internal id.
    val recordId = viewModel.domainItemData?.internalid?.toString()
    // The view model's own scope is passed here, separate from the scope parameter used for
    // multi-file attaches; the callback ignores its sixth argument.
    onImageCaptureCompletion(
        documentResult = documentResult,
        parentFolderId = parentFolderId,
        recordId = recordId,
        viewModelScope = viewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        onFileSelected = { commentId, fullPath, fileName, fileExtension, fileAttributeDefinitionId, _, fileDescription, folderName, isSingleFileSelected ->
            if (!isSingleFileSelected && documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE) {
                // Launched without waiting, so the AttachDocument event below is tracked before
                // the attach finishes. The analytics action falls back to CAMERA when the result
                // has no camera document type. The event also records whether the quick-action
                // flag was set at that moment.
                scope.launch {
                    attachMultipleFiles(
                        viewModel = viewModel,
                        fullPath = fullPath,
                        fileName = fileName,
                        fileExtension = fileExtension,
                        fileDescription = fileDescription,
                        fileCommentId = commentId,
                        fileAttributeDefinitionId = fileAttributeDefinitionId,
                        folderName = folderName,
                    )
                }
            } else {
                // Direct path for single selections or non-multiple gallery modes; attachmentId is
                // passed as null.
                viewModel.addNewAttachment(
                    commentId = commentId,
                    fullPath = fullPath,
                    fileName = fileName,
                    fileExtension = fileExtension,
                    attributeDefinitionId = fileAttributeDefinitionId,
                    attachmentId = null,
                    fileDescription = fileDescription,
                    targetFolderName = folderName,
                )
            }
            val addAction =
                documentResult.cameraDocumentType
                    ?.toDocumentAddAction()
                    ?: DocumentAddAction.CAMERA
            viewModel.trackAnalyticDomainItemEvent(
                DomainItemEvents.AttachDocument(
                    addAction = addAction,
                    fullPath = fullPath,
                    fileName = fileName,
                    fileExtension = fileExtension,
                    isQuickActionAttach = attachmentQuickActionClicked.value,
                ),
            )
        },
    )
}
