/*
 * Saves the domain item being edited, after checking an optional earlier script result and a
 * pre-save script. onSaveScriptResult decides whether to go on and launches _onSaveEvent in
 * viewModelScope. _onSaveEvent reads attributes from the shared UI state flow, validates them for
 * complete saves and form drafts, and stores them through the repository. It then runs background
 * follow-up work on the IO dispatcher and writes the outcome back into the same flow. The
 * domainItemData field supplies the item type and status used for these decisions, and
 * modifiedSinceLastSaved is cleared after each finished save.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.sync.cityworkssync.FORMS_RELATED_ITEM_TYPE
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.forms.SmartFormsConfigurations
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.workflow.DomainItemType

/**
 * _domainItemUiState holds the editor's state: the save path reads its attributes, display groups
 * and pages, and rewrites it when the save completes. isCreate chooses between creating and
 * updating throughout.
 */
class DomainItemViewModel(
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val syncManager: SyncInterface,
    private val scriptHelper: ScriptHelperInterface,
    private var modifiedSinceLastSaved: Boolean = false,
    private var domainItemData: DomainItemData? = null,
    private val scriptProvider: ScriptProviderInterface,
    private val _domainItemUiState: MutableStateFlow<DomainItemUiState>,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * A failed validation returns early, so the UI state, the save button and the sync schedule
     * stay untouched.
     */
    private suspend fun _onSaveEvent(
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        isBlocking: Boolean,
        closeScreen: Boolean
    ) {
        info("onSaveEvent: status: $status, syncToEbuilder: $syncToEbuilder, silent: $silent, isCreate: $isCreate")
        // Starts empty and is passed to createAttributeCustomFieldDataMap. The same map is then
        // handed to saveDomainItem.
        val attributesCustomFieldMap = LinkedHashMap<String, CustomFieldData>()
        val attributesMap = _domainItemUiState.value.attributes.domainItemAttributes
        val displayGroupList = _domainItemUiState.value.attributes.displayGroupList
        val customFieldPages = _domainItemUiState.value.attributes.customFieldPages

        // Only new items synced to eBuilder with a known type id check whether their type is an
        // action. Every other case counts as not an action. The async result is awaited at once,
        // so the save waits for it.
        val isActionDomain = if (syncToEbuilder && isCreate) {
            domainItemData?.domainitemtype_id?.let { domainItemTypeId ->
                viewModelScope.async {
                    isAction(domainItemTypeId)
                }.await()
            } ?: false
        } else false

        // New or draft items synced to eBuilder skip validation unless their type is an action
        val localChangesOnly = syncToEbuilder && (isCreate || domainItemData?.domainitemstatus_id == "DRAFT") && !isActionDomain

        // A true result from validateAttributesAndShowError means validation failed, so a COMPLETE
        // save stops here. For example, a new non-action item saved with syncToEbuilder has
        // localChangesOnly true and skips this check.
        if (status == "COMPLETE" && !localChangesOnly && validateAttributesAndShowError(
                this,
                attributesMap,
                displayGroupList,
                customFieldPages,
                !isActionDomain,
                true
            )
        ) {
            info("Validation Failed")
            return
        }
        // trigger validation for forms even in draft save
        if (status == "DRAFT") {
            // On a draft, only items whose related item type is forms are checked, with the same
            // localChangesOnly exemption as the COMPLETE check.
            if (domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE && !localChangesOnly && validateAttributesAndShowError(
                    this,
                    attributesMap,
                    displayGroupList,
                    customFieldPages,
                    !isActionDomain,
                    true
                )
            ) {
                info("Validation Failed for Forms")
                return
            }
        }
        // The returned data shadows the domainItemData field from here on. The field is still read
        // through this.domainItemData below for the type lookup.
        val domainItemData = createAttributeCustomFieldDataMap(attributesMap, attributesCustomFieldMap)
        if (GlobalState.isWelvavexConnectEnabled()) {
            createBCFTopicAndReferenceUrl(domainItemData)
        }

        domainItemRepository.saveDomainItem(
            isCreate, domainItemData, attributesCustomFieldMap, status
        )
        // The message is built now but shown only for saves that are neither draft nor silent.
        // Creating an item whose type has the smart forms classification puts the type's
        // description into the text.
        val message = if (isCreate) {
            val type =
                configCache.getDomainItemTypeCache()[this.domainItemData?.domainitemtype_id.toString()] as DomainItemType?
            if (type?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                // forms localization
                SharedRes.strings.form_added_successfully.text(type?.description.toString())
            } else SharedRes.strings.attributes_editor_created_successful.text()
        } else SharedRes.strings.attributes_editor_save_successful.text()

        // Only a COMPLETE save turns off the save button and schedules an upload sync.
        if (status == "COMPLETE") {
            enableSaveButton(false)
            syncManager.scheduleUploadSync()
        }

        // withContext suspends until the background step finishes, so the UI state below is
        // updated only after it returns.
        withContext(Dispatchers.IO) {
            onSaveEventInBackground(status, syncToEbuilder, this@DomainItemViewModel, domainItemData, isBlocking)
        }

        modifiedSinceLastSaved = false
        // A DRAFT keeps unsavedChanges and lastUpdatedTimestamp as they were and shows no
        // snackbar. A silent save also shows no snackbar, and closeScreen is passed through as
        // given.
        _domainItemUiState.update {
            it.copy(
                attributes = _domainItemUiState.value.attributes.copy(
                    domainItemAttributes = updateAttributeFieldTypeDomainItems(
                        attributesMap
                    )
                ),
                isSaveComplete = true,
                unsavedChanges = if (status == "DRAFT") it.unsavedChanges else false,
                snackbarState = if (status == "DRAFT" || silent) it.snackbarState else SnackbarState(message = message),
                lastUpdatedTimestamp = if (status == "DRAFT") it.lastUpdatedTimestamp else null,
                closeScreen = closeScreen
            )
        }
    }

    /**
     * A null result, or a success without attribute errors, goes on toward saving. Any other
     * result ends here with no save.
     */
    private fun onSaveScriptResult(
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        isBlocking: Boolean,
        closeScreen: Boolean,
        result: ScriptResult?
    ) {
        if (result == null || result.isSuccess && !result.hasAttributeErrors) {
            val result = scriptHelper.getScript(domainItemData?.domainitemtype_id, ScriptType.PRESAVE)
            // When the type has no PRESAVE script, the save is launched directly.
            if (result.isNullOrEmpty()) {
                viewModelScope.launch {
                    _onSaveEvent(status, syncToEbuilder, silent, isBlocking, closeScreen)
                }
            }

            // The callback decides the save: a successful or null script result launches
            // _onSaveEvent, while a failed script is only logged.
            scriptHelper.runPreSaveScript(
                scriptProvider = scriptProvider,
                coroutineScope = viewModelScope
            ) { scriptResult ->
                info("DomainItemViewModel: PreSave script completed with result: $scriptResult")
                if (scriptResult != null && scriptResult.isSuccess) {
                    viewModelScope.launch {
                        _onSaveEvent(
                            status,
                            syncToEbuilder,
                            silent,
                            isBlocking,
                            closeScreen
                        )
                    }
                } else if (scriptResult != null && scriptResult.isFail) {
                    errorLog("DomainItemViewModel: PreSave script failed: ${scriptResult.errorMessage}")
                } else if (scriptResult == null) {
                    viewModelScope.launch {
                        _onSaveEvent(
                            status,
                            syncToEbuilder,
                            silent,
                            isBlocking,
                            closeScreen
                        )
                    }
                }
            }

        }
    }

    companion object {
        /**
         * Built from the class's simple name, giving "DomainItemViewModel: ".
         */
        val LOG_PREFIX: String = DomainItemViewModel::class.java.simpleName + ": "
    }
}
