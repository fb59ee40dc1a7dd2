/*
 * Holds the editable state of one domain item screen and applies user edits and script results to
 * it. updateField sends attachment UI events to attachment handling; otherwise it runs
 * applyFilter, rewrites the edited attribute inside the state flow, then refreshes display groups
 * and the header and marks the item as modified. runOnAttributeChangedScripts runs change scripts
 * on the IO dispatcher and feeds their field validations back into the same state. Both paths read
 * and write the shared _domainItemUiState, and updateField also writes domainItemData.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemUtil
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    val scriptHelper: ScriptHelperInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Set to true after every non-attachment edit; nothing shown here resets it.
     */
    private var modifiedSinceLastSaved = false
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    /**
     * Only workOrderStatusCode is changed here, and only when this is already non-null, because of
     * the safe-call copy.
     */
    private var domainItemData: DomainItemData? = null

    suspend fun updateField(
        name: String,
        newValue: Any?,
        attachmentSyncStatus: AttachmentSyncStatus? = null,
        onNavigateForResult: (suspend (screen: String) -> Any?)? = null,
    ) {
        info("name: $name newValue: $newValue")
        // Attachment events return early, so they leave the attribute map, the save button and the
        // modified flag untouched here.
        if (newValue is TypeViewAttachmentsUIEvent) {
            handleAttachmentEvents(
                newValue,
                _domainItemUiState.value.domainItemTypeId,
                onNavigateForResult
            )
            return
        }
        // Computed once from the state before the update, outside the lambda, so a retried update
        // reuses the same map.
        val filteredDomainAttributes = applyFilter(_domainItemUiState.value, newValue, name)
        _domainItemUiState.update {
            info("Updating domainItemUiState...")
            val attributes = it.attributes
            val filteredAttributes =
                filteredDomainAttributes.toMutableMap() // Create a mutable copy

            info("Inside apply... ${filteredAttributes.containsKey(name)}")
            // An unknown name leaves the map unchanged, but the state is still rewritten with save
            // enabled and a new onResume stamp.
            if (filteredAttributes.containsKey(name)) {
                filteredAttributes[name] = filteredAttributes[name]!!.copy(
                    displayValue = newValue,
                    errorMessage = null,
                    attachmentSyncStatus = attachmentSyncStatus
                )

                // A null status value is stored as "-1" rather than null.
                if (name == DomainItemUtil.Property.workOrderStatus.columnName()) {
                    domainItemData = domainItemData?.copy(
                        workOrderStatusCode = newValue?.toString() ?: "-1"
                    )
                }
            }


            // Setting a file field to null also removes its attachment by definition id; this runs
            // inside the update lambda, which MutableStateFlow.update can run more than once under
            // contention.
            if (filteredAttributes[name]?.fieldType == FieldType.FieldTypeFile && newValue == null) {
                filteredAttributes[name]?.attributeDefinitionId?.let { attributeDefinitionId ->
                    removeAttachment(attributeDefinitionId = attributeDefinitionId)
                }
            }

            // onResume takes the current epoch milliseconds, so each edit produces a state that
            // differs from the previous one.
            it.copy(
                attributes = attributes.copy(
                    attributesMap = filteredAttributes.toMap()
                ),
                saveButtonEnabled = true,
                onResume = Clock.System.now().toEpochMilliseconds()
            )
        }
        updateDisplayGroupList(filteredDomainAttributes)
        updateHeader(name)
        enableSaveButton(true)
        modifiedSinceLastSaved = true
    }

    private val scriptProvider = object : ScriptProviderInterface {
    }

    internal fun updateDomainItemUiStateAttributes(newState: DomainItemUiState) {
        _domainItemUiState.update { newState }
    }

    fun runOnAttributeChangedScripts(
        columnName: String?,
        onResult: ((ScriptResult?) -> Unit)? = null,
        onSave: Boolean = false,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val scriptSuccessfullyStarted =
                scriptHelper.runOnAttributeChangedScript(
                    columnName,
                    scriptProvider,
                    viewModelScope
                ) { result ->
                    info("DomainItemViewModel: Script onChange result: $result")
                    // A null result or a result without attributes applies an empty validation
                    // map.
                    val scriptFieldValidations = result?.attributes ?: mapOf()
                    applyScriptFieldValidations(
                        scriptFieldValidations,
                        _domainItemUiState.value,
                        columnName,
                        onSave = onSave
                    )
                    onResult?.invoke(result)
                }
            // If the script did not start, onResult still gets null, so a caller waiting on it is
            // always answered.
            if (!scriptSuccessfullyStarted) {
                onResult?.invoke(null)
            }
        }
    }

}
