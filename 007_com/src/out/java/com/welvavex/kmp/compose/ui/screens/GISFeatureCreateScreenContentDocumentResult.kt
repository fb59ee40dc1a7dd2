/*
 * Handles a document result on the feature-create screen by passing it, with the current folder,
 * to onImageCaptureCompletion and attaching each file the callback reports. When a gallery pick in
 * MULTIPLE mode yields more than one file, each file is first moved into the attachment directory
 * on a coroutine in scope; in every other case the file is attached at its current path.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun handleDocumentResult(
    documentResult: DocumentResult,
    scope: CoroutineScope,
    viewModel: GISFeatureCreateViewModel,
    onNavigateForResult: suspend (String) -> Any?
) {
    val currentFolderId = "${(viewModel.documentsUiState.value as DocumentsState).currentFolderId}"
    val gisFeatureId = "-1"
    onImageCaptureCompletion(documentResult,  currentFolderId, gisFeatureId,onNavigateForResult) {
            commentId,
            absolutePath,
            name,
            extension,
            mimeType,
            summary,
            description,
            source,
            isSingleFileSelected ->
        info("Document Result received in GISFeatureItemScreen - $documentResult")

        // The file is moved only when both conditions hold, so a single selected file, or any mode
        // other than MULTIPLE, takes the direct branch.
        if (!isSingleFileSelected && documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE) {
            // This coroutine is launched rather than awaited, so the callback returns before the
            // move and attachment finish.
            scope.launch {
                moveDocumentToAttachment(
                    viewModel,
                    absolutePath,
                    name,
                    extension,
                    description
                )
            }
        } else {
            viewModel.addGISFeatureAttachment("$name.$extension", absolutePath)
        }
    }
}
