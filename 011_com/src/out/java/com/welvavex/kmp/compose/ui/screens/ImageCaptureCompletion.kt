/*
 * Connects a finished document capture to onImageCaptureCompletion. It reads the current folder
 * and domain item from MapViewModel state and passes along the view model's own scope. It also
 * adapts the attachment callback so that every new attachment is stored through the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Image Capture Completion
 *
 * Passes the captured document on together with the current folder and domain item,
 * adding the resulting attachment to the map view model.
 */
private suspend fun imageCaptureCompletion(
    documentResult: DocumentResult,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?
) {
    // documentsUiState must hold a DocumentsState when this runs, or the cast throws. domainItemId
    // stays null when unset rather than being turned into text. The lambda ignores its trailing
    // Boolean and passes the other eight values, in the same order, to addNewAttachment.
    onImageCaptureCompletion(
        documentResult = documentResult,
        folderId = (mapViewModel.documentsUiState.value as DocumentsState).currentFolderId.toString(),
        domainItemId = mapViewModel.domainItemId?.toString(),
        viewModelScope = mapViewModel.viewModelScope,
        onNavigateForResult = onNavigateForResult,
        addNewAttachment = { commentId: Long?, fullPath: String?, fileName: String?,
                             fileExtension: String?, attributeDefinitionId: String?, fileId: String?,
                             description: String?, columnName: String?, _: Boolean ->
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
    )
}
