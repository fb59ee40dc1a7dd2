/*
 * Backs the screen for one domain item, fixed by domainItemId. It publishes a DomainItemUiState
 * through a read-only StateFlow, and its methods either edit that state or call the repository for
 * this item. A comment goes one of two ways: straight to the repository, or into the comment-type
 * attribute held in the UI state; both ways end with formModified. Leaving the screen reads the
 * loaded domainItemData to decide whether to ask the user first. Map captures are written to
 * document storage and handed back as a DocumentResult.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import FILE_PATH_SEPARATOR
import documentRoot
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.DatabaseUtil
import com.welvavex.data.Sequence
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.typeviews.comments.TypeViewCommentsViewModel
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.DomainItem

class DomainItemViewModel(
    val domainItemRepository: DomainItemRepositoryInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val domainItemId: Long,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val enableSaveButtonState: StateFlow<Boolean>

    private val syncProgessViewState: StateFlow<SyncProgressState>

    /**
     * Null until it is assigned. While it is null, showExitConfirmationDialog always shows the
     * dialog and saveComment returns without saving.
     */
    private var domainItemData: DomainItemData? = null

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * Copies the item through the repository taken from the Koin root scope. The duplicating
     * message is shown in the sync progress view before the copy and replaced with empty text
     * after it. If copy throws, the second update is skipped.
     */
    private suspend fun duplicate() : DomainItem {
        val repository = getKoin().scopeRegistry.rootScope.get<EbuilderDataRepositoryInterface>()
        updateSyncProgressView(
            syncProgessViewState.value.copy(text(SharedRes.strings.duplicating_activity_message), true, null, false),
            null,
            null
        )
        val item = repository.copy(domainItemId).also {
            updateSyncProgressView(
                syncProgessViewState.value.copy("", false, progress = true),
                null,
                null
            )
        }
        return item
    }

    suspend fun getDomainItem(internalId: Long): DomainItemDisplayItem? {
        // Runs the repository lookup on the IO dispatcher, so the caller's thread is not blocked.
        // A null result is passed on unchanged.
        return withContext(Dispatchers.IO) {
            domainItemRepository.findDomainItem(internalId)
        }
    }

    fun showExitConfirmationDialog(onBack: () -> Unit) {
        // Action items leave without asking for confirmation
        if (domainItemData?.let {
                DatabaseUtil.safeExecuteAsOneOrNull(
                    configDatabase.action_DomainItemTypeQueries.findByActionId(it.domainitemtype_id)
                )
            } != null) {
            onBack.invoke()
        } else {
            // The dialog is told there is something to save only when saving is enabled and the UI
            // state has unsaved changes.
            dialogDelegate.showExitConfirmationDialog(enableSaveButtonState.value && _domainItemUiState.value.unsavedChanges) {
                // An item left while DOWNLOADING is set back to PENDING_DETAILS before onBack
                // runs, so it does not keep the downloading status.
                if (domainItemData?.syncStatus == "DOWNLOADING") {
                    domainItemRepository.updateDomainItemSyncStatus(domainItemId, "PENDING_DETAILS")
                }
                onBack.invoke()
            }
        }
    }

    private suspend fun saveComment(commentText: String, isPrivate: Boolean, commentDomainItemId: Long) {
        // The repository needs both ids. If either is missing, the comment is dropped without
        // notice and formModified is not called.
        val domainItemTypeId = domainItemUiState.value.domainItemTypeId ?: return
        val domainItemStatusId = domainItemData?.domainitemstatus_id ?: return
        domainItemRepository.addDPDNewCommentAsDomainItem(commentDomainItemId, commentText, isPrivate, domainItemTypeId, domainItemId, domainItemStatusId)
        formModified()
    }

    private fun saveFieldTypeComment(commentText: String, isPublic: Boolean) {
        val attributesMap = domainItemUiState.value.attributes.domainItemAttributes ?: return
        val mutableAttrMap = attributesMap.toMutableMap()
        // Only the first attribute whose field type is comments receives the new comment.
        val commAttrEntry = mutableAttrMap.entries.firstOrNull {
            it.value.fieldType == FieldType.FieldTypeComments
        } ?: return
        val commAttrState = commAttrEntry.value
        val columnName = commAttrEntry.key
        // A missing or non-list value starts a fresh empty list. A missing template, config or
        // summary column ends the method with the state unchanged.
        val existingComments = (commAttrState.value as? List<Map<String, Any?>>)?.toMutableList() ?: mutableListOf()
        val commentTemplate = (commAttrState.newValueTemplate as? Map<String, Any?>)?.toMutableMap() ?: return
        val config = commAttrState.config ?: return
        val commentColumnName = config.summaryDisplayFields?.firstOrNull() ?: return

        // The first summary display field names the column that holds the text. The author is the
        // stored employee login name, and each comment also gets a value from Sequence.getNextVal.
        val commentAttrMap = TypeViewCommentsViewModel.buildCommentAttributes(commentTemplate, isPublic, commentText, commentColumnName, commentTemplate, getUserPreferences().getStringPref("pk_cw_employee_login_name"), Sequence.getNextVal())
        existingComments.add(commentAttrMap)
        val updatedAttribute = commAttrState.copy(value = existingComments)
        // The copied map takes the new attribute under the same column key, so the map still held
        // in state is not modified.
        mutableAttrMap[columnName] = updatedAttribute
        _domainItemUiState.update { prev ->
            prev.copy(
                attributes = _domainItemUiState.value.attributes.copy(
                    domainItemAttributes = updateAttributeFieldTypeDomainItems(mutableAttrMap)
                )
            )
        }
        formModified()
    }

    suspend fun saveMapCapture(imageBitmap: ImageBitmap, actionTarget: DocumentActionTarget): DocumentResult {
        // The base name is built from epoch seconds. For example, 1234 gives map_capture-1234 and
        // the path documentRoot, separator, map_capture-1234.png.
        val now = Clock.System.now().epochSeconds
        val pictureFileBaseName = "map_capture-$now"
        val pictureFileExt = "png"

        val pictureFileName = "${documentRoot}${FILE_PATH_SEPARATOR}${pictureFileBaseName}.$pictureFileExt"

        // save the image
        fileDependenciesHelper.getFileStorage().saveFile(imageBitmap, pictureFileName)

        val doc = DocumentInfo(pictureFileName, pictureFileBaseName, pictureFileExt)
        // The result holds the one saved document, tagged MAP_CAPTURE, together with the caller's
        // action target.
        val docResult = DocumentResult(listOf(doc), CameraDocumentType.MAP_CAPTURE, actionTarget)

        return docResult
    }
}
