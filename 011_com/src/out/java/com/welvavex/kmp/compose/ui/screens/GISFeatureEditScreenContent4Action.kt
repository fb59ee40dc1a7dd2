/*
 * Passes a finished capture or gallery pick to onImageCaptureCompletion, along with the current
 * documents folder, the feature id and the view model's scope. It also supplies the callback that
 * turns each reported file into a feature attachment. Files from a multi-select gallery pick go
 * through gisFeatureEditMultipleAttachment; any other file is added directly as one attachment.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Completes an image capture and attaches the resulting file(s) to the edited GIS feature.
 */
internal suspend fun CoroutineScope.gisFeatureEditScreenContent4Action(
    documentResult: DocumentResult,
    viewModel: GISFeatureEditViewModel,
    onNavigateForResult: suspend (String?) -> Any?,
    scope: CoroutineScope
) {
    onImageCaptureCompletion(
        documentResult = documentResult,
        folderId = "${viewModel.documentsUiState.value.currentFolderId}",
        featureId = viewModel.featureId,
        viewModelScope = viewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        addGISFeatureAttachment = { _, fullPath, fileName, fileExtension, _, _, description, _, isSingleFileSelected ->
            info("Document Result received in GISFeatureItemScreen - $documentResult")
            if (!isSingleFileSelected && documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE) {
                // The multi-file path is launched on the caller's scope, so the callback returns
                // without waiting for it to finish.
                scope.launch {
                gisFeatureEditMultipleAttachment(
                    viewModel = viewModel,
                    fullPath = fullPath,
                    fileName = fileName,
                    fileExtension = fileExtension,
                    description = description
                )
                }
            } else {
                // For a single file, the name joins file name and extension, so "site" and "jpg"
                // give "site.jpg"; the description is not passed on.
                viewModel.addGISFeatureAttachment(name = "$fileName.$fileExtension", fullPath = fullPath)
            }
        }
    )
}
