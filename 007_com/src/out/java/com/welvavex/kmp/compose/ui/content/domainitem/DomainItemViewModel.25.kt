/*
 * Backs the screen for the domain item whose id is domainItemId, pulling its repositories and
 * helpers from Koin and keeping UI state in MutableStateFlows behind read-only StateFlow views. It
 * duplicates the item and reports progress through updateSyncProgressView, builds a GisAssetModel
 * from a map feature's attributes, and decides whether leaving the screen needs a confirmation
 * dialog. Both the exit check and comment saving read domainItemData, so their results depend on
 * whether it has been set.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.DomainItem

class DomainItemViewModel(
    val domainItemId: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val domainItemRepository: DomainItemRepositoryInterface = getKoin().get()

    private val createDomainItemHelper: CreateDomainItemHelperInterface = getKoin().get()
    private val dialogDelegate: DomainItemDialogDelegate = DomainItemDialogDelegate()

    private val mapRepository: MapRepository = getKoin().get()

    private val _enableSaveButtonState = MutableStateFlow(false)
    private val enableSaveButtonState: StateFlow<Boolean> = _enableSaveButtonState
    /**
     * Nothing in this class writes to this flow; duplicate copies its current value as the base
     * for each progress update.
     */
    private val syncProgessViewState: StateFlow<SyncProgressState> = MutableStateFlow(SyncProgressState())
    /**
     * While this is null, showExitConfirmationDialog treats the item as a non-action type and
     * saveComment returns without saving.
     */
    private var domainItemData: DomainItemData? = null

    private val _domainItemUiState = MutableStateFlow<DomainItemUiState>(
        DomainItemUiState(
            supportingText = text(SharedRes.strings.savingInfo_message),
        )
    )

    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState

    private suspend fun duplicate(): DomainItem {
        val ebDataRepository = getKoin().get<EbuilderDataRepositoryInterface>()
        // The positional arguments put the duplicating message and true into the first two fields
        // of SyncProgressState, and both trailing parameters are passed as null.
        updateSyncProgressView(
            syncProgessViewState.value.copy(
                text(SharedRes.strings.duplicating_activity_message),
                true,
                null,
                false
            ),
            null,
            null
        )
        val copiedInstance =
            ebDataRepository.copy<DomainItem>(domainItemId)
        // Runs only if copy returned normally; it clears the message, hides the progress and marks
        // the work complete.
        updateSyncProgressView(
            syncProgessViewState.value.copy(
                displayMessage = "",
                showProgress = false,
                showComplete = true
            ),
            null,
            null
        )
        return copiedInstance
    }

    suspend fun createGisAssetModel(featureItem: FeatureItem?): GisAssetModel {
        // Attributes are fetched only when both layerName and featureId are non-null. The key list
        // drops a null description, so layerName "Pipes" with no description looks up just
        // ["Pipes"]. Keys are renamed to their columnName, and a null lookup result falls back to
        // an empty map.
        val childFeatureAttributes: Map<String, Any> =
            if (featureItem?.layerName != null && featureItem.featureId != null) {
                listOfNotNull(featureItem.layerName, featureItem.description).let {
                    mapRepository.getGISFeatureAttributes(
                        it,
                        featureItem.featureId!!
                    )?.mapKeys { it.key.columnName }
                }
            } else {
                emptyMap()
            } ?: emptyMap()
        // A null layerName is sent as a one-element list holding an empty string.
        val layerNameToCWEntitData =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(
                arrayListOf(featureItem?.layerName ?: "")
            )
        createDomainItemHelper.getUiFieldValueEntityTypeCode(
            layerNameToCWEntitData,
            featureItem?.layerName,
            childFeatureAttributes
        ).let {
            // The pair's second element is passed before its first. The display value defaults to
            // the feature id, so featureId 42 gives "Feature 42".
            return createDomainItemHelper.createGisAssetModel(
                featureItem?.featureId,
                featureItem?.displayValue ?: "Feature ${featureItem?.featureId}",
                featureItem?.mapGeometry?.formatJsonGeometry(),
                featureItem?.layerName,
                it.second,
                it.first,
                featureItem?.description
            )
        }
    }

    fun showExitConfirmationDialog(onBack: () -> Unit) {
        // The item counts as an action type when a row is found for its domainitemtype_id.
        var isActionTypeDomainItem = false
        this.domainItemData?.let {
            isActionTypeDomainItem =
                DatabaseUtil.safeExecuteAsOneOrNull(
                    configDatabase.action_DomainItemTypeQueries.findByActionId(
                        it.domainitemtype_id
                    )
                ) != null
        }
        // Action-type items leave at once, with no dialog.
        if (isActionTypeDomainItem) {
            onBack()
        } else {
            // Both flags must hold. An unsavedChanges of null counts as unmodified, so the dialog
            // gets false.
            val formModified: Boolean = enableSaveButtonState.value && _domainItemUiState.value.unsavedChanges == true
            dialogDelegate.showExitConfirmationDialog(
                unsavedChanges = formModified,
                onRemoveItem = {
                    var isFromDownloadPipeline = this.domainItemData?.syncStatus == "DOWNLOADING"
                    if (isFromDownloadPipeline) {
                        // An item left while still DOWNLOADING is set back to PENDING_DETAILS
                        // before onBack runs.
                        domainItemRepository.updateDomainItemSyncStatus(domainItemId, "PENDING_DETAILS")
                    }
                    onBack()
                },
            )
        }
    }

    /**
     * Returns without saving if the UI state has no domain item type id or domainItemData has no
     * status id.
     */
    private suspend fun saveComment(commentText: String, isPrivate: Boolean, commentDomainItemId: Long) {
        val domainItemTypeId =
            domainItemUiState.value.domainItemTypeId ?: return
        val domainItemStatusId =
            domainItemData?.domainitemstatus_id ?: return

        domainItemRepository.addDPDNewCommentAsDomainItem(
            domainItemId = commentDomainItemId,
            commentText = commentText,
            isPrivate = isPrivate,
            domainItemTypeId = domainItemTypeId,
            domITemId = domainItemId,
            domainItemStatusId = domainItemStatusId
        )
        // Reached only after the repository call has returned.
        formModified()
    }
}
