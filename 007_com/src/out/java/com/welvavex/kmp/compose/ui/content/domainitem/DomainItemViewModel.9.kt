/*
 * Builds the attribute part of a domain item screen's UI state from the item's status and type,
 * the form definition they select, and that form's display groups held in the config cache. Data
 * flows from status and type to form definition, then to display groups turned into pages, then to
 * attributes placed on pages. Each attribute is then mapped to an AttributeUiState by field type.
 * The view model keeps domainItemData and domainItemUiState between calls, and both must be set
 * before getAttributesUiState runs. Mapping a 3D model attribute also updates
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
import com.welvavex.data.repository.domainitem.FieldType.FieldType3DModel
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeBoolean
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeCaseTaskChecklist
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeDomainItems
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeGeometry
import com.welvavex.data.repository.domainitem.FieldType.FieldTypePhotos
import com.welvavex.data.repository.domainitem.FieldType.FieldTypePositionMetaData
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeRelatedItemAttributes
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeTasks
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.relatedItem.TypeViewRelatedItemAttributesDisplayItem
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.workflow.DomainItemType

/**
 * Holds the current domain item and derives its attribute UI state using the config cache, the
 * domain item data helper and the attachment repository.
 */
class DomainItemViewModel(
    private val configCache: ConfigCacheInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Must be assigned before getAttributesUiState; while it is null or has no status id, that
     * method returns the attributes already in domainItemUiState.
     */
    var domainItemData: DomainItemData? = null
    /**
     * Written only in the 3D model branch, so it keeps its earlier value when the current item has
     * no 3D model attribute.
     */
    private var isAssociatedModelsAvailable: Boolean = false

    /**
     * Read only on the early-return paths below; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var domainItemUiState: StateFlow<DomainItemUiState>

    /**
     * Builds the attribute UI state for a domain item: it groups attributes into display pages,
     * loads related-item child attributes and maps each attribute to its UI state.
     */
    private suspend fun getAttributesUiState(
        domainItemType: DomainItemType,
        domainItemAttributeDefinitions: Collection<AttributeDefinitionData>,
        domainItemAttributes: Map<String, CustomFieldData>,
        isCreate: Boolean
    ): AttributesUiState {
        // Queried once, before any early return, and reused for every plain field and for the
        // final state.
        val supportsDocuments = attachmentRepositoryInterface.supportsProjectDocuments()
        val domainItemStatusId = domainItemData?.domainitemstatus_id ?: return domainItemUiState.value.attributes
        val formDefinition = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
            domainItemStatusId,
            domainItemType._id,
            domainItemData?.requiresUserAction
        )
        // Without a form definition there are no display groups to build, so the previous
        // attributes are returned unchanged.
        val formDefinitionId = formDefinition?._id ?: return domainItemUiState.value.attributes
        // A form with no cached entry gets no pages, so every attribute ends up on no page but is
        // still mapped below.
        val attributeDisplayGroups =
            configCache.getAttributeDisplayGroupsByFormDefinitionCache()[formDefinitionId] ?: emptyList()

        // associateBy yields an insertion-ordered map, so pages keep the cached group order; if
        // two groups share an _id, the later one wins.
        val customFieldPages = attributeDisplayGroups.map {
            CustomFieldPage(
                id = it._id,
                name = it.description,
                fields = mutableListOf(),
                displayAsTab = it.displayAsTab
            )
        }.associateBy { it.id }

        // Attributes with no display group, or a group outside this form, are skipped here and
        // appear on no page.
        domainItemAttributeDefinitions.forEach { attributeDefinition ->
            attributeDefinition.attributeDisplayGroup?.let {
                customFieldPages[it]?.let { customFieldPage ->
                    if (attributeDefinition.visibility && (attributeDefinition.fieldType == FieldTypePositionMetaData || attributeDefinition.fieldType == FieldTypeGeometry)) {
                        customFieldPage.hasLocationField = true
                    }
                    if (attributeDefinition.visibility && attributeDefinition.config?.weatherFieldType != null) {
                        customFieldPage.hasWeatherField = true
                    }
                    // Columns are added whatever their visibility, so a page holding only hidden
                    // fields survives the filter below.
                    customFieldPage.fields.add(attributeDefinition.columnName)
                }
            }
        }
        // Empty pages are dropped in order; the result is mutable so the plain-field branch can
        // replace pages with non-scrollable copies.
        val filteredCustomFieldPages = customFieldPages.filterValues {
            it.fields.isNotEmpty()
        }.toMutableMap()
        // Only the first surviving page gets true here: with groups A (empty), B, C, B gets true
        // and C gets false.
        val displayGroups = filteredCustomFieldPages.values.mapIndexed { index, customFieldPage ->
            DisplayGroupsDisplayItem(
                customFieldPage.name,
                index == 0,
                groupId = customFieldPage.id,
                displayTab = customFieldPage.displayAsTab
            )
        }
        // With the global flag on, the attributes pass through getUpdatedDomainItemAttributes
        // before mapping; otherwise the input map is used as is.
        val updatedDomainItemAttributes =
            if (GlobalState.isWelvavexConnectEnabled) getUpdatedDomainItemAttributes(domainItemAttributes) else domainItemAttributes
        // mapValues keeps every key and its order, and being inline it allows the suspend calls
        // inside the branches.
        val attributesUiStateMap = updatedDomainItemAttributes.mapValues {
            when (it.value.fieldType) {
                FieldTypeRelatedItemAttributes -> {
                    info("Loading child attributes for related item: ${it.value.columnName}...")
                    // Child attributes are fetched on the IO dispatcher once per related item
                    // attribute, and geometry children are left out.
                    val gisAttributes =
                        withContext(Dispatchers.IO) { fetchChildAttributes(domainItemData) }
                            .filter { attribute -> attribute.value.fieldType != FieldTypeGeometry }
                    info("Loading child attributes for related item: ${it.value.columnName} complete. Found ${gisAttributes.size} attributes.")
                    val sortedChildAttributes = linkedMapOf<String, AttributeUiState>()
                    // Children are sorted by sortOrder into a LinkedHashMap so the display follows
                    // that order, and each copy is disabled so it shows read-only.
                    gisAttributes.keys.sortedBy { key -> key.sortOrder }.forEach { key ->
                        sortedChildAttributes[key.columnName] = gisAttributes[key]?.copy(
                            isEnabled = false
                        )!!
                    }
                    it.value.toAttributeUiState().copy(
                        relatedAttributes = TypeViewRelatedItemAttributesDisplayItem(sortedChildAttributes),
                        isPositionFieldsDisplayed = isCreate
                    )
                }

                FieldTypeBoolean -> {
                    // Booleans are shown as a dropdown of localized yes and no entries built
                    // around the current value.
                    val allDropDownValues = it.value.attributeDefinition.getSpinnerItems(
                        false,
                        null,
                        text(SharedRes.strings.yes),
                        text(SharedRes.strings.no),
                        it.value.value,
                        false
                    )
                    // This writes to the input field data itself, so the caller's map value also
                    // carries the dropdown items.
                    it.value.filteredDropDownItems = allDropDownValues
                    it.value.toAttributeUiState().copy(
                        dropDownItems = allDropDownValues.map { spinnerItem ->
                            AttributeUiStateDropDownOption(spinnerItem.value, spinnerItem.displayValue ?: "")
                        }.toPersistentList(),
                        isPositionFieldsDisplayed = isCreate
                    )
                }

                FieldType3DModel -> {
                    // A missing key, a null values_json, or a value that is not a JSON object all
                    // give null here.
                    val associatedModels =
                        domainItemData?.values_json?.valuesMap?.get("associated_models") as? JsonObject
                    // This is true only for a non-empty JSON object. With several 3D model
                    // attributes, the last one decides. A value that is not an object (JSON null,
                    // an array) counts as empty.
                    isAssociatedModelsAvailable = associatedModels != null && associatedModels.isNotEmpty()
                    it.value.toAttributeUiState().copy(
                        associatedModels = associatedModels,
                        isPositionFieldsDisplayed = isCreate
                    )
                }

                else -> {
                    val attributeVisibility = it.value.isVisible
                    // Photo, domain item, task and checklist fields turn their page
                    // non-scrollable. A field whose group was filtered out or is unknown changes
                    // nothing. Tabs were already built above, so this affects only the returned
                    // pages.
                    if (it.value.fieldType == FieldTypePhotos ||
                        it.value.fieldType == FieldTypeDomainItems ||
                        it.value.fieldType == FieldTypeTasks ||
                        it.value.fieldType == FieldTypeCaseTaskChecklist
                    ) {
                        it.value.attributeDefinition.attributeDisplayGroup?.let { attributeDisplayGroup ->
                            filteredCustomFieldPages[attributeDisplayGroup]?.copy(isScrollable = false)?.let { customFieldPage ->
                                filteredCustomFieldPages[attributeDisplayGroup] = customFieldPage
                            }
                        }
                    }
                    // Every remaining field keeps the editability of its own attribute and is
                    // told whether the project supports documents.
                    it.value.toAttributeUiState().copy(
                        isVisible = attributeVisibility,
                        supportsDocuments = supportsDocuments,
                        isPositionFieldsDisplayed = isCreate
                    )
                }
            }
        }
        // The pages carry any isScrollable changes, and every attribute carries
        // isPositionFieldsDisplayed set to isCreate.
        return AttributesUiState(
            attributeDisplayGroups = filteredCustomFieldPages.values.toList(),
            displayGroup = displayGroups,
            attributes = attributesUiStateMap,
            supportsDocuments = supportsDocuments
        )
    }
}
