/*
 * Chains a result-returning navigation, a file save and a plain navigation. The first navigation
 * yields an image, the view model saves it, and the second route is built from the saved
 * document's details. Any step can end the flow quietly, so the caller gets no signal when no
 * navigation happens.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Opens the map capture screen, saves the captured image as a document and
// then navigates to the properties view of the first saved document.
@Suppress("CyclomaticComplexMethod")
internal suspend fun captureMapAndNavigate(
    onNavigateForResult: suspend (routePath: String) -> Any?,
    moduleViewModel: ModuleViewModel,
    onNavigate: (routePath: String) -> Unit
) {
    // A result that is null or not an ImageBitmap ends the function before anything is saved.
    val capturedImage = onNavigateForResult(
        "/capture-map-view".addQueryParamToRoutePath(
            "Map View",
            text(SharedRes.strings.map_capture_screen_title)
        )
    ) as? ImageBitmap ?: return
    val saveResult = moduleViewModel.saveFile(capturedImage)
    // Only the first saved document is used. An empty list skips navigation even though the save
    // has already run.
    val firstDocumentInfo = saveResult.documentsInfo.firstOrNull() ?: return
    // The folder id is read from the current UI state after the save and is passed in its string
    // form.
    val currentFolderId =
        moduleViewModel.documentsUiState.value.currentFolderId
    onNavigate(
        "/documents-properties-view"
            .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", firstDocumentInfo.fullPath)
            .addQueryParamToRoutePath("DOCUMENT_NAME", firstDocumentInfo.fileName)
            .addQueryParamToRoutePath("FOLDER_ID", currentFolderId.toString())
            .addQueryParamToRoutePath("FILE_EXTENSION", firstDocumentInfo.fileExtension)
            .addQueryParamToRoutePath("DOCUMENT_TYPE", saveResult.cameraDocumentType.toString())
            .addQueryParamToRoutePath("IMAGE_EXIF_DATA", "")
    )
}
