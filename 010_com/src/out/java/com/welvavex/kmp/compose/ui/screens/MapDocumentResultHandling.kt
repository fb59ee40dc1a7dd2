/*
 * Passes a captured-image document result to the map view model. The current folder id and domain
 * item id are read from the view model as strings, navigation goes through the supplied callback,
 * and each photo to save becomes an attachment via addNewAttachment.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private suspend fun handleDocumentResult(
    documentResult: DocumentResult,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
) {
    // The cast throws ClassCastException if the documents state is not a DocumentsState. A null
    // domainItemId stays null.
    documentResult.onImageCaptureCompletion(
        currentFolderId = (mapViewModel.documentsUiState.value as DocumentsState).currentFolderId.toString(),
        domainItemId = mapViewModel.domainItemId?.toString(),
        navigateWithBackStackEntry = onNavigateForResult,
        // The trailing flag is not passed on to the view model.
        savePhotoAsAttachment = { id, fullFilePath, displayName, locationPath, attributeId, languageCode, apiAddress, enterpriseCode, _ ->
            mapViewModel.addNewAttachment(
                id,
                fullFilePath,
                displayName,
                locationPath,
                attributeId,
                languageCode,
                apiAddress,
                enterpriseCode
            )
        }
    )
}
