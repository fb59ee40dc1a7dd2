/*
 * Manages attachments for one domain item and forwards script dialog answers. The add and update
 * methods each launch a coroutine in viewModelScope and stop if domainItemData is null. Otherwise
 * they write through the attachment repository, call formModified, and for file-type attribute
 * fields also rewrite the field value with updateField. Items whose related item type is
 * GeoServices skip the repository and go to addGISFeatureAttachment. handleScriptDialogAction
 * turns a dialog result into a yes/no answer for the script helper.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val scriptHelper: ScriptHelperInterface,
    private val domainItemId: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    fun addNewAttachment(
        internalId: Long?,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        description: String? = null,
        columnName: String?
    ) {
        viewModelScope.launch {
            // The item is read once when the coroutine starts, and the later steps use that value.
            val item = domainItemData ?: return@launch
            // For a GeoServices item the name is joined as, for example, "photo.jpg" from "photo"
            // and "jpg". No repository entry, formModified call or field update follows.
            if (item.relateditemtype == "GeoServices") {
                addGISFeatureAttachment("$fileName.$extension", filePath)
                return@launch
            }
            // A null internalId falls back to the loaded item's own internalid, so the attachment
            // links to this item.
            attachmentRepositoryInterface.addNewAttachmentEntry(
                relateditem_internalid = internalId
                    ?: item.internalid,
                pathname = filePath,
                filename = fileName,
                extension = extension,
                attributeDefinitionId = attributeDefinitionId,
                fileId = fileId,
                description = description
            )
            formModified()
            // The field changes only when both ids are given and the column's attribute is
            // FieldTypeFile. For example, fileId "7", path "/tmp/a", name "doc" and extension
            // "pdf" give "7|/tmp/a|doc.pdf". A null fileId gives the text "null" in the first
            // slot.
            if (attributeDefinitionId != null && columnName != null) {
                val attr = domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
                if (attr?.fieldType == FieldType.FieldTypeFile) {
                    // File fields store their value as "fileId|path|name.extension"
                    updateField(columnName, "$fileId|$filePath|$fileName.$extension")
                }
            }
        }
    }

    fun updateAttachment(
        internalId: Long?,
        relayedInternalId: Long?,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        fileGlobalId: String? = null,
        description: String? = null,
        columnName: String?
    ) {
        viewModelScope.launch {
            // The item is only checked to be loaded. Unlike addNewAttachment, the ids go to the
            // repository as given, with no fallback to the item's internalid.
            domainItemData ?: return@launch
            attachmentRepositoryInterface.updateAttachmentEntry(
                attachmentInternalId = internalId,
                relateditem_internalid = relayedInternalId,
                pathname = filePath,
                filename = fileName,
                extension = extension,
                attributeDefinitionId = attributeDefinitionId,
                fileId = fileId,
                fileGlobalId = fileGlobalId,
                description = description
            )
            formModified()
            if (attributeDefinitionId != null && columnName != null) {
                val attr = domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
                if (attr?.fieldType == FieldType.FieldTypeFile) {
                    // File fields store their value as "fileId|path|name.extension"
                    updateField(columnName, "$fileId|$filePath|$fileName.$extension")
                }
            }
        }
    }

    /**
     * Removes by this view model's domainItemId, not by domainItemData. It does not call
     * formModified or update any field.
     */
    private fun removeAttachment(attributeDefinitionId: String) {
        viewModelScope.launch {
            attachmentRepositoryInterface.removeAttachmentAndFileEntry(domainItemId, attributeDefinitionId)
        }
    }

    fun handleScriptDialogAction(dialogState: DialogState) {
        when (dialogState.tag) {
            DialogTag.ALERT_WITH_WARNING,
            DialogTag.ALERT_WITH_PROMPT,
            DialogTag.VALIDATION_FAIL -> {
                // Only POSITIVE counts as confirmation. Any other action sends false. Tags not
                // listed in the when are ignored.
                val confirmContinueFromWarning = dialogState.performedAction == DialogAction.POSITIVE
                scriptHelper.onDialogResponse(dialogState.tag, confirmContinueFromWarning)
            }
            else -> {}
        }
    }
}
