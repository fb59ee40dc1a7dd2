/*
 * Applies one field edit from the UI. Attachment events go to the model's attachment handler. Any
 * other value is written into the filtered attribute map in the UI state, and clearing a file
 * field removes its attachment. The display groups, header and save button are then refreshed, and
 * the model is marked modified.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

internal suspend fun updateField(
    model: DomainItemViewModel,
    name: String,
    newValue: Any?,
    onNavigateForResult: suspend (String) -> Any,
    attachmentSyncStatus: AttachmentSyncStatus
) {

    info("name: $name newValue: $newValue")
    when (newValue) {
        is TypeViewAttachmentsUIEvent -> model.handleAttachmentEvents(
            event = newValue,
            domainItemTypeId = model._domainItemUiState.value.domainItemTypeId,
            onNavigateToTypeViewAttachments = onNavigateForResult
        )

        else -> {
            // todo: can we create map before here? can return listOf(it.attributeDefinitionId, newValue)
            val filteredDomainAttributes = applyFilter(model, model._domainItemUiState.value, newValue, name)
            model._domainItemUiState.update { uiState ->
                info("Updating domainItemUiState...")
                val attributes = uiState.attributes
                // The filtered map is the base, not uiState.attributes, so the filter's result
                // replaces the stored attributes, and only the entry for name is then changed.
                val attributeTypesMap = filteredDomainAttributes.toMutableMap()
                info("Inside apply... ${attributeTypesMap.containsKey(name)}")
                // Update the field
                if (attributeTypesMap.containsKey(name)) {
                    // The !! holds because containsKey was just checked. An unknown name leaves
                    // the map as it was, but the state is still stamped and marked modified.
                    attributeTypesMap[name] = attributeTypesMap[name]!!.copy(
                        value = newValue,
                        errorMessage = null,
                        attachmentSyncStatus = attachmentSyncStatus
                    )
                }
                // Clearing a file field removes its attachment
                if (attributeTypesMap[name]?.fieldType == FieldType.FieldTypeFile && newValue == null) {
                    // Removal is keyed by the attribute definition id, and nothing is removed when
                    // the entry or its id is null.
                    attributeTypesMap[name]?.attributeDefinitionId?.let { model.removeAttachment(it) }
                }
                uiState.copy(
                    attributes = attributes.copy(
                        attributes = attributeTypesMap.toMap()
                    ),
                    lastUpdated = Clock.System.now().toEpochMilliseconds(),
                    isModified = true,
                )
            }
            // Rebuild the display groups from the filtered attributes
            model.updateDisplayGroupList(filteredDomainAttributes)
            // These run after the state update, so they see the new values.
            model.updateHeader(name)
            model.enableSaveButton(true)
            model.modifiedSinceLastSaved = true
        }
    }

}
