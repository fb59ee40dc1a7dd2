/*
 * Finishes an image capture or gallery pick for a domain item. It reads the current document
 * folder id and the domain item id from the view model and builds a callback that records each new
 * attachment. It hands all of these to onImageCaptureCompletion. When the selection mode is
 * MULTIPLE and the file was not single-selected, the callback first moves the file into the
 * attachment directory. Otherwise it adds the file at its given path.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun handleImageCaptureCompletion(
    documentResult: DocumentResult,
    viewModel: DomainItemViewModel,
    onNavigateForResult: suspend (route: String) -> Any?,
    scope: CoroutineScope
) {
    val folderId = viewModel.documentsUiState.value.currentFolderId.toString()
    // Null when the view model holds no domain item data or that data has no internal id.
    val domainItemId: String? = viewModel.domainItemData?.internalid?.toString()
    val onNewAttachmentsAdded: (
        commentId: Long?,
        fullPath: String,
        fileName: String,
        fileExtension: String,
        attributeDefinitionId: String?,
        documentsFolderId: String?,
        description: String,
        columnName: String?,
        isSingleFileSelected: Boolean
    ) -> Unit = { commentId, fullPath, fileName, fileExtension, attributeDefinitionId, documentsFolderId, description, columnName, isSingleFileSelected ->
        // Files picked in multiple-selection mode are moved into the attachment directory first
        if ( !isSingleFileSelected && documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE ) {
            // The move runs as a new coroutine in scope. The callback returns at once, and the
            // attachment is added later, after the move finishes.
            scope.launch {
                moveAttachmentToDirectory(
                    viewModel, fullPath, fileName, fileExtension, description, commentId, attributeDefinitionId, columnName
                )
            }
        } else {
            // Single-selected files, and every file when the mode is not MULTIPLE, are recorded at
            // their original path.
            viewModel.addNewAttachment(
                commentId, fullPath, fileName, fileExtension, attributeDefinitionId, null, description, columnName
            )
        }
    }
    onImageCaptureCompletion(
        documentResult,
        folderId,
        domainItemId,
        onNavigateForResult,
        onNewAttachmentsAdded
    )
}
