/*
 * Holds the screen state for one domain item and reacts to user actions and sync events. State
 * lives in private MutableStateFlows: the UI state, the save-button flag and the stand-alone
 * attachments pair. The methods write these flows, and the attachment lookup reads the current UI
 * state snapshot. Auto-sync start and cancel go to a SyncManager built from the same progress
 * listener, scope, repository and client. DbClient and sync-progress members are delegated to the
 * constructor arguments.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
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
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val dataRepository: DataRepositoryInterface,
    private val dtsClient: DtsClient,
    private val syncProgressListenerDelegate: SyncProgressListenerDelegate,
    private val domainItemId: Long
) : ViewModel(),
    DbClient by dataRepository,
    SyncProgressListenerInterface by syncProgressListenerDelegate {
    private val dialogDelegate =
        DomainItemDialogDelegate()

    /**
     * Shares syncProgressListenerDelegate with the class delegation, so sync progress reaches the
     * same listener this view model exposes.
     */
    private val syncManager: SyncInterface =
        SyncManager(syncProgressListenerDelegate, viewModelScope, dataRepository, dtsClient)

    private val _enableSaveButtonState = MutableStateFlow(value = false)

    /**
     * First is whether the attachments screen is shown, second is the attachments to show; false
     * to null means hidden.
     */
    private val _showStandAloneAttachmentsScreen = MutableStateFlow<Pair<Boolean, List<AttachmentListDisplayItem>?>>(false to null)

    private var domainItemData: DomainItemData? = null

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * An ok result always gives a success snackbar. A failure picks its feedback by errorCode: the
     * no-network code opens a dialog, the license code shows a snackbar with the server
     * errorMessage appended after a colon, and any other code, including null, shows a generic
     * failure snackbar.
     */
    fun handleSaveGisDataResult(result: UnitResult) {
        if (!result.ok) {
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> {
                    dialogDelegate.showNetworkErrorDialog(
                        message = SharedRes.strings.network_error_dialog_save_gis_data_body
                    )
                }

                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" ->
                {
                    showSnackBarMessage(
                        message = "${text(SharedRes.strings.failed_to_save_gis_data_license_exception)}:${result.errorMessage}",
                        type = SnackbarType.ERROR
                    )
                }

                else -> {
                    showSnackBarMessage(
                        message = text(SharedRes.strings.failed_to_save_gis_data),
                        type = SnackbarType.ERROR
                    )
                }
            }
        } else {
            showSnackBarMessage(
                message = text(SharedRes.strings.changes_saved_successfully),
                type = SnackbarType.SUCCESS
            )
        }
    }

    /**
     * Only a non-empty list opens the screen. With no attachments the flow is left unchanged and
     * the lookup is just logged.
     */
    private fun standAloneAttachmentsScreen(attributeDefinitionId: String) {
        val attachments = getFieldSpecificAttachments(attributeDefinitionId)
        if (attachments.isNotEmpty()) {
            _showStandAloneAttachmentsScreen.value = true to attachments
        } else {
            info("No Attachments found for this field with attributeDefinitionId : $attributeDefinitionId")
        }
    }

    private fun getFieldSpecificAttachments(attributeDefinitionId: String): List<AttachmentListDisplayItem> {
        val uiState = domainItemUiState.value
        val attributesUi = uiState.attributes
        val domainItemAttributesUi = attributesUi.domainItemAttributes
        // Takes the first attribute whose definition id matches, so later duplicates are ignored.
        // A null attribute map or no match yields an empty list.
        val attributeUi = domainItemAttributesUi?.values?.firstOrNull {
            it.attributeDefinitionId == attributeDefinitionId
        }
        return attributeUi?.fieldSpecificAttachments ?: emptyList()
    }

    fun hideStandAloneAttachmentsScreen() {
        _showStandAloneAttachmentsScreen.value = false to null
    }

    /**
     * Does nothing when no domain item type matches the selected form definition id. Otherwise it
     * builds a create route for a nested item whose parent is this item.
     */
    fun onFormDefinitionSelected(selectedItem: BottomSheetItem, onNavigateForResult: suspend(String) -> Any?) {
        configDatabase.domainItemTypeQueries.getDomainItemTypeByFormDefinitionId(selectedItem.id).executeAsList().firstOrNull()?.let { domainItemTypeRef ->
            val nestedNavModel = NavDomainItemModel(
                domainItemTypeId = domainItemTypeRef._id,
                parentDomainItemInternalId = this.domainItemId
            )
            try {
                val navModelJsonString = json.encodeToString(NavDomainItemModel.serializer(), nestedNavModel)
                // Adds isCreate=true, then the JSON nav model, then the parent id, each as a query
                // parameter on the path.
                var newRoutePathAddCreate = addQueryParamToRoutePath("/domain-item","isCreate","true")
                newRoutePathAddCreate = addQueryParamToRoutePath(newRoutePathAddCreate,"navModel",navModelJsonString)
                newRoutePathAddCreate = addQueryParamToRoutePath(newRoutePathAddCreate,"parentDomainItemInternalId",this.domainItemId.toString())
                val route = newRoutePathAddCreate
                // onNavigateForResult is a suspend function, so it must run inside a coroutine.
                viewModelScope.launch {
                    onNavigateForResult(route)
                }
            } catch (e: Exception) {
                errorLog("Unable to encode the NavDomainItemModel $nestedNavModel",e)
                // Returns from onFormDefinitionSelected itself, not just the let block, after
                // logging the encode failure.
                return
            }
        }
    }

    fun getGISFeatureId(): String? {
        val domainItem = domainItemData ?: return null
        // Returns null when no item data or related id is present. For example "a/123/b" splits
        // into three parts and yields "123", while "abc" has one part and yields null.
        val relatedItemId1 = domainItem.relateditemid1 ?: return null
        // The feature id is the second segment of the related item id
        val splits = relatedItemId1.split("/")
        if (splits.size > 1) {
            return splits[1]
        }
        return null
    }

    fun formModified() {

        // Once both flags are already set, the method returns early so the flows are not written
        // again.
        if (_domainItemUiState.value.unsavedChanges &&
            _enableSaveButtonState.value
        ) return
        _enableSaveButtonState.value = true
        _domainItemUiState.update { state ->
            state.copy(unsavedChanges = true)
        }
    }

    suspend fun cancelAutoSync() {
        syncManager.cancelAutoSync()
    }

    suspend fun startAutoSync() {
        syncManager.startAutoSync()
    }

    private fun resetSnackBarState() {
        // Clears the snackbar message on the Main dispatcher inside viewModelScope, so the change
        // is made asynchronously rather than before the method returns.
        viewModelScope.launch(Dispatchers.Main) {
            _domainItemUiState.update { state ->
                state.copy(
                    snackBarMessage = null,
                )
            }
        }
    }

}
