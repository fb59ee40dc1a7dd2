/*
 * Holds the state for a domain item screen and turns user actions into state changes and
 * background work. Two state flows carry the screen state and the open bottom sheet, and a cached
 * domain item record supplies stored values. When an edited field is one of the header attributes,
 * the header is rebuilt from the UI state merged over that record. Attachment events are tracked,
 * then either open a sheet or dialog at once or start coroutines in viewModelScope that do file or
 * data work.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileStorage
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.workflow.DomainItemType

/**
 * The header attribute list is the set of column names whose edits trigger a header rebuild in
 * updateHeader.
 */
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,

    private val dialogDelegate: DomainItemDialogDelegate,

    private val fileDependenciesHelper: FileDependenciesHelperInterface,

    private val _domainItemHeaderAttributes: List<String>,

    ) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Single source of UI state; changes go through update so concurrent writers do not lose each
     * other's fields.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    /**
     * Null means no sheet is shown; attachment rename and description events replace it with the
     * matching sheet.
     */
    private val _domainItemSheetContent = MutableStateFlow<DomainItemSheetContent?>(null)

    /**
     * Stays null until a record is loaded, and updateHeader then returns without touching the
     * header.
     */
    private var domainItemData: DomainItemData? = null

    // Rebuilds the details header when one of the header attributes has changed.
    private suspend fun updateHeader(
        updatedField: String,
    ) {
        // Edits to non-header fields return here, so only header columns pay for the rebuild.
        if (!_domainItemHeaderAttributes.contains(updatedField)) return

        // Builds header values from the current UI state rather than the stored record, so unsaved
        // edits show; entries with no definition id or no cached definition are skipped.
        val headerAttributesData = buildMap<String, CustomFieldData> {
            _domainItemUiState.value.attributes.domainItemAttributes?.filter {
                _domainItemHeaderAttributes.contains(it.value.columnName)
            }?.forEach { (columnName, attributeUiState) ->
                val attributeDefinitionId = attributeUiState.attributeDefinitionId ?: return@forEach

                val attributeDefinition: AttributeDefinitionData =
                    configCache.attributeDefinitionDataByIdCache[attributeDefinitionId]
                        ?: return@forEach

                this[columnName] = CustomFieldData(attributeDefinition, attributeUiState.value)
            }
        }

        // A mutable copy keeps the stored record unchanged; null when no record is loaded, making
        // the puts below no-ops.
        val updatedValuesJsonMap = domainItemData?.values_json?.valuesMap?.toMutableMap()

        _domainItemHeaderAttributes.forEach { columnName ->
            val customFieldData = headerAttributesData[columnName]
            // A header column missing from the UI map yields a null string, which is encoded as a
            // JSON null.
            val databaseString = customFieldData?.attributeDefinition?.baseAbstractType
                ?.toDatabaseString(customFieldData)

            updatedValuesJsonMap?.put(
                key = customFieldData?.columnName,
                value = Json.encodeToJsonElement(databaseString),
            )
        }

        // The updated record is used only to build the header and is not written back to
        // domainItemData.
        val updatedDomainItemData =
            domainItemData
                ?.copy(values_json = ValuesJson(valuesMap = updatedValuesJsonMap))
                ?: return

        // The header stays as it was if the item's type is not in the config cache.
        configCache.domainItemTypeCache[updatedDomainItemData.domainitemtype_id]?.let {
            val detailsHeader = getDetailsHeaderData(
                domainItem = updatedDomainItemData,
                domainItemType = it,
                type = featureType,
            )
            _domainItemUiState.update { state ->
                state.copy(detailsHeader = detailsHeader)
            }
        }
    }

    /**
     * Every event is tracked first, then routed; columnName is used only for the rename sheet and
     * domainItemTypeId only when viewing.
     */
    private fun handleAttachmentEvents(
        columnName: String,
        attachmentEvent: TypeViewAttachmentsUIEvent,
        domainItemTypeId: String,
        onNavigateForResult: (suspend (String) -> Any?)? = null,
    ) {
        trackAnalyticAttachmentUIEvent(attachmentEvent)

        when (attachmentEvent) {
            is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> viewModelScope.launch {
                addAttachment(attachmentEvent)
            }

            is TypeViewAttachmentsUIEvent.ViewAttachmentEvent -> viewModelScope.launch {
                viewAttachment(attachmentEvent, domainItemTypeId)
            }

            is TypeViewAttachmentsUIEvent.DeleteAttachmentEvent -> {
                // Deletion only asks for confirmation here; nothing is removed by this path.
                dialogDelegate.showAttachmentDeleteConfirmationDialog(attachmentEvent.displayItem)
            }

            is TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent -> {
                // Without a navigation callback the markup event is dropped.
                onNavigateForResult
                    ?.let { markupFileAttachment(attachmentEvent.displayItem, it) }
                    ?: return
            }

            is TypeViewAttachmentsUIEvent.RenameOrNotesEvent -> {
                _domainItemSheetContent.value = DomainItemSheetContent.RenameAttachment(
                    columnName = columnName,
                    renameAttachmentDisplay = attachmentEvent.displayItem,
                )
            }

            is TypeViewAttachmentsUIEvent.UpdateNameEvent -> {
                renameFileAttachment(
                    displayItem = attachmentEvent.displayItem,
                    newName = attachmentEvent.newName,
                )
            }

            is TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent -> {
                _domainItemSheetContent.value = DomainItemSheetContent.ChangeDescriptionAttachment(
                    editAttachmentDescriptionDisplay = attachmentEvent.displayItem,
                )
            }

            is TypeViewAttachmentsUIEvent.UpdateDescriptionEvent -> {
                updateDescription(
                    displayItem = attachmentEvent.displayItem,
                    newDescription = attachmentEvent.newDescription,
                )
            }
        }
    }

    private fun markupFileAttachment(
        displayItem: AttachmentListDisplayItem,
        onNavigateForResult: suspend (String) -> Any?,
    ) {
        viewModelScope.launch {
            markupFile(
                displayItem = displayItem,
                onNavigateForResult = onNavigateForResult,
            )
        }
    }

    private fun renameFileAttachment(
        displayItem: AttachmentListDisplayItem,
        newName: String,
    ) {
        // A missing path or extension logs an error and abandons the rename before any file is
        // touched.
        val attachmentFilePath =
            displayItem.mediaPath ?: let {
                errorLog("renameFileAttachment: Attachment file path is null")
                return
            }
        val fileExtension =
            displayItem.attachmentExtension ?: let {
                errorLog("renameFileAttachment: Attachment file extension is null")
                return
            }

        // For example, newName "report" and extension "pdf" give "report.pdf", placed in the files
        // directory whatever folder the old file was in.
        val newFileName = "$newName.$fileExtension"
        val fileStorage: FileStorage = fileDependenciesHelper.fileStorage
        val newAttachmentFilePath =
            "${fileStorage.getFilesDir()}$FILE_PATH_SEPARATOR$newFileName"

        viewModelScope.launch {
            // Awaiting the rename ensures the file has moved before the display item is swapped to
            // the new path.
            viewModelScope.async {
                fileStorage.renameOnStorage(
                    oldPathString = attachmentFilePath,
                    newPathString = newAttachmentFilePath,
                )
            }.await()

            val attachmentRenamed =
                displayItem.copy(
                    mediaPath = newAttachmentFilePath,
                    fileName = newFileName,
                )

            // The original item is passed so the list entry with the old path and name can be
            // replaced by the renamed copy.
            replaceAttachmentFile(
                displayItem,
                attachmentRenamed,
            )
        }
    }

    private fun updateDescription(
        displayItem: AttachmentListDisplayItem,
        newDescription: String,
    ) {
        // The description is saved in a coroutine, so the call returns before the save finishes.
        viewModelScope.launch {
            saveDescription(
                displayItem = displayItem,
                newDescription = newDescription,
            )
        }
    }
}
