/*
 * Opens the map capture screen and waits for its result. When that result is an image, it is saved
 * through the map view model and recorded as a new attachment of the current folder and domain
 * item.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.onImageCaptureCompletion
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.viewmodel.viewModelScope

internal suspend fun attachmentsCaptureAction(
    onNavigateForResult: suspend (route: String) -> Any?,
    mapViewModel: MapViewModel,
) {
    // Builds the capture screen route from the path, the literal "Map View" and the localized
    // screen title. This route is what onNavigateForResult receives.
    val mapScreenRoutePath = addQueryParamToRoutePath(
        "/capture-map-view",
        "Map View",
        SharedRes.strings.map_capture_screen_title.text()
    )
    (onNavigateForResult.invoke(mapScreenRoutePath) as? ImageBitmap)?.let {
        // Reached only when the screen returns an ImageBitmap; a null or any other result ends the
        // action without saving anything.
        val captureCompletionResult = mapViewModel.saveFile(it)
        // The folder id comes from casting documentsUiState to DocumentsState, which throws if the
        // state is anything else. The callback ignores its last argument and passes the rest to
        // addNewAttachment in the same order.
        captureCompletionResult.onImageCaptureCompletion(
            destinationFolderId = (mapViewModel.documentsUiState.value as DocumentsState).currentFolderId.toString(),
            domainItemId = mapViewModel.domainItemId?.toString(),
            coroutineScope = mapViewModel.viewModelScope,
            onNavigateForResult = onNavigateForResult
        ) { commentId, fullPath, fileName, fileExtension, attributeDefinitionId, fileId, description, columnName, _ ->
            mapViewModel.addNewAttachment(
                commentId,
                fullPath,
                fileName,
                fileExtension,
                attributeDefinitionId,
                fileId,
                description,
                columnName
            )
        }
    }
}
