/*
 * Saves a domain item from its editor screen and keeps the screen's state in one state flow.
 * performSave reads the current attributes from that flow and decides whether validation must run.
 * It then stores the item through the repository and passes the updated data to a background save
 * on the IO dispatcher. Completing an item also disables saving and schedules an upload sync.
 * Afterwards the flow gets a snackbar message, the saved flag and a close request, and an
 * analytics event is recorded; map-layer lookups go to the map repository.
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
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.map.MapLayer
import tables.workflow.DomainItemType

class DomainItemViewModel(
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val syncManager: SyncInterface,
    private val mapRepository: MapRepository
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Reset to false only at the end of a performSave run that gets past validation and saving.
     */
    var modifiedSinceLastSaved = false

    /**
     * When this is null, the action check is skipped, isForm is false and the draft test fails, so
     * validation is not skipped.
     */
    private var domainItemData: DomainItemData? = null

    /**
     * Starts in the loading state, with originalTimestamp set to the creation time in epoch
     * milliseconds.
     */
    private val _domainItemUiState = MutableStateFlow(
        DomainItemUiState(attributes = AttributesUiState(isLoading = true), originalTimestamp = Clock.System.now().toEpochMilliseconds())
    )

    // Validates the item, saves it, then updates the UI state and tracks the save.
    private suspend fun performSave(
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        closeScreen: Boolean,
        isBlocking: Boolean,
        runScriptsAndValidation: Boolean
    ) {
        // Only a COMPLETE save is gated by the map-logic check; if it fails, nothing is saved and
        // the UI state is left as it is.
        if (status == "COMPLETE") {
            if (!validateMapLogic()) return
        }

        info("onSaveEvent: status: $status, syncToEbuilder: $syncToEbuilder, silent: $silent, isCreate: $isCreate")

        val attributesCustomFieldMap = mutableMapOf<String, CustomFieldData>()
        val attributesMap =
            _domainItemUiState.value.attributes.domainItemAttributes
        val displayGroupList =
            _domainItemUiState.value.attributes.displayGroupList
        val customFieldPages =
            _domainItemUiState.value.attributes.customFieldPages

        var constructActionRequiresValidation = false
        // The action check applies only to new items that go to ebuilder; async followed by an
        // immediate await just suspends until checkIsAction returns.
        if (syncToEbuilder && isCreate) {
            domainItemData?.domainitemtype_id?.let { domainItemTypeId ->
                val isAction = viewModelScope.async {
                    checkIsAction(domainItemTypeId)
                }.await()
                if (isAction) {
                    constructActionRequiresValidation = true
                }
            }
        }

        // Example: syncToEbuilder with a new non-action item gives true; the same new item whose
        // type is an action gives false; editing a non-DRAFT item or not syncing to ebuilder gives
        // false.
        val skipValidationForEbuilder =
            if (syncToEbuilder) {
                if (isCreate || domainItemData?.domainitemstatus_id == "DRAFT") {
                    !constructActionRequiresValidation
                } else false
            } else false

        val isForm = domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE

        val shouldValidate = shouldRunValidation(status, isForm, skipValidationForEbuilder, runScriptsAndValidation)

        if (shouldValidate) {
            // The fourth argument is false exactly when a new action item is being sent to
            // ebuilder.
            val failedValidation = validateAttributesAndShowError(
                attributesMap,
                displayGroupList,
                customFieldPages,
                !constructActionRequiresValidation,
                true
            )
            if (failedValidation) {
                info("Validation Failed ${if (isForm) " for Forms" else ""}")
                return
            }
        }

        // The empty mutable map is passed here and the same instance then goes to saveDomainItem,
        // so any entries added here reach the repository.
        val updatedDomainItemData = createAttributeCustomFieldDataMap(
            attributesMap,
            attributesCustomFieldMap
        )

        if (GlobalState.isWelvavexConnectEnabled) {
            createBCFTopicAndReferenceUrl(updatedDomainItemData)
        }

        // The repository save runs even when updatedDomainItemData is null; only the background
        // save below depends on it being non-null.
        domainItemRepository.saveDomainItem(
            isCreate,
            updatedDomainItemData,
            attributesCustomFieldMap,
            status
        )
        val domainItemTypeCache = configCache.domainItemTypeCache
        // The cache key is the type id's string form, so a null id is looked up as "null" and the
        // cast then yields null.
        val domainItemType = domainItemTypeCache[domainItemData?.domainitemtype_id.toString()] as DomainItemType?
        val message = if (isCreate) {
            if (domainItemType?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId)
            {
             text(
                SharedRes.strings.form_added_successfully, domainItemType?.description.toString()
            )
            } else {
                text(SharedRes.strings.attributes_editor_created_successful)
            }
        } else {
            text(SharedRes.strings.attributes_editor_save_successful)
        }

        if (status == "COMPLETE") {
            enableSaveButton(false)
            syncManager.scheduleUploadSync()
        }
        // performSave suspends until the background save on the IO dispatcher finishes, so the
        // state update below comes after it.
        updatedDomainItemData?.let {
            withContext(Dispatchers.IO) {
                saveDomainItemInBackground(
                    status,
                    syncToEbuilder,
                    this@DomainItemViewModel,
                    it,
                    isBlocking
                )
            }
        }
        modifiedSinceLastSaved = false

        // The attributes are read from the flow's current value rather than the lambda argument;
        // the attribute field-type items are refreshed from the saved map.
        _domainItemUiState.update {
            val state = _domainItemUiState.value.attributes.copy(
                domainItemAttributes = updateAttributeFieldTypeDomainItems(
                    attributesMap
                )
            )

            // The last-updated timestamp and the unsaved flag are kept only for drafts
            val lastUpdatedTimestamp = if (status == "DRAFT") it.lastUpdatedTimestamp else null
            val unsavedChanges = if (status == "DRAFT") it.unsavedChanges else false

            // The snackbar appears unless the status is DRAFT or the save is silent; the screen
            // closes only when closeScreen was requested.
            it.copy(
                attributes = state,
                lastUpdatedTimestamp = lastUpdatedTimestamp,
                snackbarState = if (status == "DRAFT" || silent) it.snackbarState else SnackbarState(
                    message = message
                ),
                isSaved = true,
                unsavedChanges = unsavedChanges,
                closeScreen = closeScreen
            )
        }

        // The event is sent with whatever type the cache lookup produced, which may be null.
        trackAnalyticDomainItemEvent(DomainItemEvents.OnDomainItemSaved(domainItemType, isCreate))
    }

    private fun fetchChildAttributesMapLayerInfo(layerName: String) = mapRepository.getMapLayerInfo(layerName)

    private fun fetchChildAttributesEntityUidField(featureSubTypeValue: Any?, featureAssetTypeValue: Any?, mapLayer: MapLayer) =
        mapRepository.getEntityUidFieldForFeature(featureSubTypeValue, featureAssetTypeValue, mapLayer)

    private fun validateMapLogicLayerInfo(entityType: String) = mapRepository.getMapLayerInfo(entityType)

    /**
     * These lateinit values can only be assigned inside the class; reading one before it is set
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var LOG_PREFIX: String
            private set
        lateinit var DROPDOWN_ATTRIBUTE_COLUMN_NAMES_FOR_ANALYTICS_TRACKING: HashSet<String>
            private set
        lateinit var COMMENTS_ATTRIBUTE_COLUMN_NAME_FOR_ANALYTICS_TRACKING: String
            private set
    }
}
