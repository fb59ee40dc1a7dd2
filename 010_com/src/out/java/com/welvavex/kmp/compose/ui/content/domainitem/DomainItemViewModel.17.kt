package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.CityworksClassifications
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.getCityworksCurrentClassification
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

// Attachment handling of DomainItemViewModel: renaming, replacing, adding and updating
// the attachments of a domain item.
// Members used here and declared elsewhere in the class:
//   fun getDomainItemData(): DomainItemData?
//   val domainItemUiState: StateFlow<DomainItemUiState>
//   fun formModified()
//   suspend fun getDomainItemUiState(domainItemData: DomainItemData, isCreate: Boolean): DomainItemUiState
//   fun updateField(columnName: String, value: Any?, status: AttachmentSyncStatus? = ..., function: Function2<...>? = ...)
//   fun removeAttachment(attributeDefinitionId: String)
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private var domainItemData: DomainItemData? = null

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    private fun renameFileAttachment(
        displayItem: AttachmentListDisplayItem,
        newName: String,
    ) {
        val filePath = displayItem.mediaPath
        if (filePath == null) {
            errorLog("renameFileAttachment: Attachment file path is null")
            return
        }
        val extension = displayItem.attachmentExtension
        if (extension == null) {
            errorLog("renameFileAttachment: Attachment file extension is null")
            return
        }
        // For example, newName "photo" and extension "jpg" give "photo.jpg". The old name is
        // dropped and the stored extension is kept.
        val newNameWithExtension = "$newName.$extension"
        val fileStorage = fileDependenciesHelper.getFileStorage()
        // The renamed file always goes into the storage files directory, whatever folder filePath
        // was in.
        val newPath = "${fileStorage.getFilesDir()}${FILE_PATH_SEPARATOR}$newNameWithExtension"
        viewModelScope.launch {
            // The rename must finish before replaceAttachmentFile runs, because that call reads
            // the file at newPath. Awaiting here keeps the two steps in that order.
            viewModelScope.async {
                fileStorage.renameFilePlatformAgnostic(filePath, newPath)
            }.await()
            val newAttachment = displayItem.copy(mediaPath = newPath, attachmentFileName = newNameWithExtension)
            replaceAttachmentFile(displayItem, newAttachment)
        }
    }

    private fun updateDescription(
        displayItem: AttachmentListDisplayItem,
        newDescription: String,
    ) {
        viewModelScope.launch {
            attachmentRepositoryInterface.updateDescriptionEntry(displayItem, newDescription, this@DomainItemViewModel)
        }
    }

    private fun replaceAttachmentFile(
        old: AttachmentListDisplayItem,
        item: AttachmentListDisplayItem,
    ) {
        val filePath = item.mediaPath
        if (filePath == null) {
            errorLog("replaceAttachmentFile: Attachment file path is null")
            return
        }
        val extension = item.attachmentExtension
        if (extension == null) {
            errorLog("replaceAttachmentFile: Attachment file extension is null")
            return
        }
        // for these classifications the existing file is marked for resync and updated in place
        // instead of marking the old attachment as deleted and adding a new one
        val updateClassifications = setOf(
            CityworksClassifications.FORMS,
        )
        // Takes one local copy, so both the lookups and the delete use the same value. If it is
        // null, the classification is null and the delete branch is taken.
        val domainItemData = this.domainItemData
        val domainItemType = domainItemData?.domainitemtype_id?.let {
            configCache.getDomainItemTypeCache()[it]
        }
        val domainItemClassification = domainItemType?.domain_item_classification_id?.let {
            configCache.getDomainItemClassificationCache()[it]
        }?.let {
            getCityworksCurrentClassification(it)
        }
        // The same classification test is made again below. Together they pair resync with
        // updateAttachment, and mark-as-deleted with addNewAttachment.
        if (domainItemClassification in updateClassifications) {
            // Uses the global id of the new item. The rename path copies the old item, so both ids
            // are the same there.
            this.attachmentRepositoryInterface.markFileForResync(item.fileGlobalId)
        } else {
            // mark the old attachment as deleted
            this.attachmentRepositoryInterface.markAsDeletedAttachment(
                domainItemData?.internalid,
                old.attachmentId,
            )
        }
        // Read before updateField and removeAttachment change the state, so the attribute lookup
        // sees the old field values.
        val uiState = _domainItemUiState.value
        val domainItemAttributes = uiState.attributes.domainItemAttributes
        // find the column name for the field in old.attributeDefinitionId
        val columnName = old.attributeDefinitionId?.let { id ->
            domainItemAttributes?.values?.firstOrNull {
                it.attributeDefinitionId == id
            }?.let { attributeUiState ->
                val columnName = attributeUiState.columnName

                // File and folder fields are cleared and their attachment removed before the
                // replacement is added. The column name is returned for every field type.
                if (attributeUiState.fieldType == FieldType.FieldTypeFile ||
                    attributeUiState.fieldType == FieldType.FieldTypeFolder
                ) {
                    this@DomainItemViewModel.updateField(attributeUiState.columnName, null)
                    removeAttachment(id)
                }
                columnName
            }
        }
        if (domainItemClassification in updateClassifications) {
            updateAttachment(
                internalId = old.attachmentId,
                relayedInternalId = old.relatedInternalId,
                filePath = filePath,
                fileName = item.attachmentNameWithoutExtension,
                extension = extension,
                attributeDefinitionId = old.attributeDefinitionId,
                fileId = old.serverId,
                fileGlobalId = old.fileGlobalId,
                description = item.attachmentDescription,
                columnName = columnName,
            )
        } else {
            // Passes no server id, so the new entry starts without one and is keyed to the new
            // item's related id.
            addNewAttachment(
                internalId = item.relatedInternalId,
                filePath = filePath,
                fileName = item.attachmentNameWithoutExtension,
                extension = extension,
                attributeDefinitionId = item.attributeDefinitionId,
                fileId = null,
                description = item.attachmentDescription,
                columnName = columnName,
            )
        }
    }

    fun addNewAttachment(
        internalId: Long?,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        description: String? = null,
        columnName: String?,
    ) {
        viewModelScope.launch {
            // Without domain item data, nothing is written and the form is not marked modified.
            val domainItemData = getDomainItemData() ?: return@launch
            // An attachment with no related internal id is attached to the current domain item.
            val domainItemPK = internalId ?: domainItemData.internalid
            attachmentRepositoryInterface.addNewAttachmentEntry(
                domainItemPK,
                filePath,
                fileName,
                extension,
                attributeDefinitionId,
                fileId,
                description,
            )
            // Marked modified only after the repository write has returned.
            formModified()
            if (attributeDefinitionId != null) {
                columnName?.let { columnName ->
                    val uiState = domainItemUiState.value
                    val domainItemAttributes = uiState.attributes.domainItemAttributes
                    val attributeUiState = domainItemAttributes?.get(columnName)
                    // Only file fields get a value written back here. Folder fields and unknown
                    // columns are left as they are.
                    if (attributeUiState?.fieldType == FieldType.FieldTypeFile) {
                        // The value is "fileId|filePath|fileName.extension". For example, "12",
                        // "/f/a.jpg", "a", "jpg" give "12|/f/a.jpg|a.jpg". A null fileId is
                        // written as "null".
                        updateField(
                            columnName = columnName,
                            value = "$fileId|$filePath|$fileName.$extension",
                        )
                    }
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
        columnName: String?,
    ) {
        viewModelScope.launch {
            // Only checked for presence. The update is keyed by the ids passed in, not by this
            // data.
            val domainItemPK = getDomainItemData()
            if (domainItemPK == null) {
                return@launch
            }
            attachmentRepositoryInterface.updateAttachmentEntry(
                oldAttachmentId = internalId,
                oldInternalId = relayedInternalId,
                newFilePath = filePath,
                newFileName = fileName,
                newExtension = extension,
                attributeDefinitionId = attributeDefinitionId,
                serverId = fileId,
                fileGlobalId = fileGlobalId,
                description = description,
            )
            formModified()
            if (attributeDefinitionId != null) {
                columnName?.let { columnName ->
                    val uiState = domainItemUiState.value
                    val domainItemAttributes = uiState.attributes.domainItemAttributes
                    val attributeUiState = domainItemAttributes?.get(columnName)
                    // Same field format and file-only rule as in addNewAttachment, using the
                    // server id passed in as fileId.
                    if (attributeUiState?.fieldType == FieldType.FieldTypeFile) {
                        updateField(
                            columnName = columnName,
                            value = "$fileId|$filePath|$fileName.$extension",
                        )
                    }
                }
            }
        }
    }
}
