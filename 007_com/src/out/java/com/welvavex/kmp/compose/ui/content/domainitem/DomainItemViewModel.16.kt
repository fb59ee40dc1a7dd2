/*
 * A screen model for one domain item, keyed by domainItemId. It keeps screen, barcode and
 * attachment-sheet state in state flows, and runs repository work in viewModelScope coroutines
 * that write their results back into _domainItemUiState. The attachment sheet browses folders
 * through a stack of opened folder ids and a single folder-loading job that is cancelled before
 * any new load starts. domainItemData is shared by navigation, note deletion and the
 * classification check, and each of them reads it with safe calls.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.input.TextFieldValue
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.domainitem.DialogState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.jetbrains.compose.resources.getString
import tables.workflow.DomainItemType

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val credentials: CredentialsServiceInterface,
    private val documentsRepository: DocumentsRepositoryInterface,
    private val domainItemId: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface {

  /**
   * The screen starts in a loading state, and originalTimestamp records the epoch milliseconds at
   * the moment the view model was created.
   */
  private val _domainItemUiState = MutableStateFlow(
      DomainItemUiState(attributes = AttributesUiState(isLoading = true), originalTimestamp = Clock.System.now().toEpochMilliseconds())
  )
  private val _barcodeUiState = MutableStateFlow(BarcodeState())
  private val _showAddAttachmentsSheet = MutableStateFlow(FieldAddAttachmentSheetState())
  /**
   * Holds the only active folder collection, so that a stale folder's emissions never overwrite
   * the state of the folder now open.
   */
  private var folderJob: Job? = null
  /**
   * A stack of opened folder ids whose last entry is the folder currently shown.
   */
  private val previousFolders = ArrayDeque<String>()

  /**
   * Stays null until it is assigned; callers pass null or the "-1" key through rather than
   * failing.
   */
  private var domainItemData: DomainItemData? = null

  fun updateBarcodeUiState(state: BarcodeState) {
    _barcodeUiState.update { state }
  }

  fun hideAddAttachmentsSheet() {
    // Cancelling matters because each emission from the folder flow sets show = true again, which
    // would reopen the sheet.
    folderJob?.cancel()
    _showAddAttachmentsSheet.update { it.copy(show = false) }
  }

  fun showSnackBarMessage(message: String, type: SnackbarType) {
    // The state update is posted on Main, so the message appears after any update that is already
    // queued there.
    viewModelScope.launch(Dispatchers.Main) {
      _domainItemUiState.update {
        it.copy(snackBarState = SnackbarState(snackBarType = type, message = message))
      }
    }
  }

  private fun navigateToDetail(internalId: Long, columnName: String, onNavigate: (route: String) -> Unit) {
    onNavigate(createRouteToViewChildDomainItem(this, domainItemData?.internalid, internalId, columnName))
  }

  private fun openParentFolder() {
    // For example, with the stack [root, A, B], B is removed and then A is popped and reopened;
    // openFolder pushes A back, leaving [root, A]. With one entry or none, nothing happens.
    if (previousFolders.size > 1) {
      previousFolders.removeLast() // drop the current folder; the parent is added back when it is opened
      openFolder(previousFolders.removeLast())
    }
  }

  private fun openFolder(folderId: String, columnName: String? = null, documentTreeMode: DocumentsView.DocumentTreeMode? = null) {
    folderJob?.cancel()
    // Marks whether this folder is the project root held by the credentials service.
    val isRootFolder = folderId == credentials.getProjectRootFolderId()
    previousFolders.addLast(folderId)
    folderJob = viewModelScope.launch {
      // Every emission rewrites the attachment state, keeps only FOLDER entries, and keeps the
      // previous section and tree mode when the caller passes null for them.
      documentsRepository.loadFolder(folderId).collect { folderItems ->
        _domainItemUiState.update { prev ->
          prev.copy(
              addAttachmentState = prev.addAttachmentState.copy(
                  isError = folderItems.errorMessage != null,
                  errorMessage = folderItems.errorMessage ?: "",
                  folderId = folderId,
                  isProjectRoot = isRootFolder,
                  showFolderItems = true,
                  error = folderItems.error,
                  isLoding = folderItems.isLoading,
                  items = folderItems.contents.filter { it.type == DocumentFileType.FOLDER },
                  section = columnName ?: prev.addAttachmentState.section,
                  treeMode = documentTreeMode ?: prev.addAttachmentState.treeMode
              )
          )
        }
        // The sheet's loading flag follows each emission, and the sheet is shown on the first one.
        _showAddAttachmentsSheet.update {
          it.copy(isLoading = folderItems.isLoading, show = true)
        }
      }
    }
  }

  /**
   * Each action runs sequentially inside one coroutine, so the suspend repository calls finish
   * before the dialog state is reset and the snackbar is shown.
   */
  fun handleDialogActions(dialogState: DialogState, onBack: () -> Unit, onNavigate: (route: String) -> Unit) {
    viewModelScope.launch {
      when(dialogState) {
        DialogState.AddLocationNotesDialog -> {
          hideLoaderDialog()
          // The note text is read here, before the next update clears dialogTextValue.
          domainItemRepository.addNotesToDomainItem(_domainItemUiState.value.dialogTextValue.text, domainItemId)
          _domainItemUiState.update {
            it.copy(dialogTextValue = TextFieldValue(""), dialogState = DialogState.None)
          }
          // Runs after the note is saved, so the related-item check sees the new note, and before
          // the page sections reload.
          checkAndSwitchClassification()
          dismissLoaderDialog()
          showSnackBarMessage(getString(Res.string.notes_saved), SnackbarType.Positive)
          getPageAttributeSections(domainItemId = domainItemId)
        }
        DialogState.EditLocationNotesDialog -> {
          // If the selected language is English and the dialog value begins with "import"
          // (ignoring case), an alert is raised instead of saving the note.
          if(configCache.getSelectedLanguageStrings()?.language_tag == Language.English.tag && _domainItemUiState.value.dialogValue.isNotEmpty() && _domainItemUiState.value.dialogValue.startsWith("import",true)) {
            _domainItemUiState.update {
              it.copy(showAlertDialog = true)
            }
          } else {
            updateNoteOnDomainItem()
          }
        }
        DialogState.DeleteLocationNotesDialog -> {
          hideLoaderDialog()
          // The note id comes from notesList and may be null when no notes are loaded.
          domainItemRepository.deleteDomainItemNotes(
              internalId = _domainItemUiState.value.notesList?.internalId,
              columnId = domainItemRepository.getPageNoteColumnId(),
              domainItemId = domainItemId,
              bursted = domainItemData?.bursted
          )
          _domainItemUiState.update {
            it.copy(dialogState = DialogState.None)
          }
          dismissLoaderDialog()
          showSnackBarMessage(getString(Res.string.notes_deleted), SnackbarType.Positive)
        }
        // This only resets the dialog state and does no repository work.
        DialogState.None -> {
          hideLoaderDialog()
          _domainItemUiState.update {
            it.copy(dialogState = DialogState.None)
          }
          dismissLoaderDialog()
        }
      }
    }
  }

  private fun checkAndSwitchClassification() {
    // The check is given an empty list, so it depends on domainItemId alone.
    val hasRelatedDomainItems = domainItemRepository.hasRelatedDomainItemsInCreateFlow(domainItemId, emptyList())
    if(hasRelatedDomainItems.not()) {
      // A missing type id looks up the key "-1", and the nullable cast means a missing entry
      // passes a null classification id.
      val domainItemType = configCache.getDomainItemTypeCache().get(domainItemData?.domainitemtype_id ?: "-1") as DomainItemType?
      domainItemRepository.switchClassification(domainItemType?.domain_item_classification_id)
    }
  }

  private fun updateDisplayGroupList(filteredDomainAttributes: Map<String, AttributeUiState>) {
    val copyCustomFieldPages = mutableListOf<CustomFieldPage>()
    // If customFieldPages is null, both of the lists written below end up empty.
    _domainItemUiState.value.attributes.customFieldPages?.forEach { customFieldPage ->
      // a page is visible when at least one of its fields is visible
      val isVisible = customFieldPage.fields.any { fieldName ->
        filteredDomainAttributes[fieldName]?.visible == true
      }
      copyCustomFieldPages.add(customFieldPage.copy(isVisible = isVisible))
    }
    // Only pages whose show flag is true become tabs; a tab stays selected only if its id matches
    // the group that is currently selected.
    val displayGroupList = copyCustomFieldPages.filter { page -> page.show }.map { page ->
      DisplayGroupsDisplayItem(
          title = page.name,
          isSelected = _domainItemUiState.value.attributes.displayGroupList?.find { it.isSelected }?.id == page.id,
          id = page.id,
          displayAsTab = page.displayAsTab
      )
    }
    // Both lists are written in a single update, so the pages and the tabs never fall out of step.
    _domainItemUiState.update {
      it.copy(attributes = _domainItemUiState.value.attributes.copy(customFieldPages = copyCustomFieldPages, displayGroupList = displayGroupList))
    }
  }

}
