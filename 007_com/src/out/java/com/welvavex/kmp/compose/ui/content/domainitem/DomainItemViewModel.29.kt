/*
 * Saves a domain item after a chain of script and validation gates, and keeps the screen state in
 * step with the save. A script result first goes to onSaveEventLambda122, which calls
 * onSaveEventLambda121 with the PreSave script's result; both can launch onSaveEvent in
 * viewModelScope. onSaveEvent reads the attributes from _domainItemUiState, may validate them,
 * builds the data and saves it through the repository, then writes the outcome back into the same
 * state flow. isCreate, domainItemData and modifiedSinceLastSaved are shared across these steps.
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
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val domainItemCoreUtil: DomainItemCoreUtilInterface,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val syncManager: SyncInterface,
    private val configCache: ConfigCacheInterface,
    private val bcfsHelper: BCFsHelperInterface,
    private val scriptHelper: ScriptHelperInterface,
    override val snackbarRepository: SnackbarRepository,
    override val workManagerJobsRepository: WorkManagerJobsRepository,
    override val savedRouteStateViewModel: SavedRouteStateViewModel,
    override val dbWriteDispatcher: CoroutineDispatcher,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * True only when the route has a domainItemConfig whose removeOnDismiss is true; a null config
     * gives false. It is fixed at construction and picks the create or edit path of saveDomainItem
     * and the success message.
     */
    private val isCreate: Boolean = savedRouteStateViewModel.domainItemConfig?.removeOnDismiss == true
    /**
     * Cleared by onSaveEvent once a save completes.
     */
    private var modifiedSinceLastSaved = false
    companion object {
        val LOG_PREFIX: String = "DomainItemViewModel"
    }
    /**
     * While this is null, the type id and related item type used by onSaveEvent resolve to null,
     * so isAction stays false and the Forms check fails.
     */
    private var domainItemData: DomainItemData? = null
    /**
     * Every member is reached through the viewModel parameter rather than implicitly. Validation
     * failure returns before anything is saved, so the UI state is left untouched in that case.
     */
    private suspend fun onSaveEvent(
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        viewModel: DomainItemViewModel,
        runScriptsAndValidation: Boolean,
        isBlocking: Boolean,
        closeScreen: Boolean,
    ) {
        info(
            "onSaveEvent: status: $status, " +
                "syncToEbuilder: $syncToEbuilder, " +
                "silent: $silent, " +
                "isCreate: ${viewModel.isCreate}",
        )
        val attributesCustomFieldMap = mutableMapOf<String, CustomFieldData>()
        val attributesMap = viewModel._domainItemUiState.value.attributes.domainItemAttributes
        val displayGroupList = viewModel._domainItemUiState.value.attributes.displayGroupList
        val customFieldPages = viewModel._domainItemUiState.value.attributes.customFieldPages
        // The isAction lookup runs only when syncing to ebuilder while creating an item with a
        // known type id; in every other case the value is false. async followed at once by await
        // suspends here until the lookup finishes.
        val isAction = if (syncToEbuilder && viewModel.isCreate) {
            viewModel.domainItemData?.domainitemtype_id?.let {
                viewModel.viewModelScope.async {
                    isAction(
                        viewModel,
                        it,
                    )
                }.await()
            } ?: false
        } else {
            false
        }
        // Example: syncToEbuilder true, an existing item (isCreate false) whose status id is
        // "DRAFT", and isAction false gives true, so shouldRunValidation is told to skip.
        val skipValidationForEbuilder = syncToEbuilder && (viewModel.isCreate || (viewModel.domainItemData?.domainitemstatus_id == "DRAFT")) && isAction.not()
        if (viewModel.shouldRunValidation(
                status,
                viewModel.domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE,
                skipValidationForEbuilder,
                runScriptsAndValidation,
            )
        ) {
            // !isAction is passed so that action types are handled differently by the validation.
            val isValidationFailed = validateAttributesAndShowError(
                viewModel,
                attributesMap,
                displayGroupList,
                customFieldPages,
                !isAction,
                true,
            )
            if (isValidationFailed) {
                info("Validation Failed ${if (viewModel.domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE) " for Forms" else ""}")
                // Returning here leaves isSaved, unsavedChanges and modifiedSinceLastSaved as they
                // were.
                return
            }
        }
        // The same attributesCustomFieldMap instance passed here is later handed to
        // saveDomainItem.
        val domainItemData = viewModel.createAttributeCustomFieldDataMap(
            attributesMap,
            attributesCustomFieldMap,
        )
        // The BCF topic and reference URL are added only when the global Connect flag is on, and
        // before the save so they are included in it.
        if (GlobalState.isWelvavexConnectEnabled()) {
            viewModel.createBCFTopicAndReferenceUrl(domainItemData)
        }
        viewModel.domainItemRepository.saveDomainItem(
            viewModel.isCreate,
            domainItemData,
            attributesCustomFieldMap,
            status,
        )
        // Create with a type whose classification is the Smart Forms one gives
        // form_added_successfully with the type description; any other create gives the created
        // text; an edit gives the saved text.
        val message = if (viewModel.isCreate) {
            val domainItemType = (
                viewModel.configCache.domainItemTypeCache[viewModel.domainItemData?.domainitemtype_id.toString()]
            )
            if (domainItemType?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                text(
                    SharedRes.strings.form_added_successfully,
                    domainItemType?.description.toString(),
                )
            } else {
                text(SharedRes.strings.attributes_editor_created_successful)
            }
        } else {
            text(SharedRes.strings.attributes_editor_save_successful)
        }
        // Only a "COMPLETE" save disables the save button and schedules an upload sync; DRAFT and
        // other statuses do neither.
        if (status == "COMPLETE") {
            viewModel.enableSaveButton(false)
            viewModel.syncManager.scheduleUploadSync()
        }
        // The IO follow-up is skipped when the built data is null, and it finishes before the UI
        // state below is updated.
        domainItemData?.run {
            withContext(Dispatchers.IO) {
                onSaveEventIo(
                    status,
                    syncToEbuilder,
                    viewModel,
                    domainItemData,
                    isBlocking,
                )
            }
        }
        viewModel.modifiedSinceLastSaved = false
        // A "DRAFT" save keeps the previous timestamp, unsaved flag and snackbar; any other status
        // clears the timestamp and unsaved flag and shows the message unless silent is set.
        viewModel._domainItemUiState.update {
            it.copy(
                attributes = viewModel._domainItemUiState.value.attributes.copy(
                    domainItemAttributes = viewModel.updateAttributeFieldTypeDomainItems(
                        attributesMap = attributesMap,
                    ),
                ),
                snackbarState = if (status != "DRAFT" && !silent) {
                    SnackbarState(message = message)
                } else {
                    it.snackbarState
                },
                lastUpdatedTimestamp = if (status == "DRAFT") {
                    it.lastUpdatedTimestamp
                } else {
                    null
                },
                isSaved = true,
                // Since we are in this loop, we just saved the item
                unsavedChanges = if (status == "DRAFT") {
                    it.unsavedChanges
                } else {
                    false
                },
                closeScreen = closeScreen,
            )
        }
    }

    /**
     * Continues the save after the PreSave script. A successful or null result launches
     * onSaveEvent, a failed one is only logged; a non-null result that is neither success nor fail
     * matches no branch and nothing happens.
     */
    private fun onSaveEventLambda121(
        viewModel: DomainItemViewModel,
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        runScriptsAndValidation: Boolean,
        isBlocking: Boolean,
        closeScreen: Boolean,
        result: ScriptResult?,
    ) {
        info("DomainItemViewModel: PreSave script completed with result: $result")

        when {
            result?.isSuccess == true -> {
                // PreSave script succeeded, continue with save
                viewModel.viewModelScope.launch {
                    onSaveEvent(status, syncToEbuilder, silent, viewModel, runScriptsAndValidation, isBlocking, closeScreen)
                }
            }
            result?.isFail == true -> {
                // Script failed, don't save
                errorLog("DomainItemViewModel: PreSave script failed: ${result.errorMessage}")
            }
            result == null -> {
                // No result, continue with save
                viewModel.viewModelScope.launch {
                    onSaveEvent(status, syncToEbuilder, silent, viewModel, runScriptsAndValidation, isBlocking, closeScreen)
                }
            }
        }
    }

    /**
     * Gate on the earlier script result: null, or a success without attribute errors, lets the
     * save proceed; any other result stops the save with no message. When no PreSave script is
     * configured for the item type, onSaveEvent is launched directly. runPreSaveScript is then
     * called and its result is passed to onSaveEventLambda121.
     */
    private fun onSaveEventLambda122(
        viewModel: DomainItemViewModel,
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        runScriptsAndValidation: Boolean,
        isBlocking: Boolean,
        closeScreen: Boolean,
        result: ScriptResult?,
    ) {
        when {
            // Continue only without a result, or with a successful one that has no attribute errors
            result == null || result.isSuccess && !result.hasAttributeErrors -> {
                // Check if there's a PreSave script to execute
                if (viewModel.scriptHelper.getScript(viewModel.domainItemData?.domainitemtype_id, ScriptType.PRESAVE).isNullOrEmpty()) {
                    // No PreSave script, proceed with save
                    viewModel.viewModelScope.launch {
                        onSaveEvent(status, syncToEbuilder, silent, viewModel, runScriptsAndValidation, isBlocking, closeScreen)
                    }
                }
                // Run PreSave script
                viewModel.scriptHelper.runPreSaveScript(viewModel.scriptProvider, viewModel.viewModelScope) { result ->
                    onSaveEventLambda121(viewModel, status, syncToEbuilder, silent, runScriptsAndValidation, isBlocking, closeScreen, result)
                }
            }
        }
    }

    /**
     * Handed to runPreSaveScript as the script provider for this view model.
     */
    private val scriptProvider = object : ScriptProviderInterface {
    }
    /**
     * Backing UI state; onSaveEvent reads attributes, display groups and custom field pages from
     * it and writes the save result back with update.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
}
