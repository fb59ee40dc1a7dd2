/*
 * Builds the display state for one domain item screen from its stored data and cached
 * configuration. getDomainItemUiState stores the item data in a field, then looks up its type and
 * form definition. From these it builds the attribute state, an optional header and the workflow
 * actions, and returns a new DomainItemUiState. getFeatureType and the 3D model check read that
 * stored field, so they reflect the last item passed in. Documents state is kept in a separate
 * flow that updateDocumentsUiState replaces as a whole.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureType
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.ShortCodes
import com.welvavex.data.sync.ebuildersync.DPDDomainItemClassification
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonObject
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * A non-null parentDomainItemId is one of the two conditions getFeatureType checks for a child
 * item. initialState seeds the fallback state that is returned when lookups fail.
 */
class DomainItemViewModel(
    private val workflowRepository: WorkflowRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val mapRepository: MapRepository,
    private val parentDomainItemId: Long?,
    internal val domainItemId: Long,
    initialState: DomainItemUiState = DomainItemUiState(AttributesUiState())
) : ViewModel(), DbClient,
    SyncProgressListenerInterface {

    /**
     * Null until getDomainItemUiState runs, so getFeatureType and the associated_models lookup see
     * no item data before then.
     */
    private var domainItemData: DomainItemData? = null

    internal val _documentsUiState = MutableStateFlow(DocumentsState())


    /**
     * The given state overwrites the current one; nothing from the previous state is merged in.
     */
    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.update {
            state
        }
    }

    /**
     * Starts at initialState. getDomainItemUiState returns its current value when the item type or
     * form definition cannot be found.
     */
    val domainItemUiState: StateFlow<DomainItemUiState> = MutableStateFlow(initialState)


    // Drops the 3D models attribute when it has no value to show
    private fun getUpdatedDomainItemAttributes(domainItemAttributes: Map<String, CustomFieldData>): Map<String, CustomFieldData> {
        var modifiedAttributes = domainItemAttributes

            val model3dAttribute = domainItemAttributes["3d_models"]

            // A missing key, missing values or a value that is not a JSON object give null and
            // count as empty.
            val model3dJson = domainItemData?.values_json?.valuesMap?.get("associated_models") as? JsonObject
            // The JSON decides only when the 3d_models attribute is absent or empty. For example,
            // with no associated_models entry but an attribute value of "x", isDefEmpty ends false
            // and the attribute is kept.
            var isDefEmpty = model3dJson.isNullOrEmpty()
            model3dAttribute?.let {
                if (!model3dAttribute.isEmpty()) {
                    isDefEmpty = model3dAttribute.value == null || model3dAttribute.value.toString().isEmpty()
                }
            }

            if (isDefEmpty) {
                // filterKeys builds a new map, so the caller's map is left unchanged.
                modifiedAttributes = domainItemAttributes.filterKeys { it != "3d_models" }
            }

        return modifiedAttributes
    }

    // Edit actions are only offered when the GIS feature exists and can be updated
    private fun getActions(domainItemTypeId: String, domainItemStatusId: String): List<ActionDisplayItem> = run {
        var actions = workflowRepository.getActions(domainItemTypeId, domainItemStatusId)

        val gisFeatureId = getGISFeatureId()
        if (gisFeatureId == null) {
            actions = actions.filter { it.type != ActionType.EDIT.value }
        } else {
            // Comparing with `!= true` treats a null answer from canUpdate like false, so EDIT is
            // removed in both cases.
            if (mapRepository.mapHelperInterface.canUpdate(gisFeatureId.toString()) != true) {
                actions = actions.filter { it.type != ActionType.EDIT.value }
            }
        }
        actions
    }

    suspend fun getDomainItemUiState(domainItemData: DomainItemData, isCreate: Boolean): DomainItemUiState {
        // Stored before anything else because getFeatureType, called further down, reads this
        // field rather than the parameter.
        this.domainItemData = domainItemData
        val domainItemTypeId = domainItemData.domainitemtype_id
        val domainItemType = configCache.domainItemTypeCache[domainItemTypeId]

        // A type id missing from the cache skips the whole block and yields the current fallback
        // state.
        return domainItemType?.let {

            val formDefinition = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
                domainItemData.domainitemstatus_id,
                domainItemType.get_id(),
                domainItemData.requiresUserAction
            )?.get_id() ?: run {
                errorLog("DomainItemViewModel.getDomainItemUiState: Could not find form definition for domain item data $domainItemData")
                // This return leaves getDomainItemUiState itself, not just the run block, so no
                // attributes, header or actions are built.
                return domainItemUiState.value
            }


            // A form definition with no cached attribute definitions still goes on, with an empty
            // list.
            val formDefinitionAttributes =
                configCache.formDefinitionAttributeDefinitionsCache[formDefinition]?.values
                    ?: emptyList()

            info("DomainItemViewModel: Loaded domain item with id: $domainItemId")

            val domainItemAttributes = domainItemDataHelper.getDomainItemFormAttributes(
                domainItemData = domainItemData,
                formDefinitionAttributes = formDefinitionAttributes
            )

            var attributesUiState = getAttributesUiState(
                formDefinitionAttributeDefinitionList = formDefinitionAttributes,
                domainItemAttributes = domainItemAttributes,
                isCreate = isCreate,
                domainItemType = domainItemType
            )

            val featureType = getFeatureType()
            // For child items, the page and display group named with the localized "general"
            // string become read-only; others pass through unchanged, and null lists stay null.
            if(featureType == FeatureType.CHILDDOMAINITEM) {
                attributesUiState = attributesUiState.copy(
                        customFieldPages = attributesUiState.customFieldPages?.map {
                            if(it.name == text(SharedRes.strings.general)){
                                it.copy(isEditable = false)
                            }else
                                it
                        },
                        displayGroupList = attributesUiState.displayGroupList?.map {
                            if(it.title == text(SharedRes.strings.general)){
                                it.copy(isEditable = false)
                            }else
                                it
                        }
                    )
            }
            val domainitemclassification =
                configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]

            // Items whose classification has the FORMS short code get no details header.
            val detailsHeader: DetailsHeader? = if (domainitemclassification?.shortCode == ShortCodes.FORMS.shortCode) {
                null
            } else {
                getDetailsHeaderData(domainItemData, domainItemType, featureType)
            }

            val actions = getActions(domainItemType.get_id(), domainItemData.domainitemstatus_id)
            // hasActions comes from the filtered list. An item whose only action was EDIT on a
            // feature that cannot be updated therefore reports false.
            attributesUiState =attributesUiState.copy(
                hasActions = actions.isNotEmpty(),
                domainItemName = domainItemData.displayname
            )

            DomainItemUiState(
                attributesUiState,
                domainItemType.get_id(),
                epochAtRefresh = Clock.System.now().toEpochMilliseconds(),
                detailsHeader = detailsHeader,
                actions = actions,
                openInWebAppUrl = getOpenInWebAppUrl(domainItemData)
            )
        } ?: domainItemUiState.value

    }





    fun getFeatureType(): FeatureType = run {
        // The child check runs first and needs both conditions. A parent id of 5 with
        // relateditemtype "GeoServices" gives CHILDDOMAINITEM. The same type with a null parent
        // falls through to the comment check and then to DOMAINITEM.
        if (parentDomainItemId != null && domainItemData?.relateditemtype == "GeoServices") {
            FeatureType.CHILDDOMAINITEM
        } else if (domainItemData?.relateditemtype == DPDDomainItemClassification.WORKFLOW_COMMENTS.domainItemClassificationString) {
            FeatureType.COMMENTDOMAINITEM
        } else {
            FeatureType.DOMAINITEM
        }
    }
}
