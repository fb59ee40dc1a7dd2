/*
 * Keeps the state of the item editing screen in a single MutableStateFlow and rebuilds parts of it
 * when a field changes. updateField routes attachment events to their own handler. For any other
 * change it writes the new value into the attribute map returned by applyFilter. It then
 * recomputes which custom field pages are shown, refreshes the header and, if asked, enables
 * saving. Attribute-change scripts run separately on the IO dispatcher in viewModelScope, and the
 * caller may wait for them or not.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemUtil
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.info
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

// Excerpt: this file shows part of DomainItemViewModel. This part covers updating a field
// and its attributes, rebuilding the display group list, running attribute-change scripts,
// and replacing the UI state.
// Members used here but declared elsewhere in the class:
//   val scriptHelper: ScriptHelperInterface
//   private suspend fun updateHeader(updatedField: String)
//   private fun handleAttachmentEvents(columnName: String, attachmentEvent: TypeViewAttachmentsUIEvent, domainItemTypeId: String, onNavigateForResult: (suspend (String) -> Any?)?)
//   internal fun removeAttachment(attributeDefinitionId: String)
//   fun enableSaveButton(isEnabled: Boolean)
class DomainItemViewModel(
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Set to true only when updateField is called with shouldEnableSaveButton; nothing here resets
     * it.
     */
    private var modifiedSinceLastSaved = false

    /**
     * Its workorderStatus is kept in step with the work order status field during updateField.
     */
    private var domainItemData: DomainItemData? = null

    private val scriptProvider = DomainItemViewModelScriptProvider()

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    /**
     * Replaces the whole state, so any change made since newState was built is lost.
     */
    internal fun updateDomainItemUiStateAttributes(newState: DomainItemUiState) {
        _domainItemUiState.update {
            newState
        }
    }

    /**
     * A page is shown if at least one of its field ids maps to a visible attribute; ids missing
     * from the map count as hidden. For example, a page with fields a and b, where only b is
     * visible, is shown. If the state has no pages, both lists become empty rather than null.
     */
    private fun updateDisplayGroupList(filteredDomainAttributes: Map<String, AttributeUiState>) {
        val customFieldPages = mutableListOf<CustomFieldPage>()
        _domainItemUiState.value.attributes.customFieldPages?.forEach {
            var isVisible = false
            for (fieldId in it.fields) {
                if (filteredDomainAttributes[fieldId]?.visible == true) {
                    isVisible = true
                    break
                }
            }
            customFieldPages.add(it.copy(show = isVisible))
        }

        // Only pages that are shown become display groups; the full page list is kept in the state.
        val displayItemList =
            customFieldPages.filter {
                it.show
            }.map { DisplayGroupsDisplayItem(displayName = it.name, isSelected = (_domainItemUiState.value.attributes.displayGroupList?.find { it.isSelected }?.id == it.id), id = it.id, displayAsTab = it.displayAsTab) }
        _domainItemUiState.update {
            it.copy(
                attributes =
                    _domainItemUiState.value.attributes.copy(
                        customFieldPages = customFieldPages, displayGroupList = displayItemList
                    )
            )
        }
    }

    suspend fun updateField(
        name: String,
        newValue: Any?,
        attachmentSyncStatus: AttachmentSyncStatus? = null,
        shouldEnableSaveButton: Boolean = true,
        onNavigateForResult:(suspend (id: String) -> Any?)? = null,
    ) {
        info("name: $name newValue: $newValue")

        // Attachment events skip filtering, the modified flag and the save button entirely.
        if (newValue is TypeViewAttachmentsUIEvent) {
            handleAttachmentEvents(
                name,
                newValue,
                _domainItemUiState.value.domainItemTypeId,
                onNavigateForResult = onNavigateForResult)
            return
        }

        val filteredDomainAttributes =
            applyFilter(_domainItemUiState.value, newValue, name)

        _domainItemUiState.update {
            info("Updating domainItemUiState...")

            // Only a key already in the filtered map is updated. An unknown name still marks the
            // state as modified.
            val attributesUiStates = filteredDomainAttributes.toMutableMap().also { map ->
                info("Inside apply... ${map.containsKey(name)}")
                map[name]?.let { attributeUiState ->
                    map[name] = attributeUiState.copy(
                        value = newValue,
                        errorMessage = null,
                        attachmentSyncStatus = attachmentSyncStatus,
                    )

                    if (name == DomainItemUtil.Property.workOrderStatus.columnName()) {
                        // When newValue is null, the string "-1" is stored.
                        domainItemData = domainItemData?.copy(
                            workorderStatus = newValue?.toString() ?: "-1"
                        )
                    }

                }

                // This is the interception of Work Order File Attachments field.
                map[name]?.let { item ->
                    if (item.fieldType == FieldType.FieldTypeFile && newValue == null) {
                        item.attributeDefinitionId?.let { id ->
                            removeAttachment(id)
                        }
                    }
                }
                // End of interception.
            }

            // Stamps the edit time in epoch milliseconds, so later readers can compare edits.
            it.copy(
                attributes = it.attributes.copy(attributesUiStates = attributesUiStates.toMap()),
                modifiedTime = Clock.System.now().toEpochMilliseconds(),
                modified = true
            )
        }
        // Page visibility is taken from the filtered map, not from the map holding the new value.
        // This call copies the current attributes, so it keeps the values written just above.
        updateDisplayGroupList(filteredDomainAttributes)
        updateHeader(name)

        // When false, the state is still flagged as modified, but the save button and
        // modifiedSinceLastSaved are left unchanged.
        if (shouldEnableSaveButton) {
            enableSaveButton(true)
            modifiedSinceLastSaved = true
        }
    }

    /**
     * With isBlocking, this suspends until the script run and its callbacks finish; otherwise it
     * returns as soon as the job is started.
     */
    suspend fun runOnAttributeChangedScripts(
        columnName: String?,
        isBlocking: Boolean = false,
        onResult: (suspend (result: ScriptResult?) -> Unit)? = null,
        onSave: Boolean = false,
    ) {
        viewModelScope.async(Dispatchers.IO) {
            if (!scriptHelper.runOnAttributeChangedScript(
                    columnName,
                    scriptProvider = scriptProvider,
                    coroutineScope = viewModelScope,
                ) { scriptResult ->
                    onResult?.invoke(scriptResult)
                }
            ) {
                // When the helper reports false, callers still get a single null result, so they
                // are not left waiting.
                onResult?.invoke(null)
            }
        }.run { if (isBlocking) await() }
    }
}
