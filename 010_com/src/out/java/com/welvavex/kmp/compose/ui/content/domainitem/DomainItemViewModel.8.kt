/*
 * Holds the view model for one domain item and the immutable data classes that make up that item's
 * screen state. The shown method turns attribute definitions and values into tab pages, tab items
 * and one UI state per attribute. It reads the current item from the domainItemData field. It
 * resolves a form definition from the item's status and type, and looks up that form's display
 * groups in the config cache. It then attaches definitions to pages and maps each attribute by
 * field type. If the item, its status or the form definition is missing, the attributes already
 * held in domainItemUiState come back unchanged. The method also rewrites
 * isAssociatedModelsAvailable as a side effect.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.relatedItem.TypeViewRelatedItemAttributesDisplayItem
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.workflow.DomainItemType

/**
 * The injected domainItemUiState flow is only read here, as the fallback source for attributes
 * when the state cannot be rebuilt.
 */
class DomainItemViewModel(
    private val domainItemType: DomainItemType,
    private val initialFilteredItems: List<DomainItemData>,
    private val formFactor: FormFactor,
    private val domainItemLongText: DomainItemLongText?,
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val gisFeatureRepository: GisFeatureRepositoryInterface?,
    private val attributeDefinitionDataHelper: AttributeDefinitionDataHelperInterface,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val geometryCalculatorHelper: GeometryCalculatorHelperInterface,
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    userDataCache: UserDataCacheInterface,
    private val domainItemUiState: StateFlow<DomainItemUiState>
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Item whose attributes are built; while it is null, getAttributesUiState returns the existing
     * attributes instead of rebuilding them.
     */
    private var domainItemData: DomainItemData? = null

    /**
     * Written once per 3D-model attribute processed, so with several such fields the last one
     * wins; it keeps its previous value when the item has none.
     */
    private var isAssociatedModelsAvailable = false

    /**
     * Builds pages, tab items and one UI state per attribute key. Keys are kept as given, or as
     * returned by getUpdatedDomainItemAttributes when Welvavex Connect is enabled.
     */
    private suspend fun getAttributesUiState(
        domainItemType: DomainItemType,
        domainItemAttributeDefinitions: Collection<AttributeDefinitionData>,
        domainItemAttributes: Map<String, CustomFieldData>,
        isCreate: Boolean
    ): AttributesUiState {
        // Queried before the early returns; the same flag is copied into every plain attribute and
        // into the returned state.
        val supportsDocuments = attachmentRepositoryInterface.supportsProjectDocuments()
        // Each early return hands back the current attributes object as is, so callers see no
        // change rather than an empty form.
        val domainItemData = this.domainItemData ?: return domainItemUiState.value.attributes
        val domainItemStatusId =
            domainItemData.domainitemstatus_id ?: return domainItemUiState.value.attributes

        // requiresUserAction is read from the field again, which here is the same item as the
        // local copy.
        val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
            statusId = domainItemStatusId,
            typeId = domainItemType._id,
            requiresUserAction = this.domainItemData?.requiresUserAction
        )?._id ?: return domainItemUiState.value.attributes

        // A form definition with no cached display groups yields an empty list, so the result has
        // no pages and no tabs but still maps every attribute.
        val attributeDisplayGroups =
            configCache.getAttributeDisplayGroupsByFormDefinitionCache()[formDefinitionId].orEmpty()

        //Convert AttributeDisplayGroups to CustomFieldPages
        val customFieldPages =
            attributeDisplayGroups.map { displayGroup ->
                CustomFieldPage(
                    id = displayGroup._id,
                    name = displayGroup.description,
                    fields = mutableListOf(),
                    displayAsTab = displayGroup.displayAsTab
                )
            }.associateBy { it.id }

        //Attach attribute definitions to pages
        domainItemAttributeDefinitions.forEach { attributeDefinitionData ->
            if (attributeDefinitionData.attributeDisplayGroup != null) {
                // Definitions pointing at a group outside this form are skipped, so they land on
                // no page; associateBy keeps display group order, and a repeated group id keeps
                // the later page.
                val page = customFieldPages[attributeDefinitionData.attributeDisplayGroup]
                if (page != null) {
                    // Both page flags require a visible definition, but invisible definitions are
                    // still added to the page's field list below.
                    if (attributeDefinitionData.visibility && (attributeDefinitionData.fieldType == FieldType.FieldTypePositionMetaData ||
                                attributeDefinitionData.fieldType == FieldType.FieldTypeGeometry)
                    ) {
                        page.hasLocationField = true
                    }
                    if (attributeDefinitionData.visibility && attributeDefinitionData.config?.weatherFieldType != null) {
                        page.hasWeatherField = true
                    }
                    // A column listed twice among the definitions is added twice to the page.
                    page.fields.add(attributeDefinitionData.columnName)
                }
            }
        }

        // Pages with no fields are dropped. The map is made mutable so the attribute loop can swap
        // in copies marked non-empty; replacing an existing key keeps its position.
        val filteredCustomFieldPages = customFieldPages.filter { it.value.fields.isNotEmpty() }.toMutableMap()

        // Tabs come from the pages left after filtering. For example, with groups A, B and C and B
        // empty, there are two tabs and A is selected.
        val displayGroups = filteredCustomFieldPages.values.mapIndexed { index, pageData ->
            DisplayGroupsDisplayItem(textBody = pageData.name, isSelected = index == 0, id = pageData.id, displayAsTab = pageData.displayAsTab)
        }

        // With Welvavex Connect enabled, both the keys and the order come from
        // getUpdatedDomainItemAttributes; otherwise the input map is used as given.
        val sortedDomainItemAttributes: Map<String, CustomFieldData> = if (GlobalState.isWelvavexConnectEnabled()) {
            getUpdatedDomainItemAttributes(domainItemAttributes)
        } else {
            domainItemAttributes
        }

        //Loop through all attributes to create AttributeUiStates
        val attributes = sortedDomainItemAttributes.mapValues { (_, customField) ->
            val attributeUiState = when (customField.fieldType) {
                // The child lookup uses the whole item, not this field, so every related-item
                // field repeats the same fetch on the IO dispatcher. Geometry children are dropped
                // before sorting.
                FieldType.FieldTypeRelatedItemAttributes -> {
                    info("Loading child attributes for related item: ${customField.columnName}...")
                    val relatedChildAttributes = withContext(Dispatchers.IO) {
                        fetchChildAttributes(getDomainItemData())
                    }.filter { it.value.fieldType != FieldType.FieldTypeGeometry }
                    info("Loading child attributes for related item: ${customField.columnName} complete. Found ${relatedChildAttributes.size} attributes.")
                    // Children are sorted by columnName, re-keyed by it and made read-only. If two
                    // keys share a columnName, the one sorted later replaces the earlier.
                    val sortedKeys = relatedChildAttributes.keys.sortedBy { it.columnName }
                    val sortedAttributes = mutableMapOf<String, AttributeUiState>()
                    sortedKeys.forEach {
                        val state = relatedChildAttributes[it]
                        sortedAttributes[it.columnName] = state?.copy(isEditable = false)!!
                    }
                    customField.toAttributeUiState().copy(
                        relatedItemAttributes = TypeViewRelatedItemAttributesDisplayItem(sortedAttributes),
                        isCreate = isCreate
                    )
                }

                // Booleans become a two-entry yes/no dropdown built from the attribute definition
                // with the current value passed in.
                FieldType.FieldTypeBoolean -> {
                    val dropDownItems =
                        customField.attributeDefinition
                            .getSpinnerItems(
                                enumValues = false,
                                enumListItems = null,
                                labelTrue = SharedRes.strings.yes.text(),
                                labelFalse = SharedRes.strings.no.text(),
                                selectedItem = customField.value,
                                supportProjectJson = false
                            )
                    // The items are stored on the field as well as converted, and a missing
                    // display value becomes an empty string in the option list.
                    customField.setFilteredDropDownItems(dropDownItems)
                    val dropDownOptions = dropDownItems.map {
                        AttributeUiStateDropDownOption(
                            value = it.value,
                            displayValue = it.displayValue.orEmpty()
                        )
                    }
                        .toPersistentList()

                    customField.toAttributeUiState().copy(
                        dropDownItems = dropDownOptions,
                        isCreate = isCreate
                    )
                }

                // The models are read from the item's raw values JSON under associated_models, not
                // from the field's own value.
                FieldType.FieldType3DModel -> {
                    // A value other than a JSON object (JSON null, an array) counts as none.
                    val associatedModels =
                        this.domainItemData?.values_json?.valuesMap?.get("associated_models") as? JsonObject

                    // An empty object counts as no models, same as a missing key.
                    isAssociatedModelsAvailable = (associatedModels?.isNotEmpty() == true)

                    customField.toAttributeUiState().copy(
                        associatedModels = associatedModels,
                        isCreate = isCreate
                    )
                }

                else -> {
                    //When viewing a page:
                    //Dynamic columns map to pages. If this value is populated, it means there was data and it needs to be shown on this page.
                    //Static columns are stored in the same database, so they need a way to know what page to go on.
                    val columnValueVisible = customField.isVisible()
                    // These four types mark their page as having content even when the field holds
                    // no value; types not in this list leave the page's isEmpty untouched.
                    if (customField.fieldType == FieldType.FieldTypePhotos ||
                        customField.fieldType == FieldType.FieldTypeDomainItems ||
                        customField.fieldType == FieldType.FieldTypeTasks ||
                        customField.fieldType == FieldType.FieldTypeCaseTaskChecklist) {
                        // The page update only happens when the field's group survived filtering,
                        // since dropped groups are absent from the map.
                        customField.attributeDefinition.attributeDisplayGroup?.let {
                            val page = filteredCustomFieldPages[it]
                            if (page != null) {
                                filteredCustomFieldPages[it] = page.copy(isEmpty = false)
                            }
                        }
                    }
                    // Visibility is recomputed from the field itself rather than taken from the
                    // definition's visibility flag.
                    customField.toAttributeUiState().copy(
                        isVisible = columnValueVisible,
                        isCreate = isCreate,
                        supportsDocuments = supportsDocuments
                    )
                }
            }
            attributeUiState
        }
        // Pages are taken after the loop, so they include the isEmpty updates; displayGroups were
        // built before them and do not carry that flag.
        return AttributesUiState(
            pages = filteredCustomFieldPages.values.toList(),
            displayGroups = displayGroups,
            attributes = attributes,
            supportsDocuments = supportsDocuments
        )
    }
}

/**
 * One immutable snapshot of the whole screen; the defaults describe an item that is not loading,
 * not in create mode, and has no user, forms, tasks, location or errors.
 */
data class DomainItemUiState(
    //General 
    val isLoading: Boolean = false,
    val isCreate: Boolean = false,
    val isReadOnly: Boolean = false,
    val formFactor: FormFactor = FormFactor.Primary,

    // User
    val user: User? = null,
    val userCanReference3D: Boolean = false,
    val userHasWelvavexIdToken: Boolean = false,

    // ProjectData
    val basket: Basket = basketOf(),
    val isProjectSharedContent: Boolean = false,

    //DomainItemData
    val filteredDomainItems: List<DomainItemData> = emptyList(),
    val currentSelectedDomainItemData: DomainItemData? = null,
    val domainItemType: DomainItemType? = null,
    val domainItemStatus: DomainItemStatus? = null,
    val currentSelectedLongText: DomainItemLongText? = null,

    //Form DomainItem Data
    val formDomainItemCode: String? = null,
    val formCreateDescription: String? = null,

    // Attributes
    val attributes: AttributesUiState = AttributesUiState(),

    //Forms and Tasks
    val availableForms: PersistentList<FormData> = persistentListOf(),
    val linkedForms: PersistentList<CaseTaskFormLink> = persistentListOf(),
    val availableTasks: PersistentList<CaseTaskData> = persistentListOf(),
    val linkedTasks: PersistentList<CaseTaskCheckListLinksUiState> = persistentListOf(),
    val selectedFormData: FormData? = null,
    val linkedCaseTaskEvents: PersistentList<CaseTaskEventUiState> = persistentListOf(),
    val linkedFieldCheckMetrics: PersistentList<FieldCheckMetricsUiState> = persistentListOf(),
    val caseTaskLinkError: FormError? = null,
    val isCompleteTaskButtonEnabled: Boolean = false,
    val fieldCheckMetricsPickerState: FieldCheckMetricsPickerState = FieldCheckMetricsPickerState(),

    //Relationships
    val onlineOfflineDomainItemSupport: Boolean = false,

    //Project Selection
    val userProjects: ImmutableList<ProjectData> = persistentListOf(),
    val projectSelectionButtonState: DomainItemProjectSelectionButtonState? = null,
    val customerProject: ProjectData? = null,

    //Location
    val currentLocation: LatLngAccuracy? = null,
    val isLoadingLocation: Boolean = false,

    //Sync
    val lastSyncStatus: String = "",
    val latestAppVersion: String = "",

    //Errors
    val attachmentUploadError: AttachmentUploadErrorState? = null,
    val errorBannerData: ErrorBannerData? = null,
    val itemLoadError: String? = null,
    val documentErrorMessage: String? = null
)

/**
 * Identifies a long text by item id and name; view is carried as given.
 */
data class DomainItemLongText(
    val domainItemId: Int,
    val name: String,
    val view: Boolean
)
/**
 * Title and message are required; reason is optional extra detail.
 */
data class AttachmentUploadErrorState(
    val title: String,
    val message: String,
    val reason: String? = null
)
/**
 * A form entry paired with its type and file status; id is a string, unlike the numeric item ids.
 */
data class FormData(
    val id: String,
    val name: String,
    val formType: FormType,
    val status: FileStatus
)
/**
 * By default project selection counts as supported while both select buttons stay hidden.
 */
data class DomainItemProjectSelectionButtonState(
    val showSelectProject: Boolean = false,
    val isProjectSelectionSupported: Boolean = true,
    val showSelectCustomerProject: Boolean = false,
)
data class FormError(
    val errorMessage: String
)
/**
 * Has the same fields as ExternalPermissionUpdateRequest in a different order, so positional
 * construction differs between the two; permission values may be null.
 */
data class ExternalPermission(
    val caseTaskId: String,
    val userId: Int,
    val domainItemStatusId: Int,
    val domainItemTypeId: Int,
    val projectId: Int,
    val permissions: Map<String, Int?>
)
/**
 * Request counterpart of ExternalPermission; projectId and userId come before the status and type
 * ids here.
 */
data class ExternalPermissionUpdateRequest(
    val caseTaskId: String,
    val projectId: Int,
    val userId: Int,
    val domainItemStatusId: Int,
    val domainItemTypeId: Int,
    val permissions: Map<String, Int?>
)
/**
 * Hidden by default with no reason and no preselected ids; the persistent set lets updates copy
 * cheaply.
 */
data class FieldCheckMetricsPickerState(
    val show: Boolean = false,
    val reason: FieldCheckMetricsPickerReason? = null,
    val preselectedIds: PersistentSet<String> = persistentSetOf(),
)
/**
 * The icon is optional, so a banner can show title and message alone.
 */
data class ErrorBannerData(
    val title: String,
    val message: String,
    val iconRes: DrawableResource? = null
)
