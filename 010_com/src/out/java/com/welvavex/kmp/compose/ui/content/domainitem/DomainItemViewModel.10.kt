/*
 * Builds the UI state for the form that creates a new domain item, using the navigation model,
 * configuration caches, the repository and a data helper. getNewDomainItemUiState resolves the
 * type and its form definition, creates an empty domain item, and then adds 3D models, child GIS
 * items, a parent link, default values and form attributes. The created item is kept in
 * domainItemData, so later calls return the current state-flow value instead of building again.
 * getOpenInWebAppUrl picks a web link from the item or its feature items through a fixed fallback
 * order.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRelationshipType
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource
import com.welvavex.data.sync.forms.SmartFormsConfigurations
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val domainItemId: Long
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    companion object {
        val LOG_PREFIX = "DomainItemViewModel: "
    }

    /**
     * Marks changes that still need saving; here it is set when child GIS items were created with
     * the new item.
     */
    private var modifiedSinceLastSaved: Boolean = false
    /**
     * Once set, this is the guard that makes getNewDomainItemUiState return early; afterwards it
     * is only replaced by copies of itself.
     */
    private var domainItemData: DomainItemData? = null
    private var featureItem: FeatureItem? = null
    /**
     * getOpenInWebAppUrl checks this child feature before featureItem.
     */
    private var childFeatureItem: FeatureItem? = null
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState(AttributesUiState()))

    /**
     * Returns a state holding only default attributes, without touching domainItemData, if the nav
     * model is null, the type is not cached or no form definition matches, so a later call tries
     * again from scratch.
     */
    suspend fun getNewDomainItemUiState(navModel: NavDomainItemModel?, isCreate: Boolean): DomainItemUiState {
        if (domainItemData != null) {
            // already have uistate
            return _domainItemUiState.value
        }
        val nonNullNavModel = navModel ?: return DomainItemUiState(AttributesUiState())
        val domainItemType = configCache.domainItemTypeCache.get(nonNullNavModel.selectedDomainItemTypeId)
            ?: return DomainItemUiState(AttributesUiState())

        val domainItemTypeSource = configCache.cityworksDomainItemTypeSourceCache.get(domainItemType._id)
        // Use the status id from the current state if present, otherwise the initial status of the type.
        val domainItemStatusId = _domainItemUiState.value.statusId ?: domainItemType.initialstatus_id
        // The form definition depends on both the status and the type, so the same type can show
        // different forms in different statuses.
        val formDefinition = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(domainItemStatusId, domainItemType._id, true)?._id
        if (formDefinition == null) {
            errorLog("DomainItemViewModel.getNewDomainItemUiState: Could not find form definition for domain item type $domainItemType")
            return DomainItemUiState(AttributesUiState())
        }
        // A missing cache entry gives an empty list, and the form is then built with no
        // attributes.
        var domainItemAttributeDefinitions = configCache.formDefinitionAttributeDefinitionsCache.get(formDefinition)?.values ?: emptyList<AttributeDefinitionData>()

        info("DomainItemViewModel: Loaded New DomainItem FormAttributes")
        // This is assigned before the 3D-model and default-value steps because both of them update
        // domainItemData.
        val domainItemDisplayItem = domainItemRepository.createEmptyDomainItem(domainItemId, domainItemType, navModel)
        domainItemData = domainItemDisplayItem.domainItem
        // 3D model fields stay only when Welvavex Connect is enabled and the nav model carries
        // encoded child 3D models; otherwise every "FieldType3DModel" definition is removed before
        // defaults and attributes are built.
        if (GlobalState.isWelvavexConnectEnabled && nonNullNavModel.encodedChild3DAssetModels?.isNotEmpty() == true) {
            domainItemRepository.add3dModelsObjectsToValuesJson(nonNullNavModel.encodedChild3DAssetModels, domainItemData)
        } else {
            domainItemAttributeDefinitions = domainItemAttributeDefinitions.filter { it.type != "FieldType3DModel" }
        }

        val childGisDomainItems =
            domainItemRepository.createChildDomainItemInstances(
                domainItemType._id,
                nonNullNavModel.childGisAssetModels
            )
        if (childGisDomainItems.isNotEmpty()) {
            // Ensure that the DomainItem is saved, since there is a child DomainItem
            modifiedSinceLastSaved = true
        }

        var parentDomainItem: DomainItemDisplayItem? = null
        nonNullNavModel.relatedDomainItemInternalId?.let { id ->
            parentDomainItem = domainItemRepository.findDomainItem(id)
            parentDomainItem?.let {
                val parentDomainItemTypeSource =
                    configCache.cityworksDomainItemTypeSourceCache.get(it.domainItem.domainitemtype_id)
                // Parent only when both items come from the same source and that source is not
                // service requests: work order under work order gives Parent; work order under
                // service request, or service request under service request, gives Related.
                val linkType =
                    if(domainItemTypeSource == parentDomainItemTypeSource && domainItemTypeSource != CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST){
                        // set to the parent if the child and parent are the same type.
                        DomainItemRelationshipType.Parent
                    } else {
                        DomainItemRelationshipType.Related
                    }
                // The link type goes on a copy wrapped in a new display item, so the object
                // returned by findDomainItem is not changed.
                parentDomainItem = DomainItemDisplayItem(it.domainItem.copy(linkType = linkType))
            }
        }

        // Defaults are computed from the already filtered definitions, so 3D-model fields removed
        // above get no default.
        val defaultValues = domainItemDataHelper.getDefaultValues(domainItemType._id, domainItemAttributeDefinitions) {
            // Store the value reported while building the defaults in the domain item data.
            domainItemData = domainItemData?.copy(attributeValue = it.toString())
        }
        // The non-null assertion holds because domainItemData was set at creation above and is
        // only replaced through non-null copies.
        val domainItemAttributes = domainItemDataHelper.getNewDomainItemFormAttributes(
            domainItemType._id,
            domainItemAttributeDefinitions,
            defaultValues,
            domainItemData!!,
            childGisDomainItems,
            parentDomainItem
        )
        val attributesUiState =
            getAttributesUiState(domainItemType, domainItemAttributeDefinitions, domainItemAttributes, isCreate)

        // Actions are looked up with the type's initial status, not with the status id chosen for
        // the form definition.
        val actions = getActions(domainItemType._id, domainItemType.initialstatus_id)

        // The label comes from the source first; for other sources, a type in the smart-forms
        // classification gets the smart-form label and every other type gets the generic one.
        var domainItemTypeActionTitle = when (domainItemTypeSource) {
            CityworksDomainItemSource.CITYWORKS_CASE -> text(SharedRes.strings.case_title)
            CityworksDomainItemSource.CITYWORKS_CASE_VIOLATION -> text(SharedRes.strings.case_violation_title)
            CityworksDomainItemSource.CITYWORKS_INSPECTION -> text(SharedRes.strings.inspection)
            CityworksDomainItemSource.CITYWORKS_WORKORDER -> text(SharedRes.strings.work_order)
            CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST -> text(SharedRes.strings.service_request)
            else -> if (domainItemType.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                text(SharedRes.strings.smart_form_create)
            } else {
                text(SharedRes.strings.ws_data_type_domain_item)
            }
        }
        // The label is inserted into the create-title format, e.g. a work-order type gets the
        // create title built around the work-order string.
        domainItemTypeActionTitle = text(SharedRes.strings.create_domain_item_title, domainItemTypeActionTitle)

        // Check if it is an action.
        val isAction = with(DatabaseUtil) {
            // A type counts as an action when its id appears as an action id in the action-to-type
            // table.
            getConfigDatabase().action_DomainItemTypeQueries.findByActionId(domainItemType._id).safeExecuteAsOneOrNull()
        } != null

        if (isAction) {
            // Action types use their own description as the title, and keep the create title when
            // the description is null.
            domainItemTypeActionTitle = domainItemType.description ?: domainItemTypeActionTitle
        }

        val attributeState = attributesUiState.copy(hasActions = actions.isNotEmpty(), title = domainItemTypeActionTitle)

        // A new form that already has children or a parent link is treated as modified, both
        // through formModified() and through the flag in the returned state.
        val isFormModified = childGisDomainItems.isNotEmpty() || parentDomainItem != null

        if (isFormModified) {
            formModified()
        }

        // lastUpdated is the current time in epoch milliseconds.
        return DomainItemUiState(
            attributesUiState = attributeState,
            domainItemTypeId = domainItemType._id,
            actions = actions,
            lastUpdated = Clock.System.now().toEpochMilliseconds(),
            openInWebAppUrl = getOpenInWebAppUrl(domainItemData),
            formModified = isFormModified
        )
    }

    /**
     * The first non-null result wins: the item's "cw_url" value, then the child feature's link,
     * then the feature's link, then the maintain link for a child domain item; a "cw_url" value
     * that is not a String counts as absent.
     */
    fun getOpenInWebAppUrl(domainItemData: DomainItemData?): String?{
        var result: String? = null

        if (domainItemData != null) {
            result = domainItemData.get("cw_url") as? String
        }

        if (result == null) {
            result = getOpenGisInWebAppUrl(childFeatureItem)
        }

        if (result == null) {
            result = getOpenGisInWebAppUrl(featureItem)
        }

        if (result == null) {
            result = getMaintainUrlForChildDomainItem(domainItemData)
        }

        return result
    }

}
