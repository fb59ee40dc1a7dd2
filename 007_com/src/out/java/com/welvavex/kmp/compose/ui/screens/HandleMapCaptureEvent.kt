/*
 * Opens the map capture screen and suspends until it returns a result. If the result is an
 * ImageBitmap, the view model saves it, and the saved result goes to onImageCaptureCompletion
 * along with the current folder id and the parent item id. The completion callback adds the new
 * attachment to the view model and logs an attach-document analytics event marked as a map markup.
 * Any other returned value, including null, ends the function with nothing saved.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal suspend fun handleMapCaptureEvent(onNavigateForResult: suspend (String) -> Any?,
                                viewModel: DomainItemViewModel,
                                e: AttributeEditorUiEvent,
                                isAttachmentQuickActionClicked: MutableState<Boolean>) {
    val route = addQueryParamToRoutePath(
        routePath = "/capture-map-view",
        paramName = "Map View",
        paramValue = text(SharedRes.strings.map_capture_screen_title)
    )

    val mapCapturedResult = onNavigateForResult(route)
    if(mapCapturedResult is ImageBitmap) {
        // Save an attachment
        val actionTarget = (e as AttributeEditorUiEvent.OnMapCaptureEvent).actionTarget
        val result = viewModel.saveMapCapture(
            mapCapturedResult, actionTarget)

        val currentFolderId = viewModel.documentsUiState.value.currentFolderId.toString()
        // This is null when domainItemData or its internalid is null, while the folder id is
        // always turned into a string.
        val parentFeatureId = viewModel.domainItemData?.internalid?.toString()

        onImageCaptureCompletion(result, currentFolderId, parentFeatureId, onNavigateForResult) {
                // The ninth callback argument is ignored.
                commentId, fullPath, fileName, fileExtension, attributeDefinitionId, fileId, description, columnName, _ ->
            // Add the new attachment
            viewModel.addNewAttachment(
                commentId,
                fullPath,
                fileName,
                fileExtension,
                attributeDefinitionId,
                fileId,
                description,
                columnName
            )

            // The quick action flag is read when the event is logged, not when the capture
            // started.
            viewModel.trackAnalyticDomainItemEvent(
                DomainItemEvents.AttachDocument(
                    action = DocumentAddAction.MARKUP_MAP,
                    fullPath = fullPath,
                    fileName = fileName,
                    fileExtension = fileExtension,
                    isAttachmentQuickActionClicked.value)
            )
        }
    }
}
