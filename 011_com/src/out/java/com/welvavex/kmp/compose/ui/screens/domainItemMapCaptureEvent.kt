/*
 * Opens the map capture screen and turns a returned bitmap into a saved domain-item attachment.
 * The route is awaited through onNavigateForResult. The bitmap is saved through saveMapCapture,
 * and the resulting DocumentResult goes to onImageCaptureCompletion. Its callback adds the
 * attachment and tracks it as a MARKUP_MAP analytics event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.viewmodel.viewModelScope

internal suspend fun domainItemMapCaptureEvent(
    onNavigateForResult: suspend (String) -> Any,
    viewModel: DomainItemViewModel,
    e: AttributeEditorUiEvent,
    isAttachmentQuickActionClicked: MutableState<Boolean>
) {
    // The route is "/capture-map-view" with a query parameter named "Map View" set to the
    // localized map capture title.
    val route = addQueryParamToRoutePath(
        "/capture-map-view",
        "Map View",
        text(SharedRes.strings.map_capture_screen_title)
    )
    val result = onNavigateForResult(route)

    // Any result other than an ImageBitmap ends the call with nothing saved or tracked.
    if (result !is ImageBitmap) return

    // Callers must pass an OnMapCaptureEvent, or this cast throws ClassCastException.
    val actionTarget =
        (e as AttributeEditorUiEvent.OnMapCaptureEvent).actionTarget
    val documentResult = viewModel.saveMapCapture(
        result, actionTarget
    )
    // These are read only after navigation returns, so they reflect the state at that moment.
    val folderId =
        (viewModel.documentsUiState.value as DocumentsState).currentFolderId.toString()
    val domainItemId = viewModel.domainItemData?.internalid?.toString()

    onImageCaptureCompletion(
        documentResult,
        folderId,
        domainItemId,
        viewModel.viewModelScope,
        onNavigateForResult
    ) { commentId, fullPath, fileName, fileExtension, attributeDefinitionId, fileId, description, columnName, isSingleFileSelected ->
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
        // Unlike the camera flow, the action here is always MARKUP_MAP.
        viewModel.trackAnalyticDomainItemEvent(
            DomainItemEvents.AttachDocument(
                DocumentAddAction.MARKUP_MAP,
                fullPath,
                fileName,
                fileExtension,
                isAttachmentQuickActionClicked = isAttachmentQuickActionClicked.value
            )
        )
    }
}
