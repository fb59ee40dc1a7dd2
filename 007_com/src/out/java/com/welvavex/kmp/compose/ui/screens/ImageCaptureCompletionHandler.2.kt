/*
 * Passes a document result to onImageCaptureCompletion, along with the current folder id as text
 * and the feature id, which may be null. Each file reported back through the callback becomes a
 * feature attachment via the view model. Non-single files from a multiple gallery selection are
 * handled on the given scope: the file is moved to the attachment directory, and the moved copy is
 * attached. All other files are attached in place.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun imageCaptureCompletionHandler(
    documentResult: DocumentResult,
    viewModel: GISFeatureItemViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    scope: CoroutineScope
) {
    onImageCaptureCompletion(
        documentResult = documentResult,
        fileDirectory = viewModel.documentsUiState.value.currentFolderId.toString(),
        featureId = viewModel.featureItem?.featureId,
        onNavigateForResult = onNavigateForResult,
        cameraCapturedImage = { commentId,
                                fullPath,
                                fileName,
                                fileExtension,
                                attributeDefinitionId,
                                attributeValue,
                                description,
                                columnName,
                                isSingleFileSelected ->
            info("Document Result received in GISFeatureItemScreen - $documentResult")
            // Multiple gallery selections are moved into the attachment directory first.
            if (!isSingleFileSelected &&
                documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE
            ) {
                // Launched rather than awaited, so the callback returns before the move and
                // attachment finish, and cancelling the caller's scope stops that work.
                scope.launch {
                    val documentInfo = DocumentInfo(
                        fullPath = fullPath,
                        fileName = fileName,
                        fileExtension = fileExtension,
                        description = description
                    )
                    val newDocumentInfo = viewModel.moveDocumentToAttachmentDirectory(documentInfo)
                    // The name is rebuilt from the moved file, e.g. name photo and extension jpg
                    // give photo.jpg.
                    viewModel.addGISFeatureAttachment(
                        fileNameWithExtension =
                            newDocumentInfo.fileName + "." + newDocumentInfo.fileExtension,
                        fullFileName = newDocumentInfo.fullPath
                    )
                }
            } else {
                viewModel.addGISFeatureAttachment(
                    fileNameWithExtension = "$fileName.$fileExtension",
                    fullFileName = fullPath
                )
            }
        }
    )
}
