/*
 * Starts a document upload for an attribute editor event: it builds the action target, asks the
 * file delegate for an add event, and stores the documents state that the delegate returns.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode

internal suspend fun onUiEventUploadFile(model: DomainItemViewModel, e: AttributeEditorUiEvent) {
    val e = e as AttributeEditorUiEvent.UploadFileEvent
    // This is null when the attributes or the column's entry are missing, and it is only used as a
    // fallback below.
    val attributeDefinitionId = model._domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)?.attributeDefinitionId
    var target: DocumentActionTarget = e.actionTarget
    if (e.actionTarget is DocumentActionTarget.ActivityFieldDocument) {
        // A null or empty id on the event falls back to the looked-up one, so "" becomes the
        // column's attributeDefinitionId.
        target = DocumentActionTarget.ActivityFieldDocument(
            columnName = e.columnName,
            attributeDefinitionId = e.actionTarget.attributeDefinitionId
                ?.takeIf { it.isNotEmpty() }
                ?: attributeDefinitionId
        )
    }
    // Activity field documents allow a single selection, everything else multiple
    model.updateDocumentsUiState(
        model.documentsFileDelegate.raiseDocumentAddEvent(
            documentType = e.documentType,
            documentsUiState = model.documentsUiState.value.copy(
                selectionMode = if (e.actionTarget is DocumentActionTarget.ActivityFieldDocument) GallerySelectionMode.SINGLE else GallerySelectionMode.MULTIPLE
            ),
            actionTarget = target
        )
    )
}
