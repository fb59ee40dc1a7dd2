/*
 * Backs a domain item screen's attachment actions: swapping an attachment's file, and recording a
 * file against the GIS feature the item is linked to. replaceAttachmentFile resolves the item's
 * classification through two config caches. Forms attachments are then marked for resync and
 * updated in place; any other attachment is marked deleted and re-added. Any attribute field tied
 * to the old attachment is handled between those two steps. addGISFeatureAttachment splits the
 * item's related id into service and object id, reads file metadata, and hands an entry to
 * mapRepository.
 */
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
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val configCache: ConfigCacheInterface,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    val mapRepository: MapRepository
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Read by replaceAttachmentFile to find the attribute whose attributeDefinitionId matches the
     * old attachment.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    /**
     * While null, replaceAttachmentFile always takes the delete-and-add branch, because the
     * classification resolves to null, and addGISFeatureAttachment does nothing.
     */
    var domainItemData: DomainItemData? = null
        private set

    /**
     * Both path and extension must be non-null, otherwise it logs and returns before any
     * repository call.
     */
    private suspend fun replaceAttachmentFile(oldAttachment: AttachmentListDisplayItem, attachment: AttachmentListDisplayItem) {
        val path = attachment.mediaPath
        if (path == null) {
            errorLog("replaceAttachmentFile: Attachment file path is null")
            return
        }
        val fileExtension = attachment.attachmentExtension
        if (fileExtension == null) {
            errorLog("replaceAttachmentFile: Attachment file extension is null")
            return
        }
        // Stays null unless an attribute matches the old attachment; it is then passed on as the
        // column name.
        var attributeFieldName: String? = null
        // Attachments of these classifications are updated in place and resynced instead of being replaced.
        val cwClassificationList = setOf(
            CityworksClassifications.FORMS
        )
        // Type id leads to the type cache, then to the classification id, the classification cache
        // and the current classification; a miss at any step yields null.
        val itemClassification = (domainItemData?.domainitemtype_id?.let {
            configCache.getDomainItemTypeCache()
                .get(it)?.domain_item_classification_id?.let { classId ->
                    configCache.getDomainItemClassificationCache().get(classId)
                }
        })?.getCityworksCurrentClassification()

        // True only when the resolved classification is FORMS.
        val newAttachmentType = cwClassificationList.contains(itemClassification)

        // The repository is marked before attribute fields are touched and before the update or
        // add.
        if (newAttachmentType) {
            attachmentRepositoryInterface.markFileForResync(attachment.fileGlobalId)
        } else {
            attachmentRepositoryInterface.markAsDeletedAttachment(
                domainItemData?.internalid, oldAttachment.attachmentId
            )
        }
        // The column name is recorded for any matching attribute, but only file or folder fields
        // are cleared and detached.
        oldAttachment.attributeDefinitionId?.let { id ->
            _domainItemUiState.value.attributes.domainItemAttributes?.values?.find { attr ->
                attr.attributeDefinitionId == id
            }?.let { attr ->
                attributeFieldName = attr.columnName
                if (attr.fieldType == FieldType.FieldTypeFile || attr.fieldType == FieldType.FieldTypeFolder) {
                    updateField(attr.columnName, null)
                    removeAttachment(id)
                }
            }
        }
        // The in-place update keeps the old record's ids, server id and file global id. It takes
        // the new file's path, name, extension and description.
        if (newAttachmentType) {
            updateAttachment(
                oldAttachment.attachmentId,
                oldAttachment.relatedInternalId,
                path,
                attachment.attachmentNameWithoutExtension,
                fileExtension,
                oldAttachment.attributeDefinitionId,
                oldAttachment.serverId,
                oldAttachment.fileGlobalId,
                attachment.attachmentDescription,
                attributeFieldName,
            )
        } else {
            // The added record takes its related id and attribute definition from the new
            // attachment and has no file id.
            addNewAttachment(
                attachment.relatedInternalId,
                path,
                attachment.attachmentNameWithoutExtension,
                fileExtension,
                attachment.attributeDefinitionId,
                fileId = null,
                description = attachment.attachmentDescription,
                columnName = attributeFieldName
            )
        }
    }

    fun addGISFeatureAttachment(fileName: String, fullPath: String) {
        // Runs as a coroutine, so the caller returns before the entry is added.
        viewModelScope.launch {
            // relateditemid1 has the form "<mapservice>/<objectId>"
            val relatedItemId1 = domainItemData?.relateditemid1 ?: return@launch
            // For example "water/42" gives mapService "water" and objectId "42". Any further
            // segments are ignored, and an id without "/" adds nothing.
            val split = relatedItemId1.split("/").takeIf { it.size >= 2 } ?: return@launch
            val mapService = split[0]
            val objectId = split[1]
            val fileStorage = fileDependenciesHelper.getFileStorage()
            // Despite its name, this holds the content type read from the file at fullPath.
            val extension =
                fileStorage.getContentTypeForAttachment(fullPath)
            val fileSize =
                fileStorage.getFileSize(fullPath)
            mapRepository.addFeatureAttachmentEntry(
                featureAttachmentId = "-1",
                objectId = objectId,
                mapservice = mapService,
                name = fileName,
                contentType = extension,
                attachmentSize = fileSize,
                mediaPath = fullPath
            )
        }
    }
}
