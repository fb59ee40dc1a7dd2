/*
 * Runs a map capture for an attribute editor event. It opens the map capture screen, waits for a
 * bitmap and saves it for the event's action target. It then sends the saved document through the
 * shared image-capture completion, attaching it to the GIS feature.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.viewmodel.viewModelScope

internal suspend fun mapCaptureUiEvent(
        onNavigateForResult: suspend (String) -> Any?,
        viewModel: GISFeatureCreateViewModel,
        e: AttributeEditorUiEvent
    ) {
    val capturePath =
        addQueryParamToRoutePath(
            "/capture-map-view",
            "Map View",
            text(SharedRes.strings.map_capture_screen_title),
        )
    // Any other result, null included, ends the function with nothing saved or attached.
    val mapBitmap =
        onNavigateForResult(capturePath) as? ImageBitmap
            ?: return
    // The event is cast only after the screen returns, so a different event type fails after
    // navigation, not before.
    val actionTarget = (e as AttributeEditorUiEvent.OnMapCaptureEvent).actionTarget
    val documentResult = viewModel.saveFile(mapBitmap, actionTarget)
    val docState = viewModel.documentsUiState.value as DocumentsState
    // Unlike the document capture path, every added file is attached directly, whatever the
    // selection mode.
    onImageCaptureCompletion(
        documentResult = documentResult,
        parentFolderId = docState.currentFolderId.toString(),
        id = "-1",
        viewModelScope = viewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        onDocumentAdded = { _, fullPath, fileName, fileExtension, _, _, _, _, _ ->
            viewModel.addGISFeatureAttachment(
                attachmentName = "$fileName.$fileExtension",
                attachmentValue = fullPath,
            )
        },
    )
}
