/*
 * Holds one domain item and its UI state, and changes its attachments. replaceAttachmentFile looks
 * up the item's classification through two config caches. For FORMS it marks the file for resync
 * and rewrites the existing attachment record. Otherwise it marks the old record deleted and adds
 * a new one. In both paths it first clears any file or folder field that pointed at the old
 * attachment. addGISFeatureAttachment reads the file's content type and size and passes them, with
 * the layer and feature id taken from the item's related id, to the map repository.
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
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * When this is null, the classification lookup yields null, so replaceAttachmentFile takes the
     * delete-and-add path, and addGISFeatureAttachment adds nothing.
     */
    var domainItemData: DomainItemData? = null

    /**
     * replaceAttachmentFile searches the attributes map in this state for the field tied to an
     * attachment.
     */
    private val _domainItemUiState: MutableStateFlow<DomainItemUiState> =
        MutableStateFlow(DomainItemUiState())

    /**
     * Both mediaPath and attachmentExtension of the updated item must be non-null. If either is
     * missing, the method logs and returns before any repository or field change.
     */
    private suspend fun replaceAttachmentFile(
        attachmentData: AttachmentListDisplayItem,
        updatedAttachmentData: AttachmentListDisplayItem
    ) {
        val mediaPath = updatedAttachmentData.mediaPath
            ?: run {
                errorLog("replaceAttachmentFile: Attachment file path is null")
                return
            }

        val extension = updatedAttachmentData.attachmentExtension
            ?: run {
                errorLog("replaceAttachmentFile: Attachment file extension is null")
                return
            }
        // FORMS is the only classification that keeps the existing record and resyncs its file.
        val resyncClass: Set<CityworksClassifications> = setOf(
            CityworksClassifications.FORMS
        )
        // Follows domainitemtype_id, then the type cache, then domain_item_classification_id, then
        // the classification cache. Any null step makes the result null, which is not in
        // resyncClass.
        val classification =
            domainItemData?.domainitemtype_id?.let { itemTypeId ->
                (configCache.domainItemTypeCache.get(itemTypeId))?.let { itemType ->
                    itemType.domain_item_classification_id?.let { classificationId ->
                        (configCache.domainItemClassificationCache.get(classificationId))?.let {
                            getCityworksCurrentClassification(it)
                        }
                    }
                }
            }

        // For a FORMS item, the updated item's fileGlobalId is marked for resync and the old
        // record is not deleted.
        if (resyncClass.contains(classification)) {
            attachmentRepositoryInterface.markFileForResync(
                updatedAttachmentData.fileGlobalId
            )
        } else {
            // Delete existing attachment record of old file
            attachmentRepositoryInterface.markAsDeletedAttachment(
                domainItemData?.internalid,
                attachmentData.attachmentId
            )
        }

        // Mark old field as no file reference
        var fieldColumnName: String? = null
        // If the old attachment has no attributeDefinitionId, fieldColumnName stays null. The
        // column name is kept for any matching field, but the field is cleared only for the file
        // or folder types.
        attachmentData.attributeDefinitionId?.let { id ->
            _domainItemUiState.value.attributes.domainItemAttributes?.values?.find {
                it.attributeDefinitionId == id
            }?.also {
                fieldColumnName = it.columnName
                if (it.fieldType == FieldType.FieldTypeFile ||
                    it.fieldType == FieldType.FieldTypeFolder
                ) {
                    updateField(it.columnName, null)
                    removeAttachment(id)
                }
            }
        }

        // The classification is computed once, so this branch always matches the choice made
        // above.
        if (resyncClass.contains(classification)) {
            // Identity fields come from the old record and content fields from the updated one, so
            // the same attachment id, server id and global file id are kept.
            updateAttachment(
                attachmentData.attachmentId,
                attachmentData.relatedInternalId,
                mediaPath,
                updatedAttachmentData.attachmentNameWithoutExtension,
                extension,
                attachmentData.attributeDefinitionId,
                attachmentData.serverId,
                attachmentData.fileGlobalId,
                updatedAttachmentData.attachmentDescription,
                fieldColumnName
            )
        } else {
            // The new record takes its related id and attribute definition id from the updated
            // item and has no file id.
            addNewAttachment(
                internalId = updatedAttachmentData.relatedInternalId,
                filePath = mediaPath,
                fileName =
                    updatedAttachmentData.attachmentNameWithoutExtension,
                extension = extension,
                attributeDefinitionId = updatedAttachmentData.attributeDefinitionId,
                fileId = null,
                description = updatedAttachmentData.attachmentDescription,
                columnName = fieldColumnName
            )
        }
    }

    /**
     * Returns at once and does the work in viewModelScope. Missing data ends the coroutine
     * silently.
     */
    fun addGISFeatureAttachment(fileName: String, fullPath: String) {
        viewModelScope.launch {
            val data = domainItemData ?: return@launch
            // A related id without "/" returns with no attachment added. Any parts after the
            // second are ignored.
            val relatedId = data.relateditemid1 ?: return@launch
            // The related item id holds the layer and the feature id separated by "/"
            val (layername, featureId) = relatedId.split("/").takeIf { it.size >= 2 } ?: return@launch

            // Content type and size are read from fullPath when the coroutine runs.
            val fileStorage = fileDependenciesHelper.fileStorage
            val contentType = fileStorage.getContentTypeForAttachment(fullPath)
            val fileSize = fileStorage.getFileSize(fullPath)

            "Check layername 1 $layername".info()

            // For example, relateditemid1 "Parcels/42" sends layer "Parcels" and feature id "42".
            mapRepository.addFeatureAttachmentEntry(
                "-1",
                featureId,
                layername,
                fileName,
                contentType,
                fileSize,
                fullPath
            )

        }
    }
}
