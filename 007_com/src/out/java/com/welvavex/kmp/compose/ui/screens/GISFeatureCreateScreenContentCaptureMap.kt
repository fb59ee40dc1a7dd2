/*
 * Opens the map capture route, waits for an image result, saves it through the view model, and
 * adds the saved file as a feature attachment. The save must finish before
 * onImageCaptureCompletion runs, because that step reads the DocumentResult to get the file's
 * path, name and extension.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

suspend fun captureMapAttachment(
    viewModel: GISFeatureCreateViewModel,
    e: AttributeEditorUiEvent,
    onNavigateForResult: suspend (String) -> Any?
) {
    val routePath = addQueryParamToRoutePath(
        routePath = "/capture-map-view",
        key = "Map View",
        value = text(SharedRes.strings.map_capture_screen_title)
    )

    // Returns without saving anything when navigation yields null or any value that is not an
    // ImageBitmap.
    val bitmap = onNavigateForResult(routePath) as? ImageBitmap ?: return

    // This unchecked cast throws ClassCastException for any other event subtype, so callers must
    // pass only OnMapCaptureEvent.
    val actionTarget = (e as AttributeEditorUiEvent.OnMapCaptureEvent).actionTarget
    val documentResult: DocumentResult = viewModel.saveFile(
        image = bitmap,
        type = actionTarget
    )

    // The cast fails unless the documents state is a DocumentsState, and the folder id is passed
    // on as a string.
    val currentFolderId = "${(viewModel.documentsUiState.value as DocumentsState).currentFolderId}"
    val gisFeatureId = "-1"

    // Of the callback's values, only the path, name and extension are used; for example, name
    // "map1" and extension "png" give the attachment name "map1.png".
    onImageCaptureCompletion(
        documentResult = documentResult,
        currentFolderId = currentFolderId,
        gisFeatureId = gisFeatureId,
        onNavigateForResult = onNavigateForResult
    ) { _, absolutePath, name, extension, _, _, _, _, _ ->
        viewModel.addGISFeatureAttachment(
            name = "$name.$extension",
            filePath = absolutePath
        )
    }
}
