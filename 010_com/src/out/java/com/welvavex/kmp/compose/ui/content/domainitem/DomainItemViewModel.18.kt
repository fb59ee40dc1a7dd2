/*
 * Holds and updates the UI state of one domain item screen and turns it into saved data. A save
 * first checks that no script is running, then either persists a draft directly or runs the
 * attribute change scripts and saves only if they succeed, writing the returned attributes back
 * into the state flow. The attribute map is converted into CustomFieldData entries, and the item's
 * geometry is taken from visible geometry or position attributes. The ebuilder workflow action is
 * then processed at once or queued through the work handler.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.operations.SubmitInstanceOperation
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.parseCostChildrenSavableValues
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.parseChildrenSavableValues
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    val domainItemId: Long,
    val domainItemTypeId: String?,
    val domainItemInternalId: String?,
    val domainItemStatusId: String,
    val moduleId: String,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val workHandler: WorkHandler,
    internal val credentials: CredentialsServiceInterface,
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val scriptHelper: ScriptHelperInterface,
    private val resultToAttributeAdapter: ResultToAttributeAdapter,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * The single mutable source of screen state. Every method here changes it with update and
     * copy, so fields that are not named keep their current values.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    private val isCreate: Boolean = false

    /**
     * The loaded item. It can be null, and the methods below then carry null through or fall back
     * to the non-draft branch.
     */
    private var domainItemData: DomainItemData? = null

    /**
     * Removal runs in viewModelScope, so the call returns before the attachment and its file entry
     * are deleted.
     */
    internal fun removeAttachment(attributeDefinitionId: String) {
        viewModelScope.launch {
            attachmentRepositoryInterface.removeAttachmentAndFileEntry(domainItemId, attributeDefinitionId)
        }
    }

    /**
     * Only the warning, prompt and validation-fail dialogs are forwarded to the script helper,
     * with true meaning the positive button was pressed. Every other tag is ignored.
     */
    fun handleScriptDialogAction(dialogState: DialogState) {
        when (dialogState.tag) {
            DialogTag.ALERT_WITH_WARNING, DialogTag.ALERT_WITH_PROMPT, DialogTag.VALIDATION_FAIL -> {
                scriptHelper.onDialogResponse(dialogState.tag, dialogState.performedAction == DialogAction.POSITIVE)
            }

            else -> {
            }
        }
    }

    /**
     * The defaults make a plain call a full "COMPLETE" save that syncs to ebuilder, is not silent,
     * stays on the screen and does not block.
     */
    private fun onSaveEvent(status: String = "COMPLETE", syncToEbuilder: Boolean = true, silent: Boolean = false, closeScreen: Boolean = false, isBlocking: Boolean = false) {
        // A non-null scriptRunningAttribute means a script is still in progress, so the save is
        // refused rather than saving state that may be half updated.
        if (scriptHelper.scriptRunningAttribute == null) {
            if (status == "DRAFT") {
                // Saving as a draft skips all change event scripts; the data is only persisted. The call is a suspend so needs to be in a coroutine.
                viewModelScope.launch {
                    onSaveEventDraft(status = status, syncToEbuilder = syncToEbuilder, silent = silent, viewModel = this@DomainItemViewModel, isBlocking = isBlocking, closeScreen = closeScreen)
                }
            }
            else {
                // Passing null runs the change scripts for the whole item rather than for one
                // attribute. The save happens only in the callback, after the scripts finish.
                runOnAttributeChangedScripts(null) {
                    if (it.isError) {
                        // We have a script error so prevent the save and just inform the user of the error
                        _domainItemUiState.update {
                            it.copy(
                                isLoading = false,
                            )
                        }
                        showSnackBarMessage(text(SharedRes.strings.script_running_error), SnackbarType.ERROR)
                    } else {
                        // The job is kept in savingJob so that other code can observe or wait on
                        // the save that is in progress.
                        savingJob = viewModelScope.launch {
                            // Add any scripts so we can update the display after the ebuilder call
                            val isNewContextFromScript = this@DomainItemViewModel.isCreate && _domainItemUiState.value.attributes.attributes?.get("_scriptorder")!=null
                            val finalUpdatedDomainItemData = onSaveEventUpdateAttributesAndDomainItem(status = status, viewModel = this@DomainItemViewModel, scriptOutputAttributeMap = scriptOutputAttributeMap, isNewContextFromScript = isNewContextFromScript,
                                syncToEbuilder = syncToEbuilder, silent = silent, closeScreen = closeScreen, isBlocking = isBlocking)

                            // Once the save returns, loading stops, and the attributes are
                            // replaced by those of the saved data while the existing display
                            // groups are kept.
                            _domainItemUiState.update {
                                it.copy(
                                    isLoading = false,
                                    isReadOnly = (scriptHelper.isDrFormAndItemCheckedOut == true),
                                    isDeleted  = domainItemData?.domainitemstatus_id    == DomainItemStatus.DELETED.statusId,
                                    attributes = _domainItemUiState.value.attributes.copy(
                                        attributes     = finalUpdatedDomainItemData.attributes?.toMutableMap(),
                                        displayGroups  = _domainItemUiState.value.attributes.displayGroups
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        } else {
            warn("Script still running, wait for it to complete before saving...")
            showSnackBarMessage(text(SharedRes.strings.script_still_running), SnackbarType.ERROR)
        }

    }

    /**
     * Nothing happens unless the organisation is an ebuilder backend and a user id is present.
     * isBlocking chooses between processing the workflow now and adding it to the background
     * queue.
     */
    internal suspend fun queueEbSave(updatedDomainItemData: DomainItemData, isBlocking: Boolean){
        val domainItemActionId = when (this.isCreate) {
            true -> "SaveDraft"
            // A null domainItemData is not equal to "DRAFT", so it leads to "Save". For example, a
            // loaded item with status "DRAFT" gives "SaveDraft", and status "COMPLETE" gives
            // "Save".
            false -> if  (domainItemData?.domainitemstatus_id != "DRAFT"
            ) "Save" else "SaveDraft"
        }

        globalDataRepository.queryOrganisation()?.takeIf { isEbuilderBackend(it) }?.also {
            // The queued operation needs the user id, so the blocking path is skipped as well when
            // no user is signed in.
            credentials.userId?.let { userId ->
                if (isBlocking) {
                    domainItemRepository.processWorkflowInstance(updatedDomainItemData.internalid, domainItemActionId)
                }
                else {
                    workHandler.addOperationToQueue(SubmitInstanceOperation().apply {
                        populateParameters(updatedDomainItemData.internalid, domainItemActionId, userId)
                    })
                }
            }
        }
    }
    /**
     * The result is a copy of the map in which each domain-items attribute with a non-null value
     * has its displayValue cleared, and the input map is left unchanged. For example, {a:
     * DomainItems with value 5 and displayValue "X"} becomes {a: DomainItems with value 5 and
     * displayValue null}, and a null map gives null.
     */
    private fun updateAttributeFieldTypeDomainItems(attributesMap: Map<String, AttributeUiState>?): Map<String, AttributeUiState>? =
        attributesMap?.toMutableMap()?.apply {
            // The filter iterates the original map while writes go to the mutable copy, so the map
            // being changed is never the one being iterated.
            attributesMap
                .filter { it.value.fieldType == FieldType.FieldTypeDomainItems && it.value.value != null }.forEach { domainItemMapEntry ->
                    (this[domainItemMapEntry.key])?.also { domainItemUiState ->
                    this[domainItemMapEntry.key] = domainItemUiState.copy(
                        displayValue = null
                    )
                } }
        }?.toMap()

    /**
     * Fills attributesCustomFieldMap with the CustomFieldData of each attribute and returns the domain item data
     * with its geometry taken from the visible geometry or position attributes
     */
    fun createAttributeCustomFieldDataMap(attributesMap: Map<String, AttributeUiState>?, attributesCustomFieldMap: MutableMap<String, CustomFieldData>): DomainItemData? {
        // An attribute with no definition id, or whose definition is not in the cache, gets no
        // entry. Existing entries under the same key are overwritten.
        attributesMap?.forEach { (key, value) ->
            // Find the attribute definition using the id on the ui state
            value.attributeDefinitionId?.let { attributeDefinitionId -> configCache.attributeDefinitionDataByIdCache[attributeDefinitionId]?.let { attributeDefinitionData ->
                when (attributeDefinitionData.fieldType) {
                    FieldType.FieldTypeJson,
                    FieldType.FieldTypeTasks,
                    FieldType.FieldTypeCaseTaskChecklist -> {
                        // JSON, task and checklist attributes store their parsed child values
                        // instead of the raw value held in the UI state.
                        parseChildrenSavableValues(value, configCache).also {
                            attributesCustomFieldMap[key] = CustomFieldData(attributeDefinitionData, it)
                        }
                    }

                    FieldType.FieldTypeCostLineItemsList -> {
                        val costLineItems = parseCostChildrenSavableValues(value, configCache)
                        // The parsed cost line items are placed into a copy of the commitment
                        // value. If the value is not a DynamicCommitmentValue, the entry is stored
                        // with a null value.
                        val commitmentValue = value.takeIf { it.value is DynamicCommitmentValue }?.let {
                            (value.value as? DynamicCommitmentValue)?.copy(lineItemValues = costLineItems)
                        }

                        attributesCustomFieldMap[key] = CustomFieldData(attributeDefinitionData, commitmentValue)
                    }

                    else -> attributesCustomFieldMap[key] = CustomFieldData(attributeDefinitionData, value.value)
                }
            } }
        }

        // If no visible geometry or position attribute exists, the loaded item is returned
        // unchanged, or null if nothing has been loaded.
        var updatedDomainItemData = domainItemData
        // Each branch copies from domainItemData rather than from the previous result. When
        // several visible geometry attributes exist, the last one in the map's iteration order
        // sets the geometry.
        attributesCustomFieldMap.filter { (it.value.fieldType == FieldType.FieldTypeGeometry || it.value.fieldType == FieldType.FieldTypePositionMetaData) && it.value.isVisible }.values.forEach { customFieldData ->
            when (customFieldData.fieldType) {
                FieldType.FieldTypePositionMetaData -> {
                    val positionMetaData = customFieldData.value as? PositionMetaData
                    // The position metadata is converted to a map geometry and formatted as JSON.
                    // A value of another type sets the geometry to null.
                    updatedDomainItemData = domainItemData?.copy(geometry = positionMetaData?.toMapGeometry()?.formatJsonGeometry())
                }
                FieldType.FieldTypeGeometry -> {
                    // Update domain item data geometry column using the customFieldData
                    val geometry = customFieldData.value as? String
                    // A non-String value sets the geometry to null instead of keeping the old one.
                    updatedDomainItemData = domainItemData?.copy(geometry = geometry)
                }
                else -> {
                }
            }
        }

        return updatedDomainItemData
    }

    /**
     * Both the attribute map and the display groups are replaced as a pair, so the error markers
     * and the grouping shown always come from the same update.
     */
    fun updateErrorFields(updatedAttributesMap: MutableMap<String, AttributeUiState>, updatedDisplayGroupsList: List<DisplayGroupsDisplayItem>?) {
        _domainItemUiState.update { ui -> ui.copy(
            attributes = ui.attributes.copy(
                displayGroups = updatedDisplayGroupsList,
                attributes = updatedAttributesMap
            ))
        }
    }


}
