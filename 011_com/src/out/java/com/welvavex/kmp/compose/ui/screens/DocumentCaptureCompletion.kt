/*
 * Turns a finished document capture into attachments on the GIS feature being created, passing its
 * result through the shared image-capture completion flow. The callback picks a path per added
 * file: a single file, or any mode other than MULTIPLE, is attached at once, while multi-selection
 * items are handed to addMultiFileAttachment in a new coroutine.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.util.info

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Handles the navigation completion for document capture operations in the GIS feature context.
 * Delegates to [onImageCaptureCompletion] with a GIS-specific callback that adds the captured
 * document to the feature's attachment list.
 */
internal suspend fun documentCaptureCompletion(
    documentResult: DocumentResult,
    viewModel: GISFeatureCreateViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    scope: CoroutineScope,
) {
    // The cast throws ClassCastException if the documents state holds any other type, so this must
    // run only once documents are loaded.
    val docState = viewModel.documentsUiState.value as DocumentsState
    // The target folder is the documents screen's current folder, turned into its string form.
    onImageCaptureCompletion(
        documentResult = documentResult,
        parentFolderId = docState.currentFolderId.toString(),
        id = "-1",
        viewModelScope = viewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        onDocumentAdded = { _, fullPath, fileName, fileExtension, _, _, description, _, isSingleFileSelected ->
            info("Document Result received in GISFeatureItemScreen - $documentResult")
            if (isSingleFileSelected || documentResult.gallerySelectionMode != GallerySelectionMode.MULTIPLE) {
                // The name joins the file name and extension, so "report" and "pdf" give
                // "report.pdf"; the full path is stored as the value.
                viewModel.addGISFeatureAttachment(
                    attachmentName = "$fileName.$fileExtension",
                    attachmentValue = fullPath,
                )
            } else {
                // Launching in the caller's scope lets the callback return without waiting for the
                // multi-file attachment, which also receives the description that the direct path
                // drops.
                scope.launch {
                    addMultiFileAttachment(
                        viewModel = viewModel,
                        fullPath = fullPath,
                        fileName = fileName,
                        fileExtension = fileExtension,
                        description = description,
                    )
                }
            }
        },
    )
}
