/*
 * Holds the state of a domain item screen as MutableStateFlows and reacts to UI events by running
 * helper routines such as removeAssetWork, each handed this view model, with the data-store ones
 * moved onto Dispatchers.IO. Folder browsing keeps a stack of opened folder ids and one
 * cancellable collection job, so only the newest folder load feeds results. Saving a status change
 * updates the status field, looks up the available actions, builds the custom field map and saves
 * through the repository. Only then does it publish a single UI state update and clear the
 * unsaved-changes flag.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.domainitem.DialogState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel(
    private val credentials: CredentialsServiceInterface,
    private val domainItemId: Long,
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val documentsRepository: DocumentsRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val presenter: DomainItemPresenter,
) : ViewModel(), SyncProgressListenerInterface, DbClient {

    /**
     * Cleared once updateDomainItemStatusAttribute has saved the item through the repository.
     */
    private var modifiedSinceLastSaved = false

    /**
     * hideAddAttachmentsSheet only flips showSheet, so any other fields of this state are kept.
     */
    private val _showAddAttachmentsSheet = MutableStateFlow(
        FieldAddAttachmentSheetState()
    )

    /**
     * Set back to false by hideAssetDeleteConfirmationDialog.
     */
    private val _showAssetDeleteConfirmationDialog = MutableStateFlow(false)

    /**
     * The one running folder collection; openFolder cancels it before starting a new one so an
     * older, slower load cannot overwrite newer results.
     */
    private var folderJob: Job? = null
    /**
     * Stack of opened folder ids whose last entry is the folder on screen; for example, [root, A,
     * B] becomes [root, A] after openParentFolder.
     */
    private val previousFolders = ArrayDeque<String>()

    // Variable holding the raw database object of the domain item.
    private var domainItemData: DomainItemData? = null

    /**
     * Replaced wholesale by updateBarcodeUiState rather than merged.
     */
    private val _barcodeUiState: MutableStateFlow<BarcodeState> = MutableStateFlow(
        BarcodeState()
    )
    /**
     * The title comes from the presenter at construction time, before any item data is loaded.
     */
    private val _domainItemUiState: MutableStateFlow<DomainItemUiState> = MutableStateFlow(
        DomainItemUiState(title = presenter.getDisplayTitleWithIcon())
    )

    suspend fun hideAssetDeleteConfirmationDialog() {
        _showAssetDeleteConfirmationDialog.emit(false)
    }

    suspend fun removeAsset(assetsToBeRemoved: List<Long>) {
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher and passes this view model so the helper can reach its
            // repositories and state.
            removeAssetWork(assetsToBeRemoved, this@DomainItemViewModel)
        }
    }

    suspend fun unlinkWorkActivities(workActivitiesToBeUnlinked: List<Long>) {
        withContext(Dispatchers.IO) {
            unlinkWorkActivitiesWork(workActivitiesToBeUnlinked, this@DomainItemViewModel)
        }
    }

    /**
     * Gets the domain item ids used when Select All is applied to the attribute.
     */
    private suspend fun getMultiSelectAllDomainItemIds(attribute: AttributeUiState): Set<Long> {
        return withContext(Dispatchers.IO) {
            getMultiSelectAllDomainItemIdsWork(attribute, this@DomainItemViewModel)
        }
    }

    /**
     * Gets all selectable domain item ids.
     */
    suspend fun getSelectableDomainItemIds(attribute: AttributeUiState): Set<Long> {
        return withContext(Dispatchers.IO) {
            getSelectableDomainItemIdsWork(attribute, this@DomainItemViewModel)
        }
    }

    /**
     * Determines whether a child should be included in the list of domain items that can be
     * selected in multiselect attribute
     */
    private suspend fun shouldIncludeChild(
        child: DomainItemListDisplayItem?,
        attribute: AttributeUiState
    ): Boolean {
        return withContext(Dispatchers.IO) {
            shouldIncludeChildWork(attribute, this@DomainItemViewModel, child)
        }
    }

    /**
     * The new state ignores the previous value, so callers must pass a complete BarcodeState.
     */
    fun updateBarcodeUiState(state: BarcodeState) {
        _barcodeUiState.update { state }
    }

    /**
     * Hides the add-attachments sheet for the field.
     */
    fun hideAddAttachmentsSheet() {
        _showAddAttachmentsSheet.update {
            it.copy(showSheet = false)
        }
    }

    /**
     * Shows a user facing snack bar message.
     */
    fun showSnackBarMessage(message: String, type: SnackbarType) {
        // Launches on Main and returns at once, so the snackbar shows only after the coroutine
        // runs and the method can be called from any thread.
        viewModelScope.launch(Dispatchers.Main) {
            _domainItemUiState.update { state ->
                state.copy(
                    snackbarState = SnackbarState(
                        descriptionString = message,
                        type = type
                    )
                )
            }
        }
    }

    /**
     * Returns without saving when no item data is loaded or its type is missing from the config
     * cache; otherwise it persists the status change and refreshes the actions.
     */
    suspend fun updateDomainItemStatusAttribute(state: ActionState) {
        val safeDomainItemData = domainItemData ?: return //safety should not happen
        val safeDomainItemType = configCache.getDomainItemTypeCache().get(
            safeDomainItemData.domainitemtype_id
        ) ?: return //safety should not happen
        // updateUi is false because the single state update after the save refreshes the screen.
        updateField(
            key = DomainItemUtil.Property.workOrderStatus.columnName(),
            value = state.updatedStatus,
            updateUi = false
        )
        // The status id is read from the data captured when this method started.
        val actions = getActions(
            domainItemTypeId = safeDomainItemType._id,
            statusId = safeDomainItemData.domainitemstatus_id
        )
        // Filled as a side effect by createAttributeCustomFieldDataMap and then passed to
        // saveDomainItem together with that call's returned data.
        val attributesCustomFieldMap = mutableMapOf<String, CustomFieldData>()
        val updatedDomainItemData = createAttributeCustomFieldDataMap(
            _domainItemUiState.value.attributes.domainItemAttributes,
            attributesCustomFieldMap
        )
        domainItemRepository.saveDomainItem(
            isCreate = isCreate,
            domainItemData = updatedDomainItemData,
            attributesCustomFieldValues = attributesCustomFieldMap,
            statusText = safeDomainItemData.status
        )
        // hasActions mirrors whether any actions came back; the snackbar and close flag come from
        // the action state, and any open dialog is closed.
        _domainItemUiState.update {
            it.copy(
                attributes = it.attributes.copy(
                    hasActions = actions.isNotEmpty(),
                ),
                actions = actions,
                dialogState = null,
                snackbarState = state.snackbarState,
                isLoading = false,
                closeScreen = state.closeScreen
            )
        }
        // Reset only after saveDomainItem has returned.
        modifiedSinceLastSaved = false
    }

    private fun navigateToDetail(internalId: Long, columnName: String, onNavigate: (String) -> Unit) {
        // This view model acts as the presenter, and the current item's internal id is null when
        // no data is loaded.
        val route = createRouteToViewChildDomainItem(
            presenter = this,
            domainItemId = domainItemData?.internalid,
            internalId = internalId,
            tabName = columnName
        )
        // The event is logged before onNavigate so it is recorded even if navigation leaves the
        // screen.
        trackAnalyticDomainItemEvent(DomainItemEvents.OnRelatedDomainItemSelected(columnName))
        onNavigate(route)
    }

    private fun openParentFolder() {
        // Needs both the current folder and a parent; with only the root on the stack, nothing
        // happens.
        if (previousFolders.size > 1) {
            previousFolders.removeLast() // The "current" folder which is the child
            // The parent is popped as well because openFolder pushes it back onto the stack.
            val parent = previousFolders.removeLast()
            openFolder(parent)
        }
    }

    // Cancels any running folder load and collects the contents of the given folder.
    private fun openFolder(
        folderId: String,
        columnName: String? = null,
        documentTreeMode: DocumentsView.DocumentTreeMode? = null
    ) {
        folderJob?.cancel()
        // Compared with the project root folder id from the credentials service; the collector
        // receives this flag.
        val isRootFolder = folderId == credentials.getProjectRootFolderId()
        // Pushed before loading, so the stack shows the requested folder even while its contents
        // are still arriving.
        previousFolders.addLast(folderId)
        folderJob = viewModelScope.launch {
            documentsRepository.loadFolder(folderId)
                .collect(
                    openFolderCollector(
                        isRootFolder,
                        folderId,
                        columnName,
                        documentTreeMode
                    )
                )
        }
    }

    fun handleDialogActions(
        dialogState: DialogState,
        onBack: () -> Unit,
        onNavigate: (String) -> Unit
    ) {
        // Runs in viewModelScope, so the work is cancelled with the view model and this call
        // returns immediately.
        viewModelScope.launch {
            handleDialogActionsWork(
                dialogState = dialogState,
                onBack = onBack,
                onNavigate = onNavigate
            )
        }
    }

    /**
     * Switches to the classification of the current domain item type when the domain item
     * has no related domain items in the create flow.
     */
    private fun checkAndSwitchClassification() {
        // An empty list means no pending attribute edits are passed to the check.
        val hasRelatedDomainItems = domainItemRepository.hasRelatedDomainItemsInCreateFlow(
            domainItemId = domainItemId,
            modifiedAttributeList = listOf()
        )
        if (!hasRelatedDomainItems) {
            // The fallback key is used when no item data is loaded; if no type is found,
            // switchClassification receives null.
            val domainItemType = configCache.getDomainItemTypeCache()
                .get(domainItemData?.domainitemtype_id ?: "-1")
            domainItemRepository.switchClassification(domainItemType?.domain_item_classification_id)
        }
    }
}
