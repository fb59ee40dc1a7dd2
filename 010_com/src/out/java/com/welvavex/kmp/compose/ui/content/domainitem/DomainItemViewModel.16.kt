/*
 * Holds the state of a domain item detail screen in two state flows, one for the bottom sheet and
 * one for the UI state, and keeps the loaded item data privately. The header refresh reads
 * attribute values from the UI state and looks up their definitions in the config cache. It writes
 * them into a copy of the item's values map and rebuilds the details header from that copy.
 * Attachment events are logged to analytics, then either launch a coroutine, open a sheet or
 * dialog, or copy a file and navigate to the markup editor while awaiting its result.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    internal val analytics: AnalyticsInterface,
    private val fileDependenciesHelper: FileDependenciesHelperInterface
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Delete events go through this delegate, so an attachment is only removed after the user
     * confirms in its dialog.
     */
    private val dialogDelegate = DomainItemDialogDelegate()

    /**
     * A rename or description event stores the attachment here so the screen can open the matching
     * sheet.
     */
    internal val _domainItemSheetContent = MutableStateFlow<DomainItemSheetContent?>(null)

    private var domainItemData: DomainItemData? = null

    // Column names of the attributes shown in the details header
    private val _domainItemHeaderAttributes: List<String> = mutableListOf()

    internal val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    // Rebuilds the details header when one of the header attributes has changed
    suspend fun updateHeader(updatedField: String) {
        // Edits to fields that are not in the header skip the rebuild entirely.
        if (!_domainItemHeaderAttributes.contains(updatedField)) return

        val attributesCustomFieldMap = mutableMapOf<String, CustomFieldData>()
        // The attribute map's key is used as the column name in the result, while the filter
        // checks the attribute's own columnName. Attributes with no definition id, or whose
        // definition is missing from the cache, are left out of the map.
        _domainItemUiState.value.attributes.domainItemAttributes
            ?.filter { _domainItemHeaderAttributes.contains(it.value.columnName) }
            ?.forEach { (columnName, attributeUiState) ->
                attributeUiState.attributeDefinitionId?.let { attributeDefinitionId ->
                    configCache.attributeDefinitionDataByIdCache.get(attributeDefinitionId)?.let { attributeDefinition ->
                        attributesCustomFieldMap[columnName] = CustomFieldData(attributeDefinition, attributeUiState.value)
                    }
                }
            }

        // The values map is copied so the stored item data stays unchanged. If values_json or its
        // map is null, this is null and the puts below do nothing.
        val valueJsonMap = domainItemData?.values_json?.valuesMap?.toMutableMap()
        _domainItemHeaderAttributes.forEach {
            val customFieldData = attributesCustomFieldMap[it]
            // The attribute definition's base type turns the value into its database string form,
            // which is then stored as a JSON element.
            val value = customFieldData?.attributeDefinition?.baseAbstractType?.toDatabaseString(customFieldData)
            valueJsonMap?.put(customFieldData?.columnName, Json.encodeToJsonElement(value))
        }

        // Both the item data and its cached type must be present, or the non-null assertions below
        // throw.
        val domainItemType = configCache.domainItemTypeCache.get(domainItemData!!.domainitemtype_id)
        val type = featureType
        // The header is built from a copy that holds the edited values, and domainItemData itself
        // is not replaced.
        val data = domainItemData!!.copy(values_json = ValuesJson(valueJsonMap))
        val updatedHeader = getDetailsHeaderData(data, domainItemType!!, type)
        // Only detailsHeader changes, and every other field of the UI state is kept.
        _domainItemUiState.update { it.copy(detailsHeader = updatedHeader) }
    }

    fun handleAttachmentEvents(
        newValue: TypeViewAttachmentsUIEvent,
        domainItemTypeId: String,
        onNavigateForResult: (suspend (String) -> Any)? = null
    ) {
        // Every event is logged before it is routed, including the ones that end up doing nothing.
        trackAnalyticAttachmentUIEvent(newValue, analytics)
        when (newValue) {
            is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
                // Adding and viewing run as coroutines in viewModelScope, so this method returns
                // at once.
                viewModelScope.launch {
                    handleAddAttachment(newValue, this@DomainItemViewModel)
                }
            }
            is TypeViewAttachmentsUIEvent.ViewAttachmentEvent -> {
                viewModelScope.launch {
                    handleViewAttachment(
                        attachmentUIEvent = newValue,
                        domainItemViewModel = this@DomainItemViewModel,
                        domainItemTypeId = domainItemTypeId
                    )
                }
            }
            is TypeViewAttachmentsUIEvent.DeleteAttachmentEvent -> {
                dialogDelegate.showAttachmentDeleteConfirmationDialog(newValue.displayItem)
            }
            is TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent -> {
                // With no navigation callback, the markup event is dropped without any log.
                markupFileAttachment(
                    displayItem = newValue.displayItem,
                    onNavigateForResult = onNavigateForResult ?: return
                )
            }
            is TypeViewAttachmentsUIEvent.RenameOrNotesEvent -> {
                _domainItemSheetContent.value = DomainItemSheetContent.RenameAttachment(newValue.displayItem)
            }
            is TypeViewAttachmentsUIEvent.UpdateNameEvent -> {
                renameFileAttachment(newValue.displayItem, newValue.newName)
            }
            is TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent -> {
                _domainItemSheetContent.value = DomainItemSheetContent.ChangeDescriptionAttachment(newValue.displayItem)
            }
            is TypeViewAttachmentsUIEvent.UpdateDescriptionEvent -> {
                updateDescription(newValue.displayItem, newValue.newDescription)
            }
        }
    }

    private fun markupFileAttachment(
        displayItem: AttachmentListDisplayItem,
        onNavigateForResult: suspend (String) -> Any
    ) {
        // A missing path or extension is logged and stops the method before any file work starts.
        val attachmentFilePath = displayItem.mediaPath ?: run {
            errorLog("markupFileAttachment: Attachment file path is null")
            return
        }
        val attachmentExtension = displayItem.attachmentExtension ?: run {
            errorLog("markupFileAttachment: Attachment file extension is null")
            return
        }
        // For example, a name of "photo" and an extension of "jpg" give "photo_markup.jpg", stored
        // under the file storage's files directory.
        val newMarkupFileNameWithExtension = "${displayItem.attachmentNameWithoutExtension}_markup.${attachmentExtension}"
        val fileStorage = fileDependenciesHelper.getFileStorage()
        val newMarkupFileAbsolutePath = "${fileStorage.getFilesDir()}$FILE_PATH_SEPARATOR$newMarkupFileNameWithExtension"
        viewModelScope.launch {
            // The markup editor works on a copy of the attachment file
            val copyFileJob = viewModelScope.async {
                copyMarkupFile(fileStorage, attachmentFilePath, newMarkupFileAbsolutePath)
            }
            // Awaiting the copy ensures the editor only opens once the copy exists on disk.
            copyFileJob.await()
            var editAttachmentImagePath = "/alt-image-markup"
            // The editor route takes the copy's path, the display name and the folder id as query
            // parameters.
            editAttachmentImagePath = addQueryParamToRoutePath(editAttachmentImagePath, "IMAGE_FILE_PATH", newMarkupFileAbsolutePath)
            editAttachmentImagePath = addQueryParamToRoutePath(editAttachmentImagePath, "IMAGE_FILE_NAME", displayItem.attachmentNameWithoutExtension)
            editAttachmentImagePath = addQueryParamToRoutePath(editAttachmentImagePath, "IMAGE_DOCUMENT_FOLDER_ID", displayItem.folderId.toString())
            // This suspends until the editor returns a result. Only a String result counts as a
            // saved edit, and any other value leaves the attachment as it was.
            val localEditedMediaPath = onNavigateForResult(editAttachmentImagePath)
            if (localEditedMediaPath is String) {
                // The replacement points at the copied file path rather than at the path the
                // editor returned.
                val newAttachment = displayItem.copy(
                    mediaPath = newMarkupFileAbsolutePath,
                    attachmentName = newMarkupFileNameWithExtension
                )
                replaceAttachmentFile(displayItem, newAttachment)
            }
        }
    }

}
