/*
 * Drives the screen state for one domain item, identified by the domainItemId it is built with. UI
 * state is held in MutableStateFlows: the main DomainItemUiState, a save-button flag, and a pair
 * that opens or closes the standalone attachments screen along with its list. Save results become
 * snackbars or a network dialog, and edits set the unsaved-changes and save-button flags together.
 * Choosing a form definition builds a create route for a child item and passes it to a navigation
 * callback supplied by the caller. Facility and level ids are written under field keys that depend
 * on the Cityworks source cached for the item's type.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.internal.StabilityInferred
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.encodeQueryParamAndAddToRoutePath
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Auto-sync control is passed straight to syncManager, and snackbar display goes through
 * snackbarUtil, so this class holds only the screen's flags and state.
 */
@StabilityInferred(parameters = 0)
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val syncManager: SyncInterface,
    private val snackbarUtil: SnackbarUtil,
    private val domainItemId: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Starts with attributes marked as loading and originalTimestamp set to the epoch milliseconds
     * at the moment of construction.
     */
    val _domainItemUiState = MutableStateFlow(
        DomainItemUiState(attributes = AttributesUiState(isLoading = true), originalTimestamp = Clock.System.now().toEpochMilliseconds())
    )
    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState
    private val _enableSaveButtonState = MutableStateFlow(false)
    /**
     * The first value says whether the standalone attachments screen is shown, and the second
     * holds the attachments to list; false to null is the hidden state.
     */
    private val _showStandAloneAttachmentsScreen = MutableStateFlow<Pair<Boolean, List<AttachmentListDisplayItem>?>>(false to null)
    private var domainItemData : DomainItemData? = null

    /**
     * Handles the result of saving GIS data, displaying appropriate UI feedback.
     */
    fun handleSaveGisDataResult(result: UnitResult) {
        if (!result.ok) {
            // A network failure opens a dialog instead of a snackbar. A license exception adds
            // result.errorMessage after a colon. Any other error code gets the generic failure
            // snackbar.
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> {
                    dialogDelegate.showNetworkErrorDialog(bodyResource = SharedRes.strings.network_error_dialog_save_gis_data_body)
                }
                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> {
                    showSnackBarMessage(text(SharedRes.strings.failed_to_save_gis_data_license_exception) + ":${result.errorMessage}", SnackbarType.ERROR)
                }
                else -> {
                    showSnackBarMessage(text(SharedRes.strings.failed_to_save_gis_data), SnackbarType.ERROR)
                }
            }
        } else {
            showSnackBarMessage(text(SharedRes.strings.changes_saved_successfully), SnackbarType.SUCCESS)
        }
    }

    /**
     * Handles the event triggered after selecting an attachment. updates the UI to show the standalone Attachments Screen.
     *
     * @param attributeDefinitionId The definition ID of the field associated with the attachments.
     */
    private fun standAloneAttachmentsScreen(attributeDefinitionId: String) {
        // If no attribute matches, or the match has no attachments, the state is left unchanged
        // and only an info line is logged, so the screen never opens with an empty list.
        val fieldSpecificAttachments = getFieldSpecificAttachments(attributeDefinitionId)
        if(fieldSpecificAttachments.isNotEmpty()) {
            _showStandAloneAttachmentsScreen.value = true to fieldSpecificAttachments
        } else{
            info("No Attachments found for this field with attributeDefinitionId : $attributeDefinitionId")
        }
    }

    /**
     * Retrieves a list of field-specific attachments based on the provided attribute definition ID.
     *
     * @param attributeDefinitionId The definition ID of the attribute for which attachments are requested.
     * @return A list of [AttachmentListDisplayItem] representing the field-specific attachments.
     */
    private fun getFieldSpecificAttachments(attributeDefinitionId: String): List<AttachmentListDisplayItem> {
        // Filter the domainItemAttributes to find the specific attribute with the given ID
        val specificAttachments = domainItemUiState.value.attributes.domainItemAttributes?.values?.firstOrNull {
            // Only the first attribute whose definition id matches is used. A null attribute map
            // and a null attachment list both end up as an empty list.
            it.attributeDefinitionId == attributeDefinitionId
        }
        // Return the field-specific attachments if available, otherwise an empty list
        return specificAttachments?.fieldSpecificAttachments ?: emptyList()
    }

    /**
     * Hides the standalone attachments screen and resets the associated UI state.
     */
    fun hideStandAloneAttachmentsScreen(){
        // Clearing the list together with the flag makes the hidden state the same as the initial
        // value.
        _showStandAloneAttachmentsScreen.value = false to null
    }

    fun onFormDefinitionSelected(
        selectedItem: BottomSheetItem,
        onNavigateForResult: suspend (route: String) -> Any?
            ) {
        // Only the first domain item type for the selected form definition id is used. With no
        // match, the method does nothing and no navigation happens.
        configDatabase
            .domainItemTypeQueries.getDomainItemTypeByFormDefinitionId(selectedItem.id)
            .executeAsList()
            .firstOrNull()
            ?.let {
                // The new item's parent is the item this view model was built for, so the form
                // creates a child of the current item.
                val navModel = NavDomainItemModel(
                    formDefinitionInternalId = it._id,
                    parentDomainItemInternalId = domainItemId
                )
                try {
                    val encodedNavModel =
                        json.encodeToString(NavDomainItemModel.serializer(), navModel)
                    // The route carries isCreate=true, the JSON nav model passed through
                    // encodeQueryParamAndAddToRoutePath, and the parent id as plain text; for
                    // parent 42 it ends with parentDomainItemInternalId=42.
                    val route = "/domain-item"
                        .addQueryParamToRoutePath("isCreate", "true")
                        .encodeQueryParamAndAddToRoutePath(
                            "navModel",
                            encodedNavModel
                        )
                        .addQueryParamToRoutePath(
                            "parentDomainItemInternalId", domainItemId.toString().orEmpty()
                        )
                    // The callback is a suspend function, so it is launched in viewModelScope, and
                    // any value it returns is dropped here.
                    viewModelScope.launch {
                        onNavigateForResult(route)
                    }
                } catch (e: Exception) {
                    // An encoding failure is only logged, and the callback is never called.
                    errorLog("Unable to encode the NavDomainItemModel $navModel", throwable = e)
                }
            }
    }

    fun getGISFeatureId(): String? {
        // Takes the segment after the first slash of relateditemid1. "layer/123/x" gives "123",
        // while a value with no slash, or a null item or field, gives null.
        val split = domainItemData?.relateditemid1?.split("/")
       if (!split.isNullOrEmpty() && split.size > 1) {
           return split[1]
       }
        return null
    }

    fun formModified() {
        // The update runs only while at least one flag is still false, so edits after the first
        // one do not emit new state again.
        if (!_domainItemUiState.value.unsavedChanges || !_enableSaveButtonState.value) {
            _enableSaveButtonState.value = true
            _domainItemUiState.update { it.copy(unsavedChanges = true) }
        }
    }

    suspend fun cancelAutoSync() {
        syncManager.cancelAutoSync()
    }

    suspend fun startAutoSync() {
        syncManager.startAutoSync()
    }

    private fun resetSnackBarState() {
        // Both steps run in one coroutine on the main dispatcher: the snackbar is hidden first,
        // then snackBarState is cleared.
        viewModelScope.launch(Dispatchers.Main) {
            snackbarUtil.hideSnackbar()
            _domainItemUiState.update { it.copy(snackBarState = null) }
        }
    }

    internal suspend fun setFacilityAndLevelId(
        facilityId: String?,
        levelId: String?
    ) {
        // If no item data is loaded, the cache lookup key falls back to "-1".
        val domainItemTypeId = domainItemData?.domainitemtype_id ?: "-1"
        val source = configCache.cityworksDomainItemTypeSourceCache.get(domainItemTypeId)
        // The DI source uses the keys facilityId and levelId, and every other source value uses
        // facility_Id and level_Id. Null or blank ids are skipped, so no updateField call is made
        // for them.
        when (source) {
            CityworksDomainItemSource.DI -> {
                if(!facilityId.isNullOrBlank()) {
                    updateField("facilityId", facilityId)
                }
                if(!levelId.isNullOrBlank()) {
                    updateField("levelId", levelId)
                }
            }
            else -> {
                if(!facilityId.isNullOrBlank()) {
                    updateField("facility_Id", facilityId)
                }
                if(!levelId.isNullOrBlank()) {
                    updateField("level_Id", levelId)
                }
            }
        }
    }
}
