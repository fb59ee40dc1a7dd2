/*
 * Opens the map capture screen and saves the returned bitmap through the view model. It then hands
 * the saved document to onImageCaptureCompletion, whose callback adds it as one attachment to the
 * edited feature.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Captures a map image, saves it and attaches it to the edited GIS feature.
 */
internal suspend fun CoroutineScope.gisFeatureEditScreenUiEventMapCapture(
    viewModel: GISFeatureEditViewModel,
    uiEvent: AttributeEditorUiEvent.OnMapCaptureEvent,
    onNavigateForResult: suspend (String?) -> Any?
) {
    val route = addQueryParamToRoutePath("/capture-map-view", "Map View", text(SharedRes.strings.map_capture_screen_title))
    // Any result that is not an ImageBitmap, including null, ends the function before anything is
    // saved.
    val capturedImage = onNavigateForResult(route) as? ImageBitmap ?: return
    // saveFile receives the event's action target, and its result is the document handed to the
    // completion step below.
    val actionResult = viewModel.saveFile(capturedImage, uiEvent.actionTarget)
    // Here the callback ignores isSingleFileSelected and description and always adds exactly one
    // attachment, named file name dot extension.
    onImageCaptureCompletion(
        documentResult = actionResult,
        folderId = "${viewModel.documentsUiState.value.currentFolderId}",
        featureId = viewModel.featureId,
        viewModelScope = viewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        addGISFeatureAttachment = { _, fullPath, fileName, fileExtension, _, _, description, _, isSingleFileSelected ->
            viewModel.addGISFeatureAttachment(name = "$fileName.$fileExtension", fullPath = fullPath)
        }
    )
}
