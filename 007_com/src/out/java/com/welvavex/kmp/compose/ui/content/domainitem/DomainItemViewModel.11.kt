/*
 * Builds the UI state for creating one new domain item and works out the URL that opens the item
 * in a web app. getNewDomainItemUiState resolves the selected type, its form definition and
 * attribute definitions from configCache. It then creates an empty item through the repository,
 * adds child and related items and default values, and derives the actions and title. The built
 * DomainItemData is kept in a private field, and once that field is set later calls return the
 * current _domainItemUiState value instead of rebuilding. getOpenInWebAppUrl reads that data and
 * the two feature item fields, in a fixed order.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRelationshipType
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource.CITYWORKS_CASE
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource.CITYWORKS_CASE_VIOLATION
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource.CITYWORKS_INSPECTION
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource.CITYWORKS_WORK_ORDER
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

/**
 * View model for the domain item with id domainItemId; through DbClient it reaches the config
 * database used to look up action definitions.
 */
@Suppress("LargeClass")
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    val domainItemId: Long,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Set to true here when child domain items are created; nothing in this class resets it.
     */
    var modifiedSinceLastSaved = false

    // Its possible that we wont always have a value here.
    private var domainItemData: DomainItemData? = null
    /**
     * Consulted by getOpenInWebAppUrl only after childFeatureItem has produced no URL.
     */
    private var featureItem: FeatureItem? = null
    private var childFeatureItem: FeatureItem? = null

    /**
     * Starts with an empty form; its statusId, when set, overrides the type's initial status in
     * getNewDomainItemUiState.
     */
    val _domainItemUiState = MutableStateFlow(DomainItemUiState(formState = AttributesUiState()))

    /**
     * Each early return before domainItemData is assigned leaves the field null, so a later call
     * tries the whole build again.
     */
    @Suppress("CyclomaticComplexMethod")
    suspend fun getNewDomainItemUiState(navModel: NavDomainItemModel?, isCreate: Boolean): DomainItemUiState {
        if (domainItemData != null) {
            return _domainItemUiState.value
        }

        navModel ?: return DomainItemUiState(formState = AttributesUiState())
        val domainItemType = configCache.domainItemTypeCache.get(navModel.selectedDomainItemTypeId) ?: return DomainItemUiState(formState = AttributesUiState())
        val newDomainItemTypeSource = configCache.cityworksDomainItemTypeSourceCache.get(domainItemType.get_id())
        // Example: with no statusId in the current state, the type's initialstatus_id selects the
        // form definition.
        val domainItemStatus = _domainItemUiState.value.statusId ?: domainItemType.initialstatus_id
        val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(domainItemStatus, domainItemType.get_id(), true)?.get_id()
        val domainItemAttributeDefinitions = if (formDefinitionId == null) {
            errorLog("DomainItemViewModel.getNewDomainItemUiState: Could not find form definition for domain item type $domainItemType")
            return DomainItemUiState(formState = AttributesUiState())
        } else {
            // A form definition with no cached attribute definitions gives an empty list rather
            // than a failure.
            configCache.formDefinitionAttributeDefinitionsCache.get(formDefinitionId)?.values ?: emptyList()
        }
        info("DomainItemViewModel: Loaded New DomainItem FormAttributes")

        // Create the display item
        val newDomainItemDisplayItem = domainItemRepository.createEmptyDomainItem(domainItemId, domainItemType, navModel)
        // From here on domainItemData is non-null, so any later call returns at the first check.
        domainItemData = newDomainItemDisplayItem.domainItem

        var finalDomainItemAttributeDefinitions = domainItemAttributeDefinitions

        // 3D model fields are kept only when Welvavex Connect is on and encoded models were passed;
        // otherwise they are dropped before defaults and form attributes are built, so neither
        // includes them.
        if (GlobalState.isWelvavexConnectEnabled() && !navModel.encodedChild3DAssetModels.isNullOrEmpty()) {
            //If welvavex connect is enabled add the 3d model values to the domain item
            domainItemRepository.add3dModelsObjectsToValuesJson(navModel.encodedChild3DAssetModels, domainItemData)
        } else {
            //Otherwise remove the 3d model attributes
            finalDomainItemAttributeDefinitions = finalDomainItemAttributeDefinitions
                .filterNot { it.type == "FieldType3DModel" }
        }

        val childDomainItems = domainItemRepository.createChildDomainItemInstances(domainItemType.get_id(), navModel.childGisAssetModels)

        if (childDomainItems.isNotEmpty()) {
            modifiedSinceLastSaved = true
        }

        // Example: a new work order linked to a related work order gets Parent, while a work order
        // linked to an inspection gets Related. If both type sources are null they compare equal,
        // so the link is Parent.
        val relatedDomainItemInstance = navModel.relatedDomainItemInternalId
            ?.let { domainItemRepository.findDomainItem(it) }
            ?.let { relatedDomainItem ->
                val relatedDomainItemTypeSource = configCache.cityworksDomainItemTypeSourceCache.get(relatedDomainItem.domainItem.domainitemtype_id)
                val linkType = if (newDomainItemTypeSource == relatedDomainItemTypeSource &&
                    // Service requests are always linked as Related
                    newDomainItemTypeSource != CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST) {
                        DomainItemRelationshipType.Parent
                    } else {
                        DomainItemRelationshipType.Related
                    }
                // The display item wraps a copy that carries linkType; the looked-up item itself
                // is not changed.
                DomainItemDisplayItem(relatedDomainItem.domainItem.copy(linkType = linkType))
            }

        // The callback replaces domainItemData with a copy whose value is the text form of what it
        // receives, so it must run before the form attributes read domainItemData below.
        val defaultDomainItemValuesMap = domainItemDataHelper.getDefaultValues(
            domainItemType.get_id(),
            finalDomainItemAttributeDefinitions
        ) { value ->
            domainItemData = domainItemData?.copy(
                value = "$value"
            )
        }

        // The non-null assertion relies on the assignment after createEmptyDomainItem; the
        // callback above uses a safe copy, so it keeps the field non-null.
        val domainItemAttributes = domainItemDataHelper.getNewDomainItemFormAttributes(
            domainItemTypeId = domainItemType.get_id(),
            domainItemAttributeDefinitions = finalDomainItemAttributeDefinitions,
            defaultValues = defaultDomainItemValuesMap,
            domainItemData = domainItemData!!,
            childDomainItems = childDomainItems,
            relatedDomainItem = relatedDomainItemInstance
        )

        var attributesUiState = getAttributesUiState(domainItemType, finalDomainItemAttributeDefinitions, domainItemAttributes, isCreate)

        // Actions are keyed on the type's initial status, not on domainItemStatus.
        val actionDisplayItems = getActions(domainItemType.get_id(), domainItemType.initialstatus_id)

        // Any source other than the five listed falls through to the smart forms check.
        var title = when (newDomainItemTypeSource) {
            CITYWORKS_CASE -> text(SharedRes.strings.case_title)
            CITYWORKS_CASE_VIOLATION -> text(SharedRes.strings.case_violation_title)
            CITYWORKS_INSPECTION -> text(SharedRes.strings.inspection)
            CITYWORKS_WORK_ORDER -> text(SharedRes.strings.work_order)
            CITYWORKS_SERVICEREQUEST -> text(SharedRes.strings.service_request)
            else -> {
                // check if smartforms first, otherwise default to domain item
                val smartFormsClassificationId = SmartFormsConfigurations.smartFormsClassificationId
                if (domainItemType.domain_item_classification_id == smartFormsClassificationId) {
                    text(SharedRes.strings.smart_form_create)
                } else {
                    text(SharedRes.strings.ws_data_type_domain_item)
                }
            }
        }
        // The source-specific label is passed as the argument of the create title template.
        title = text(SharedRes.strings.create_domain_item_title, title)
        // Smart forms use the DomainItemType description as title when there is one
        if (domainItemType.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
            // The type description replaces the formatted title only when it is not null.
            title = domainItemType.description ?: title
        }
        // Only the existence of a matching row matters; its contents are not read.
        val isActionsDefinition = DatabaseUtil.safeExecuteAsOneOrNull(
            getConfigDatabase().action_DomainItemTypeQueries
                .findByActionId(domainItemType.get_id())
        ) != null
        if (isActionsDefinition) {
            // This check runs after the smart forms one, so for a type that has an action
            // definition and a non-null description, the description is the final title.
            title = domainItemType.description ?: title
        }

        // hasActions is true as soon as at least one action was found.
        val actionsEnabled = actionDisplayItems.isNotEmpty()
        attributesUiState = attributesUiState.copy(
            hasActions = actionsEnabled,
            title = title
        )

        // A new item with child or related domain items starts out modified
        val formModified = childDomainItems.isNotEmpty() || relatedDomainItemInstance != null

        // formModified() is called only when the new item starts with children or a related item.
        if (formModified) {
            formModified()
        }

        // createdDate is the wall-clock time at which this state is built, in epoch milliseconds.
        return DomainItemUiState(
            formState = attributesUiState,
            domainItemTypeId = domainItemType.get_id(),
            actionDisplayItems = actionDisplayItems,
            createdDate = Clock.System.now().toEpochMilliseconds(),
            webAppUrl = getOpenInWebAppUrl(domainItemData),
            formModified = formModified,
        )
    }

    /**
     * Returns the first non-null of four sources: a String cw_url value, then the child feature
     * item, then the feature item, then the child domain item. A cw_url value that is not a String
     * is skipped by the safe cast.
     */
    fun getOpenInWebAppUrl(domainItemData: DomainItemData?): String? {
        return domainItemData?.get("cw_url") as? String // read Cityworks value first
            ?: getOpenGisInWebAppUrl(childFeatureItem)
            ?: getOpenGisInWebAppUrl(featureItem)
            ?: getMaintainUrlForChildDomainItem(domainItemData)
    }
}
