/*
 * Navigates to the map capture route for a result. If that result is an image bitmap, it is saved
 * through the map view model and then passed to the shared completion handler along with the
 * folder and item ids.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.onImageCaptureCompletion
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

suspend fun attachmentsCaptureResult(onNavigateForResult: suspend (String) -> Any?, mapViewModel: MapViewModel) {
    val capturedImage =
        onNavigateForResult(
            "/capture-map-view".addQueryParamToRoutePath(
                "Map View",
                SharedRes.strings.map_capture_screen_title.text(),
            ),
        )
    // Any result that is not a bitmap, null included, ends the call with nothing saved.
    if (capturedImage is ImageBitmap) {
        val result = mapViewModel.saveFile(capturedImage)
        // The completion callback ignores its last argument and forwards the rest to
        // addNewAttachment.
        onImageCaptureCompletion(result, mapViewModel.documentsUiState.value.currentFolderId.toString(), mapViewModel.domainItemId?.toString(), onNavigateForResult, { commentId, fullPath, fileName, fileExtension, attributeDefinitionId, fileId, description, columnName, _ -> mapViewModel.addNewAttachment(commentId, fullPath, fileName, fileExtension, attributeDefinitionId, fileId, description, columnName) })
    }
}
