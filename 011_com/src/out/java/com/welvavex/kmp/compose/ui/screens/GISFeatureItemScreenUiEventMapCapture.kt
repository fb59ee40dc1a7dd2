/*
 * Opens the map capture screen, saves the returned bitmap through the feature item's view model,
 * and passes the saved document on to onImageCaptureCompletion. That step's callback attaches the
 * document as one file.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Captures a map image, saves it and attaches it to the GIS feature item.
 */
internal suspend fun CoroutineScope.gisFeatureItemScreenUiEventMapCapture(
    viewModel: GISFeatureItemViewModel,
    uiEvent: AttributeEditorUiEvent.OnMapCaptureEvent,
    onNavigateForResult: suspend (String?) -> Any?
) {
    val destinationPath = addQueryParamToRoutePath(route = "/capture-map-view", "Map View", text(SharedRes.strings.map_capture_screen_title))
    // Any result that is not an ImageBitmap, including null, ends the function before anything is
    // saved.
    val capturedImage = onNavigateForResult(destinationPath) as? ImageBitmap ?: return
    // saveFile receives the event's action target, and its result becomes the document passed on
    // below.
    val actionResult = viewModel.saveFile(capturedImage, uiEvent.actionTarget)
    // featureId is null when featureItem is null; the callback ignores the selection flag and
    // description and always adds one attachment.
    onImageCaptureCompletion(
        documentResult = actionResult,
        folderId = "${viewModel.documentsUiState.value.currentFolderId}",
        featureId = viewModel.featureItem?.featureId,
        viewModelScope = viewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        addGISFeatureAttachment = { _, fullPath, fileName, fileExtension, _, _, description, _, isSingleFileSelected ->
            viewModel.addGISFeatureAttachment(name = "$fileName.$fileExtension", fullPath = fullPath)
        }
    )
}
