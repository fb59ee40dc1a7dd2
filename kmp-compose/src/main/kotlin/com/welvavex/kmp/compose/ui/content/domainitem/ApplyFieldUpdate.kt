/*
 * Applies one field edit from the domain item screen to the view model's UI state. Attachment UI
 * events go to the attachment handler and stop there. Any other value marks the form as changed,
 * rebuilds the filtered attribute map for the new value, and writes the edited attribute into the
 * state in a single update. After the state is written, the display groups and header are
 * refreshed from that same map, and the modified flag is set last.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.domainitem.DomainItemUtil
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

@Suppress("LongParameterList", "CyclomaticComplexMethod", "LongMethod")
internal suspend fun DomainItemViewModel.applyFieldUpdate(
    name: String,
    newValue: Any?,
    onNavigateForResult: suspend (route: String) -> Any?,
    attachmentSyncStatus: AttachmentSyncStatus?,
){
    info("name: $name newValue: $newValue")

    // Attachment events carry no field value, so the save button, attributes and modified flag are
    // left as they are for them.
    if (newValue is TypeViewAttachmentsUIEvent) {
        handleAttachmentEvents(newValue, domainItemTypeId = _domainItemUiState.value.domainItemTypeId, onNavigateForResult = onNavigateForResult)
        return
    }

    // Save is enabled before the change is shown, so that whoever sees the unsaved change (the exit dialog's check
    // included, also while the header below is rebuilt) sees it as a change to save.
    enableSaveButton(true)
    val state = _domainItemUiState.value

    // Build a filtered domainAttributes map for the new value.
    val domainAttributes = applyFilter(state, newValue, name)

    _domainItemUiState.update { oldState ->
        info("Updating domainItemUiState...")
        val newAttributesState = oldState.attributes.copy()
        val newSelectedDomainItemAttributes = domainAttributes.toMutableMap()

        // Update the changed attribute with its new value and sync status.
        info("Inside apply... ${domainAttributes.containsKey(name)}")
        // A name missing from the filtered map gets no new value, but the state is still marked as
        // having unsaved changes.
        if (domainAttributes.containsKey(name)) {
            val attributeUiState = domainAttributes[name] as AttributeUiState
            newSelectedDomainItemAttributes[name] = attributeUiState.copy(
                value = newValue,
                errorText = null,
                attachmentSyncStatus = attachmentSyncStatus,
            )
            // Keeps the stored domain item's status id in step with this field. Clearing the field
            // stores "-1".
            if (name == DomainItemUtil.Property.workOrderStatus.columnName()) {
                domainItemData = domainItemData?.copy(
                    workorderstatusid = (newValue?.toString() ?: "-1"),
                )
            }
        }
        newSelectedDomainItemAttributes[name]?.let {
            // Clearing a file-type field also removes its attachment, looked up by the attribute
            // definition id.
            if (it.fieldType == FieldType.FieldTypeFile && newValue == null) {
                newSelectedDomainItemAttributes[name]?.attributeDefinitionId?.let {
                    removeAttachment(it)
                }
            }
        }
        oldState.copy(
            attributes = newAttributesState.copy(domainItemAttributes = newSelectedDomainItemAttributes.toMap()),
            unsavedChanges = true,
            lastUpdatedTimestamp = Clock.System.now().toEpochMilliseconds(),
        )
    }
    updateDisplayGroupList(domainAttributes)
    updateHeader(name)
    modifiedSinceLastSaved = true
}
