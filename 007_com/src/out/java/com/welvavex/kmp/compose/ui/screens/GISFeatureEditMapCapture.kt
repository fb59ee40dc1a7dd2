/*
 * Opens the map capture screen as a navigate-for-result route, with its title from a shared string
 * resource. If an ImageBitmap comes back, it is saved through the view model and handed to
 * onImageCaptureCompletion, which attaches it to the feature. Any other result, null included, is
 * ignored.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Callers must pass an OnMapCaptureEvent, and documentsUiState must hold a DocumentsState. Both
 * are cast with as, so a mismatch throws ClassCastException.
 */
private suspend fun handleMapCaptureEvent(
    onNavigateForResult: suspend (String) -> Any?,
    viewModel: GISFeatureEditViewModel,
    e: AttributeEditorUiEvent,
) {
    (onNavigateForResult(
        addQueryParamToRoutePath(
            "/capture-map-view",
            "Map View",
            text(SharedRes.strings.map_capture_screen_title),
        ),
    ) as? ImageBitmap)?.let { imageCaptured ->
        onImageCaptureCompletion(
            viewModel.saveFile(
                imageCaptured,
                (e as AttributeEditorUiEvent.OnMapCaptureEvent).actionTarget,
            ),
            (viewModel.documentsUiState.value as DocumentsState).currentFolderId.toString(),
            viewModel.featureId,
            onNavigateForResult,
            // Attach the stored capture to the feature under its file name and path
            { _, fullPath, fileName, fileExtension, _, _, _, _, _ ->
                viewModel.addGISFeatureAttachment("$fileName.$fileExtension", fullPath)
            },
        )
    }
}
