/*
 * Backs a domain item screen: it holds the screen's UI state and the optional bottom sheet as
 * state flows, rebuilds the details header when a header attribute changes, and handles attachment
 * UI events. The header rebuild merges the current attribute values into a copy of the stored
 * values map, so the loaded record stays unchanged. Attachment events are first sent to analytics
 * and then dispatched. They show a dialog through the delegate, open a sheet, or launch coroutines
 * that call the attachment helpers with this view model. Renames are checked and moved into the
 * files directory before the list entry is replaced.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileStorage
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * The header attribute list names the value columns that make up the details header, and
 * updateHeader ignores changes to any other column.
 */
@StabilityInferred(parameters = 0)
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val analytics: AnalyticsInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    internal val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val _domainItemHeaderAttributes: List<String>,
    ) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Null means no sheet is shown; the rename and change-description events set a sheet that says
     * which attachment it edits.
     */
    private val _domainItemSheetContent: MutableStateFlow<DomainItemSheetContent?> =
        MutableStateFlow(null)

    /**
     * updateHeader reads the stored values map from this record and dereferences it with !!, so it
     * must be set before a header attribute changes.
     */
    private var domainItemData: DomainItemData? = null
    internal val _domainItemUiState: MutableStateFlow<DomainItemUiState> =
        MutableStateFlow(DomainItemUiState.initialState())

    // Rebuilds the details header when one of the header attributes has changed.
    private suspend fun updateHeader(updatedField: String) {
        // For example, with header attributes ["title", "status"], a change to "notes" returns
        // here and leaves the header as it is.
        if (!_domainItemHeaderAttributes.contains(updatedField)) return

        val newAttributesMap = mutableMapOf<String, CustomFieldData?>()
        // Only header columns are rebuilt. A null attribute map becomes an empty map, so no header
        // column is rewritten below.
        val filteredAttributesMap: MutableMap<String, AttributeUiState> =
            _domainItemUiState.value.attributes.domainItemAttributes?.filter { entry ->
                _domainItemHeaderAttributes.contains(entry.value.columnName)
            }?.toMutableMap() ?: mutableMapOf()

        // An entry is dropped if it has no definition id or its definition is not in the config
        // cache, so its column keeps the stored value below.
        filteredAttributesMap.forEach { entry ->
            entry.value.attributeDefinitionId?.let { attrDefId ->
                configCache.attributeDefinitionDataByIdCache.get(attrDefId)?.let { attrDef ->
                    val customFieldData = CustomFieldData(
                        attributeDefinition = attrDef,
                        value = entry.value.value
                    )
                    newAttributesMap[entry.key] = customFieldData
                }
            }
        }

        // toMutableMap works on a copy, so the loaded record's map is never changed. If the record
        // or its map is null, this is null and the puts below do nothing.
        val dbValuesMap = domainItemData?.values_json?.valuesMap?.toMutableMap()
        _domainItemHeaderAttributes.forEach { columnName ->
            // A header column with no rebuilt entry keeps its stored value.
            val customFieldData = newAttributesMap[columnName] ?: return@forEach
            // The base type converts the value to its database string form. An attribute with no
            // definition gives null here.
            val fieldValue = customFieldData.attributeDefinition?.baseAbstractType?.toDatabaseString(customFieldData)
            // The nullable serializer writes a null fieldValue as a JSON null, so the column is
            // cleared and not skipped.
            dbValuesMap?.put(
                columnName,
                Json.encodeToJsonElement(String.serializer().nullable, fieldValue)
            )
        }

        // This requires a loaded record whose type is in the cache; otherwise !! throws a
        // NullPointerException.
        val domainItemType =
            configCache.domainItemTypeCache.get(domainItemData!!.domainitemtype_id)!!
        // The header is built from a copy that carries the merged values, which shows unsaved
        // edits without touching domainItemData.
        val updatedHeader = getDetailsHeaderData(
            domainItemData!!.copy(values_json = ValuesJson(valuesMap = dbValuesMap)),
            domainItemType,
            featureType,
        )
        // Only detailsHeader is replaced, and every other UI state field keeps its current value.
        _domainItemUiState.update {
            it.copy(
                detailsHeader = updatedHeader,
            )
        }
    }

    private fun handleAttachmentEvents(
        newValue: TypeViewAttachmentsUIEvent,
        domainItemTypeId: String,
        onNavigateForResult: (suspend (String) -> Any?)? = null
    ) {
        // Every event is tracked, including a markup event that is then dropped because it has no
        // navigation callback.
        trackAnalyticAttachmentUIEvent(
            newValue,
            analytics,
        )
        when (newValue) {
            is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
                viewModelScope.launch {
                    addAttachment(newValue, this@DomainItemViewModel)
                }
            }
            is TypeViewAttachmentsUIEvent.ViewAttachmentEvent -> {
                viewModelScope.launch {
                    viewAttachment(newValue, this@DomainItemViewModel, domainItemTypeId)
                }
            }
            is TypeViewAttachmentsUIEvent.DeleteAttachmentEvent -> {
                // Nothing is deleted here; the delegate only shows the confirmation dialog for
                // this item.
                dialogDelegate.showAttachmentDeleteConfirmationDialog(newValue.displayItem)
            }
            is TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent -> {
                // Markup needs a way to navigate and wait for a result; without the callback the
                // event does nothing more.
                if (onNavigateForResult != null) {
                    markupFileAttachment(newValue.displayItem, onNavigateForResult)
                }
            }

            is TypeViewAttachmentsUIEvent.RenameOrNotesEvent -> {
                // This only opens the rename sheet; the new name arrives later as an
                // UpdateNameEvent.
                _domainItemSheetContent.value =
                    DomainItemSheetContent.RenameAttachment(newValue.displayItem)
            }

            is TypeViewAttachmentsUIEvent.UpdateNameEvent -> {
                renameFileAttachment(newValue.displayItem, newValue.newName)
            }

            is TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent -> {
                _domainItemSheetContent.value =
                    DomainItemSheetContent.ChangeDescriptionAttachment(newValue.displayItem)
            }

            is TypeViewAttachmentsUIEvent.UpdateDescriptionEvent -> {
                updateDescription(newValue.displayItem, newValue.newDescription)
            }
        }
    }

    private fun markupFileAttachment(
        displayItem: AttachmentListDisplayItem,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // The suspending markup helper can wait for the navigation result inside this coroutine
        // without blocking the caller.
        viewModelScope.launch {
            markupAttachment(
                displayItem,
                onNavigateForResult,
                this@DomainItemViewModel,
            )
        }
    }

    /**
     * Renames an attachment file.
     *
     * @param displayItem The attachment object that is currently being renamed.
     * @param newName The attachment file will be renamed as the new file name string.
     */
    private fun renameFileAttachment(
        displayItem: AttachmentListDisplayItem,
        newName: String,
    ) {
        // Each missing piece logs an error and returns before any file or list change is made.
        val filePath = displayItem.mediaPath ?: return run {
            errorLog("renameFileAttachment: Attachment file path is null")
        }

        val fileExtension = displayItem.attachmentExtension ?: return run {
            errorLog("renameFileAttachment: Attachment file extension is null")
        }

        // The stored extension is always appended again, so a rename cannot change it: "report"
        // with extension "pdf" becomes "report.pdf".
        val updatedFileName = newName.plus(".$fileExtension")
        // This rejects names that could point outside the files directory; for example "../x"
        // becomes "../x.pdf", which contains '/' and is refused.
        if (!isPlainFileName(updatedFileName)) return run {
            errorLog("renameFileAttachment: Attachment file name is not a plain file name")
        }
        val fileStorage = fileDependenciesHelper.fileStorage
        // The renamed file always goes straight into the files directory, whatever folder the old
        // path was in.
        val updatedFilePath =
            fileStorage.getFilesDir() + FILE_PATH_SEPARATOR + updatedFileName
        viewModelScope.launch {
            // Awaiting the rename means the list entry is replaced only after the file has moved.
            // If the rename throws, await rethrows it and the replacement is skipped.
            val jobDeferred = viewModelScope.async {
                renameAttachmentFile(fileStorage, filePath, updatedFilePath)
            }
            jobDeferred.await()
            val updatedDisplayItem = displayItem.copy(
                mediaPath = updatedFilePath,
                name = updatedFileName
            )
            replaceAttachmentFile(displayItem, updatedDisplayItem)
        }
    }

    /**
     * A name is accepted only if it is non-empty, holds no path separators and is not "." or "..".
     */
    private fun isPlainFileName(name: String): Boolean =
        name.isNotEmpty() &&
            !name.contains(FILE_PATH_SEPARATOR) &&
            !name.contains('/') &&
            !name.contains('\\') &&
            name != "." &&
            name != ".."

    private fun updateDescription(
        displayItem: AttachmentListDisplayItem,
        newDescription: String
    ) {
        // The description helper runs in viewModelScope with this view model; no file on disk is
        // changed here.
        viewModelScope.launch {
            updateAttachmentDescription(displayItem, newDescription, this@DomainItemViewModel)
        }
    }

}
