/*
 * Opens the map capture screen through a navigate-for-result callback and treats a returned
 * ImageBitmap as the captured map. The bitmap is saved through the view model. The save result,
 * the current folder id and the feature id then go to onImageCaptureCompletion, together with a
 * callback that adds the saved file to the feature as an attachment.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

private suspend fun handleMapCapture(
    viewModel: GISFeatureItemViewModel,
    e: AttributeEditorUiEvent,
    onNavigateForResult: suspend (String) -> Any?
) {
    // Open the map capture screen and wait for the captured image
    val mapImage = onNavigateForResult.invoke(
        addQueryParamToRoutePath(
            "/capture-map-view",
            "Map View",
            text(SharedRes.strings.map_capture_screen_title)
        )
    ) as? ImageBitmap

    // A null result, or any result that is not an ImageBitmap, turns into null through the safe
    // cast, so nothing is saved.
    mapImage?.let { mapImage ->
        val mapEvent = e as AttributeEditorUiEvent.OnMapCaptureEvent
        val saveResult = viewModel.saveFile(
            mapImage,
            mapEvent.actionTarget
        )
        val currentFolderId = viewModel.documentsUiState.value.currentFolderId.toString()
        // Only the second, third and fourth arguments are used: fileName "map" and fileExtension
        // "png" give the attachment name "map.png", linked to fullPath.
        val imageCaptureCompletion: (
            Long?,
            String?,
            String?,
            String?,
            String?,
            String?,
            String?,
            String?,
            Boolean
        ) -> Unit = { _, fullPath, fileName, fileExtension, _, _, _, _, _ ->
            viewModel.addGISFeatureAttachment(
                "$fileName.$fileExtension",
                fullPath
            )
        }

        onImageCaptureCompletion(saveResult, currentFolderId, viewModel.featureItem?.featureId, onNavigateForResult, imageCaptureCompletion)
    }
}
