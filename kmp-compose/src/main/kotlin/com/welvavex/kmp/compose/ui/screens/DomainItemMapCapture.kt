/*
 * Opens the map capture screen and suspends until it returns a result. If that result is an
 * ImageBitmap, the image is saved through the view model under the event's action target. The
 * saved document then goes to onImageCaptureCompletion, along with a callback that adds it to the
 * view model as a new attachment.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal suspend fun handleMapCaptureEvent(onNavigateForResult: suspend (String) -> Any?,
                                           viewModel: DomainItemViewModel,
                                           e: AttributeEditorUiEvent) {
    // The route carries the localized screen title as a query parameter.
    val mapViewImage =
        onNavigateForResult(addQueryParamToRoutePath("/capture-map-view",
            "Map View",
            text(SharedRes.strings.map_capture_screen_title)))

    // Any other result, null included, ends the handler with nothing saved.
    if (mapViewImage is ImageBitmap) {
        // The event must be an OnMapCaptureEvent; the cast is only reached once an image came
        // back.
        val docResult = viewModel.saveFile(
            mapViewImage, (e as AttributeEditorUiEvent.OnMapCaptureEvent).actionTarget
        )
        // The folder id is passed as text to the completion step.
        val currentFolder = viewModel.documentsUiState.value.currentFolderId.toString()

        onImageCaptureCompletion(
            docResult,
            currentFolder,
            viewModel.domainItemData?.internalid?.toString(),
            onNavigateForResult,
        ) { commentId, fullPath, fileName, fileType, attributeDefinitionId, fileId, fieldType, columnId, isEdit ->
            viewModel.addNewAttachment(
                commentId, fullPath, fileName, fileType, attributeDefinitionId, fileId, fieldType, columnId
            )
        }
    }
}
