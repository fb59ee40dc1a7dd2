package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode

internal suspend fun DomainItemViewModel.uploadFileDocument(event: AttributeEditorUiEvent) {
    // Throws ClassCastException for any event other than UploadFileEvent.
    event as AttributeEditorUiEvent.UploadFileEvent

    val attributes = _domainItemUiState.value.attributes.domainItemAttributes

    val attributeItem = attributes?.get(event.columnName)
    val attributeDefinitionId = attributeItem?.attributeDefinitionId

    // The attribute id comes from the event unless it is null or empty; then it falls back to the
    // attribute stored under this column, which may itself be null.
    val actionTarget = if (event.actionTarget is DocumentActionTarget.ActivityFieldDocument) {
        DocumentActionTarget.ActivityFieldDocument(
            attributeField = event.columnName,
            attributeId = event
                .actionTarget
                .attributeDefinitionId
                ?.takeIf { it.isNotEmpty() } ?: attributeDefinitionId,
        )
    } else {
        event.actionTarget
    }

    // Field documents allow picking one gallery item; every other target allows several.
    val updatedDocumentsUiState = documentsFileDelegate.raiseDocumentAddEvent(
        documentType = event.documentType,
        documentsUiState = documentsUiState.value.copy(
            gallerySelectionMode = when (event.actionTarget) {
                is DocumentActionTarget.ActivityFieldDocument -> GallerySelectionMode.SINGLE
                else -> GallerySelectionMode.MULTIPLE
            },
        ),
        actionTarget = actionTarget,
    )
    updateDocumentsUiState(updatedDocumentsUiState)
}
