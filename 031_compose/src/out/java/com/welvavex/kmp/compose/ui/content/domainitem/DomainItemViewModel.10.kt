package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepository
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepository
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.jsonObject
import moe.tlaster.precompose.viewmodel.ViewModel

const val ATTRIBUTE_ASSOCIATED_MODELS = "associated_models"
const val ATTRIBUTE_3D_MODELS = "3d_models"

/**
 * View model for domain item details screen to fetch domain item details and actions from DB
 */
class DomainItemViewModel : ViewModel(), DbClient, SyncProgressListenerInterface {

    /** Access to domain item repository for domain item details data */
    private val domainItemRepository: DomainItemRepositoryInterface = DomainItemRepository(this)

    private var domainItemData: DomainItemData? = null

    /** Access to workflow repository for transitions and actions as per domain item */
    private val workflowRepository: WorkflowRepositoryInterface = WorkflowRepository(this)

    private val mapRepository: MapRepository = MapRepository()

    /**
     * Drops the 3d models attribute when there is no model to show: a non-empty 3d models
     * attribute decides by its own value, otherwise the associated models of the item decide.
     */
    private fun getUpdatedDomainItemAttributes(domainItemAttributes: Map<String, CustomFieldData>):
            Map<String, CustomFieldData> {
        var domainItemAttributesData = domainItemAttributes
        val is3dModelFromAttributes = domainItemAttributes[ATTRIBUTE_3D_MODELS]
        // A null item or a missing associated models entry counts as empty, so the attribute is
        // dropped unless it carries its own value.
        var isAssociatedModelsEmpty =
            this.domainItemData?.values_json?.valuesMap?.get(ATTRIBUTE_ASSOCIATED_MODELS)?.jsonObject.isNullOrEmpty()
        // A present, non-empty 3d models attribute overrides the associated models check, so only
        // its own value decides whether the attribute is dropped.
        is3dModelFromAttributes?.takeIf { !it.isEmpty() }?.let { modelValues ->
            isAssociatedModelsEmpty = modelValues.value?.toString().isNullOrEmpty()
        }
        if (isAssociatedModelsEmpty) {
            // Builds a new map without the attribute. When nothing is dropped, the caller's map
            // comes back unchanged.
            domainItemAttributesData = domainItemAttributes.filter {
                it.key != ATTRIBUTE_3D_MODELS
            }
        }
        return domainItemAttributesData
    }

    /**
     * Checks whether offline maps exist for the user selected web map, or for the first
     * web map of the current application if none is selected
     *
     * @return true if offline maps are available for that web map id, else false.
     */
    private suspend fun isOfflineMapAvailable(): Boolean {
        val selectedWebMapId = getUserPreferences().getStringPref("pk_selected_webmap", "")
        // A blank selection matches the first web map. A selected id that is not in the list gives
        // null, and the result is false.
        val webMapId = getWebMapIdsList().firstOrNull { webMapId ->
            selectedWebMapId.isBlank() || selectedWebMapId == webMapId.first
        }?.first
        return webMapId != null &&
                mapRepository.getMapHelperInterface().areOfflineMapsAvailableForWebMap(webMapId)
    }

    /**
     * Fetches list of web map id names and ids from db
     *
     * @return list of web map id names and ids
     */
    private suspend fun getWebMapIdsList(): List<Triple<String, String, String>> {
        // Without a current application id, the list is empty, so no offline map is reported.
        return GlobalState.getCurrentApplicationId()?.let {
            domainItemRepository.getApplicationWebMapIdsList(it)
        } ?: listOf()
    }

    /**
     * Fetches list of actions as per domain item type and status id
     *
     * @param domainItemTypeId type id of domain item
     * @param domainItemStatusId status id of domain item
     * @param onlyCanApplyOnCreate whether only actions that can apply on create are fetched
     * @return list of actions as per domain item type and status id
     */
    private fun getActions(
        domainItemTypeId: String,
        domainItemStatusId: String,
        onlyCanApplyOnCreate: Boolean = false
    ): List<ActionDisplayItem> {
        return workflowRepository.getActions(domainItemTypeId, domainItemStatusId,
            onlyCanApplyOnCreate).let { actions ->
            getGISFeatureId()?.let { gisFeatureId ->
                val canEditOrDelete = mapRepository.getMapHelperInterface()
                    .canUpdate(gisFeatureId.toString()) == true
                // The edit action is kept only when canUpdate returns exactly true. A null answer
                // removes it.
                actions.filterNot {
                    !canEditOrDelete && it.type == ActionType.EDIT.value
                }
            } ?: run {
                // Without a GIS feature id, edit permission cannot be checked, so edit is always
                // removed.
                actions.filterNot { it.type == ActionType.EDIT.value }
            }
        }
    }

    private val _documentsUiState: MutableStateFlow<DocumentsState> =
        MutableStateFlow(DocumentsState())

    fun updateDocumentsUiState(state: DocumentsState) {
        // Replaces the whole state and ignores the current value.
        _documentsUiState.update { state }
    }

}
