package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.workflow.DomainItemType

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val credentials: CredentialsServiceInterface,
    val scriptHelper: ScriptHelperInterface,
    private val documentsRepository: DocumentsRepositoryInterface,
    private val domainItemId: Long,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val _showAddAttachmentsSheet = MutableStateFlow(FieldAddAttachmentSheetState())

    private var folderJob: Job? = null

    // Stack of opened folder ids; the last entry is the folder currently shown
    private val previousFolders = ArrayDeque<String>()

    private var domainItemData: DomainItemData? = null

    private val scriptProvider: ScriptProviderInterface

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    fun hideAddAttachmentsSheet() {
        _showAddAttachmentsSheet.update { it.copy(false) }
    }

    fun showSnackBarMessage(message: String, type: SnackbarType) {
        _domainItemUiState.update {
            // Any earlier snackbar state is replaced, not queued.
            it.copy(snackbarState = SnackbarState(message = message, type = type))
        }
    }

    private fun navigateToDetail(internalId: Long, columnName: String, onNavigate: (String) -> Unit) {
        val route = createRouteToViewChildDomainItem(domainItemData?.internalid, internalId, columnName)
        onNavigate(route)
    }

    private fun openParentFolder() {
        // With one entry or none there is no parent to go back to, so the call does nothing.
        // Example: [root, A, B] becomes [root], and then openFolder(A) makes it [root, A].
        if (previousFolders.size > 1) {
            // Drop the current folder, then reopen its parent (openFolder pushes it again)
            previousFolders.removeLast()
            val parent = previousFolders.removeLast()
            openFolder(parent)
        }
    }

    private fun openFolder(
        folderId: String,
        columnName: String? = null,
        documentTreeMode: DocumentsView.DocumentTreeMode? = null
    ) {
        // Cancel the previous load first so a slower, older folder can't emit after this one and
        // overwrite what is shown.
        folderJob?.cancel()
        val isRootFolder = folderId == credentials.projectRootFolderId
        // The id is pushed before loading starts, so the stack already names this folder while its
        // contents are still arriving.
        previousFolders.addLast(folderId)
        folderJob = viewModelScope.launch {
            documentsRepository.loadFolder(folderId).collect { folder ->
                onFolderLoaded(folder, isRootFolder, folderId, columnName, documentTreeMode)
            }
        }
    }

    fun handleDialogActions(dialogState: DialogState, onBack: () -> Unit, onNavigate: (String) -> Unit) {
        // The work is tied to viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            onDialogAction(dialogState, onBack, onNavigate)
        }
    }

    private fun checkAndSwitchClassification() {
        // Classification is switched only when no related items exist for this item.
        val hasRelatedDomainItems = domainItemRepository.hasRelatedDomainItemsInCreateFlow(domainItemId, emptyList())
        if (!hasRelatedDomainItems) {
            val domainItemTypeCache = configCache.domainItemTypeCache
            // When the item has no type id, "-1" is looked up instead, and a missing entry gives a
            // null classification id.
            val domainItemType = domainItemTypeCache.get(domainItemData?.domainitemtype_id ?: "-1") as DomainItemType?
            domainItemRepository.switchClassification(domainItemType?.domain_item_classification_id)
        }
    }

    private fun updateDisplayGroupList(filteredDomainAttributes: Map<String, AttributeUiState>) {
        val copyCustomFieldPages = mutableListOf<CustomFieldPage>()
        // When there are no pages, both lists are written back empty.
        _domainItemUiState.value.attributes.customFieldPages?.forEach { customFieldPage ->
            // A page is shown when at least one of its fields is visible
            val isVisible = customFieldPage.fields.any { filteredDomainAttributes[it]?.visible == true }
            copyCustomFieldPages.add(customFieldPage.copy(show = isVisible))
        }
        // The selection is carried over by page id from the previous list. If the selected page is
        // now hidden, no tab stays selected.
        val displayGroupList = copyCustomFieldPages.filter { it.show }.map { customFieldPage ->
            val selectedId = _domainItemUiState.value.attributes.displayGroupList
                ?.firstOrNull { it.isSelected }
                ?.id
            DisplayGroupsDisplayItem(
                name = customFieldPage.name,
                isSelected = selectedId == customFieldPage.id,
                id = customFieldPage.id,
                displayAsTab = customFieldPage.displayAsTab
            )
        }
        _domainItemUiState.update {
            it.copy(
                attributes = _domainItemUiState.value.attributes.copy(
                    customFieldPages = copyCustomFieldPages,
                    displayGroupList = displayGroupList
                )
            )
        }
    }

    fun updateField(
        name: String,
        newValue: Any?,
        attachmentSyncStatus: AttachmentSyncStatus? = null,
        onNavigateForResult: (suspend (String) -> Any?)? = null
    ) {
        viewModelScope.launch {
            setFieldValue(name, newValue, attachmentSyncStatus, onNavigateForResult)
        }
    }

    fun runOnAttributeChangedScripts(columnName: String?, onResult: ((ScriptResult?) -> Unit)? = null) {
        // Scripts run on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            val scriptStarted = scriptHelper.runOnAttributeChangedScript(
                columnName,
                scriptProvider,
                viewModelScope
            ) { result: ScriptResult? ->
                info("DomainItemViewModel: Script onChange result: $result")
                // A null result or one without attributes applies an empty set of validations.
                val scriptValidations = result?.attributes ?: emptyMap()
                // Validations are applied to the UI state as it is when the result arrives, not as
                // it was when the script started.
                applyScriptFieldValidations(scriptValidations, _domainItemUiState.value, columnName)
                onResult?.invoke(result)
            }
            // No script ran, so report an empty result right away
            if (!scriptStarted) {
                onResult?.invoke(null)
            }
        }
    }
}
