/*
 * Routes a finished image capture or gallery pick into the feature's attachments. The document
 * result, current folder id and feature id are passed on to onImageCaptureCompletion. Its
 * completion callback then either moves the file first or attaches it in place.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun handleImageCaptureCompletion(
    documentResult: DocumentResult,
    viewModel: GISFeatureEditViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    scope: CoroutineScope
) {
    onImageCaptureCompletion(
        documentResult = documentResult,
        parentFolder = viewModel.documentsUiState.value.currentFolderId.toString(),
        featureId = viewModel.featureId,
        onNavigateForResult = onNavigateForResult,
        onCaptureCompletion = { _, filePath, displayName, fileExtension, _, _, description, _, isSingleFileSelected ->
            info("Document Result received in GISFeatureItemScreen - $documentResult")
            if (!isSingleFileSelected && documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE) {
                // For a multiple gallery pick that is not a single file, the move runs in its own
                // coroutine on scope, so the callback returns without waiting for it.
                scope.launch {
                    moveDocumentToAttachments(
                        viewModel,
                        filePath,
                        displayName,
                        fileExtension,
                        description
                    )
                }
            } else {
                // Otherwise the file is attached where it is; displayName photo and fileExtension
                // jpg give the name photo.jpg.
                viewModel.addGISFeatureAttachment(
                    "$displayName.$fileExtension",
                    filePath
                )
            }
        }
    )
}
