/*
 * Passes a finished capture or gallery pick for the feature item to onImageCaptureCompletion, with
 * the current documents folder and the view model's scope. The callback it supplies decides how
 * each reported file becomes an attachment. Files from a multi-select gallery pick go through
 * gisFeatureItemMultipleAttachment; any other file is attached directly.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Completes an image capture and attaches the resulting file(s) to the GIS feature item.
 */
internal suspend fun CoroutineScope.gisFeatureItemScreenContent7Action(
    documentResult: DocumentResult,
    viewModel: GISFeatureItemViewModel,
    onNavigateForResult: suspend (String?) -> Any?,
    scope: CoroutineScope
) {
    // featureId is read through the optional featureItem, so it is null whenever featureItem is
    // null.
    onImageCaptureCompletion(
        documentResult = documentResult,
        folderId = "${viewModel.documentsUiState.value.currentFolderId}",
        featureId = viewModel.featureItem?.featureId,
        viewModelScope = viewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        addGISFeatureAttachment = { _, fullPath, fileName, fileExtension, _, _, description, _, isSingleFileSelected ->
            info("Document Result received in GISFeatureItemScreen - $documentResult")
            if (!isSingleFileSelected && documentResult.gallerySelectionMode == GallerySelectionMode.MULTIPLE) {
                // The multi-file path is launched on the caller's scope, so the callback returns
                // without waiting for it to finish.
                scope.launch {
                gisFeatureItemMultipleAttachment(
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
