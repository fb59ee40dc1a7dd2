/*
 * Builds the screen state for creating a new domain item from navigation input, and keeps the
 * created item data so later calls return the current state flow value instead of building again.
 * The creation path looks up the item type, its source and a form definition. It then gathers
 * attribute definitions, child and related items, default values, attributes and actions, and
 * finally a title and a URL. A missing nav model, item type or form definition ends the path early
 * with an empty state. A separate helper picks the first web link it can find in the item data or
 * the feature items.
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
import com.welvavex.data.sync.forms.SmartFormsConfigurations
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.time.Clock
import kotlinx.coroutines.flow.MutableStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * Holds the item being created and its UI state. domainItemId is passed to the repository when the
 * empty item is created and defaults to 0.
 */
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val domainItemId: Long = 0L,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Set true when child items are generated during creation, so the new item counts as changed
     * before any user edit.
     */
    private var modifiedSinceLastSaved = false

    /**
     * Stays null until an empty item is created. Once it is set, getNewDomainItemUiState returns
     * straight away with the current state flow value.
     */
    private var domainItemData: DomainItemData? = null

    private var featureItem: FeatureItem? = null

    private var childFeatureItem: FeatureItem? = null

    /**
     * Starts with empty attributes and no status, so the status lookup during creation falls back
     * to the item type's initial status.
     */
    private val _domainItemUiState = MutableStateFlow(
        DomainItemUiState(AttributesUiState()),
    )

    suspend fun getNewDomainItemUiState(
        navModel: NavDomainItemModel?,
        isCreate: Boolean,
    ): DomainItemUiState {
        // An item that is already loaded keeps its current state
        if (null != domainItemData) {
            return _domainItemUiState.value
        }

        if (null == navModel) {
            return DomainItemUiState(AttributesUiState())
        }

        val domainItemType = configCache.domainItemTypeCache.get(
            navModel.selectedDomainItemTypeId,
        )
        if (null == domainItemType) {
            return DomainItemUiState(AttributesUiState())
        }
        val newDomainItemTypeSource = configCache.cityworksDomainItemTypeSourceCache.get(
            domainItemType._id,
        )

        // For example, a null statusId in the state and an initialstatus_id of 3 on the type give
        // 3 for the form definition lookup.
        val domainItemStatus = _domainItemUiState.value.statusId ?: domainItemType.initialstatus_id
        val formDefinition = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
            domainItemStatus,
            domainItemType._id,
            true,
        )?._id
        // With no form definition there are no attributes to show, so an empty state is returned
        // before any item is created. domainItemData stays null, so a later call tries again.
        if (null == formDefinition) {
            errorLog(
                "DomainItemViewModel.getNewDomainItemUiState: Could not find form definition for domain item type $domainItemType",
            )
            return DomainItemUiState(AttributesUiState())
        }

        // A missing cache entry gives an empty list, and that empty list is carried through the
        // filtering, default values and attributes below.
        var domainItemAttributeDefinitions =
            configCache.formDefinitionAttributeDefinitionsCache.get(formDefinition)?.values
                ?: emptyList()
        info("DomainItemViewModel: Loaded New DomainItem FormAttributes")

        val domainItemDisplayItem = domainItemRepository.createEmptyDomainItem(
            domainItemId,
            domainItemType,
            navModel,
        )
        // Stored before the remaining steps, because the attribute builder and the URL lookup
        // below read this instance.
        domainItemData = domainItemDisplayItem.domainItem

        // 3D model fields are only kept when Welvavex Connect is enabled and 3D models were passed in
        if (!GlobalState.isWelvavexConnectEnabled() || navModel.encodedChild3DAssetModels.isNullOrEmpty()) {
            domainItemAttributeDefinitions = domainItemAttributeDefinitions.filterNot {
                it.type == "FieldType3DModel"
            }
        } else {
            domainItemRepository.add3dModelsObjectsToValuesJson(
                navModel.encodedChild3DAssetModels,
                domainItemData,
            )
        }

        val childDomainItems = domainItemRepository.createChildDomainItemInstances(
            domainItemType._id,
            navModel.childGisAssetModels,
        )

        if (childDomainItems.isNotEmpty()) {
            modifiedSinceLastSaved = true
        }

        // Looked up only when the nav model gives a related internal id. Otherwise this stays null
        // and no relationship is set.
        var relatedDomainItemDI = navModel.relatedDomainItemInternalId?.let {
            domainItemRepository.findDomainItem(it)
        }

        // A related item of the same source becomes the parent, except for service requests
        relatedDomainItemDI = relatedDomainItemDI?.let {
            val relatedDomainItemTypeSource = configCache.cityworksDomainItemTypeSourceCache.get(
                it.domainItem.domainitemtype_id,
            )

            DomainItemDisplayItem(
                it.domainItem.copy(
                    selectedField = if (newDomainItemTypeSource == relatedDomainItemTypeSource &&
                        newDomainItemTypeSource != CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST
                    ) {
                        DomainItemRelationshipType.Parent
                    } else {
                        DomainItemRelationshipType.Related
                    },
                ),
            )
        }

        // Default values are computed from the filtered definitions, so dropped 3D model fields
        // get no default.
        val defaultValues = domainItemDataHelper.getDefaultValues(
            domainItemType._id,
            domainItemAttributeDefinitions,
        )

        // The empty map is used only when domainItemData is null at this point.
        val domainItemAttributes = domainItemData?.let {
            domainItemDataHelper.getNewDomainItemFormAttributes(
                domainItemType._id,
                domainItemAttributeDefinitions,
                defaultValues,
                it,
                childDomainItems,
                relatedDomainItemDI,
            )
        } ?: mapOf()

        val attributesUiState = getAttributesUiState(
            domainItemType,
            domainItemAttributeDefinitions,
            domainItemAttributes,
            isCreate,
        )

        // Requests only the actions allowed at creation for the initial status. An empty list
        // disables the action buttons below.
        val actions = getActions(
            domainItemType._id,
            domainItemType.initialstatus_id,
            onlyCanApplyOnCreate = true,
        )

        // Each known source gets its own label. Any other source is labelled as a smart form or a
        // generic item, depending on its classification.
        var title = when (newDomainItemTypeSource) {
            CityworksDomainItemSource.CITYWORKS_WORKORDER -> text(SharedRes.strings.work_order)
            CityworksDomainItemSource.CITYWORKS_CASE -> text(SharedRes.strings.case_title)
            CityworksDomainItemSource.CITYWORKS_CASE_VIOLATION -> text(
                SharedRes.strings.case_violation_title,
            )
            CityworksDomainItemSource.CITYWORKS_INSPECTION -> text(SharedRes.strings.inspection)
            CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST -> text(SharedRes.strings.service_request)
            else -> {
                when (domainItemType.domain_item_classification_id) {
                    SmartFormsConfigurations.smartFormsClassificationId -> {
                        text(SharedRes.strings.smart_form_create)
                    }
                    else -> {
                        text(SharedRes.strings.ws_data_type_domain_item)
                    }
                }
            }
        }

        // The source label is inserted into the create-title template.
        title = text(SharedRes.strings.create_domain_item_title, title)

        // This override replaces the whole wrapped title, not just the label. A null description
        // keeps the wrapped title.
        if (domainItemType.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
            // Smartforms need to use item type description, not item name as title
            title = domainItemType.description ?: title
        }

        // Actions use the item type description as title
        // (can't detect a classification for apply actions)
        val isAction = DatabaseUtil.safeExecuteAsOneOrNull(
            configDatabase.action_DomainItemTypeQueries.findByActionId(domainItemType._id),
        ) != null
        if (isAction) {
            title = domainItemType.description ?: title
        }

        val updatedAttributesUiState = attributesUiState.copy(
            actionButtonsEnabled = actions.isNotEmpty(),
            modalTitleTextString = title,
        )

        // A generated child item or a related item counts as a change, so the form starts in the
        // modified state.
        val shouldFormModified = childDomainItems.isNotEmpty() || relatedDomainItemDI != null
        if (shouldFormModified) {
            formModified()
        }

        // selectedFormDefinitionIdChanged gets the current epoch milliseconds, so a state built at
        // a later millisecond carries a different value.
        return DomainItemUiState(
            attributesUiState = updatedAttributesUiState,
            statusId = domainItemType.initialstatus_id,
            actions = actions,
            selectedFormDefinitionIdChanged = Clock.System.now().toEpochMilliseconds(),
            openInWebAppUrl = getOpenInWebAppUrl(domainItemData),
            formModified = shouldFormModified,
        )
    }

    /**
     * Returns the first non-null value in this order: the "cw_url" string in the item data, the
     * child feature link, the feature link, then the maintain URL for a child item. A "cw_url"
     * value that is not a String is skipped.
     */
    fun getOpenInWebAppUrl(domainItemData: DomainItemData?): String? {
        return domainItemData?.get("cw_url") as? String
            ?: getOpenGisInWebAppUrl(childFeatureItem)
            ?: getOpenGisInWebAppUrl(featureItem)
            ?: getMaintainUrlForChildDomainItem(domainItemData)
    }

}
