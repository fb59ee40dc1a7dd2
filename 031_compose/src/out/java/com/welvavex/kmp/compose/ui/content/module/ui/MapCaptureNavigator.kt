/*
 * Opens a map capture screen for a result, saves the returned image through the view model, then
 * navigates to a document properties route built from the saved document. It returns early without
 * navigating if the result is not an ImageBitmap or if saving yields no document.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal suspend fun captureMapViewAndNavigate(
    onNavigateForResult: suspend (String) -> Any?,
    moduleViewModel: ModuleViewModel,
    onNavigate: (String) -> Unit
) {
    val title = SharedRes.strings.map_capture_screen_title.text()
    val route = "/capture-map-view".addQueryParamToRoutePath(
        "Map View",
        title
    )
    // Any result that is not an ImageBitmap, null included, ends the flow here.
    val image = onNavigateForResult(route) as? ImageBitmap ?: return

    val result = moduleViewModel.saveMapCapture(image)
    // Only the first saved document's path, name and extension go into the route.
    val documentInfo = result.documentsInfo.firstOrNull() ?: return

    onNavigate(
        "/documents-properties-view"
            .addQueryParamToRoutePath(
                "DOCUMENT_PATH_KEY",
                documentInfo.fullPath
            )
            .addQueryParamToRoutePath(
                "DOCUMENT_NAME",
                documentInfo.fileName
            )
            .addQueryParamToRoutePath(
                "FOLDER_ID",
                moduleViewModel.documentsUiState.value.currentFolderId.toString()
            )
            .addQueryParamToRoutePath(
                "FILE_EXTENSION",
                documentInfo.fileExtension
            )
            .addQueryParamToRoutePath(
                "DOCUMENT_TYPE",
                result.cameraDocumentType.toString()
            )
            .addQueryParamToRoutePath(
                "IMAGE_EXIF_DATA",
                ""
            )
    )
}
