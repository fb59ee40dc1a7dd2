/*
 * Drives the map snapshot flow: it navigates to the capture route and waits for a result, saves a
 * returned bitmap through the map view model, then hands the saved file to the shared
 * image-completion step.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.onImageCaptureCompletion
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Opens the map capture screen, saves the returned image and attaches it.
internal suspend fun captureMapImageAttachment(
    onNavigateForResult: suspend (String) -> Any?,
    mapViewModel: MapViewModel
) {
    val route = addQueryParamToRoutePath(
        "/capture-map-view",
        "Map View",
        text(SharedRes.strings.map_capture_screen_title)
    )
    val mapImage = onNavigateForResult(route)
    // Any result that is not an ImageBitmap, null included, ends the flow with nothing saved or
    // attached.
    if (mapImage !is ImageBitmap) return

    val result = mapViewModel.saveFile(mapImage)
    // The target folder is read once from the current documents state, not observed afterwards.
    val folderId = mapViewModel.documentsUiState.value
        .run { currentFolderId.toString() }

    // The final callback passes eight of its fields to addNewAttachment and drops the ninth.
    onImageCaptureCompletion(
        result,
        folderId,
        mapViewModel.domainItemId?.toString(),
        onNavigateForResult,
        { commentId, fileFullPath, fileName, extension, attrDefId, attachmentId, desc, columnName, _ ->
            mapViewModel.addNewAttachment(
                commentId, fileFullPath, fileName, extension, attrDefId, attachmentId, desc, columnName
            )
        }
    )
}
