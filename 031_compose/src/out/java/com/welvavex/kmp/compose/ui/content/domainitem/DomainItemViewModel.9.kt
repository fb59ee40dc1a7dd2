/*
 * Turns a domain item's attribute definitions and field values into the attribute part of a
 * screen's UI state. The item's status and type select a form definition, and that form's cached
 * display groups become pages. Each attribute definition is filed into its group's page. Pages
 * left empty are dropped, and the first remaining page is marked selected. Each field value is
 * then converted by field type: related items load read-only child attributes, booleans get yes/no
 * options, and 3D models get their associated model tree. When no form definition can be resolved,
 * the UI state's current attributes are returned unchanged.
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
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.jsonObject
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.workflow.DomainItemType

class DomainItemViewModel : ViewModel(), DbClient, SyncProgressListenerInterface {
    private val configCache: ConfigCacheInterface
    private val domainItemDataHelper: DomainItemDataHelperInterface
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface
    /**
     * The loaded item. While it is null, or has no status id, getAttributesUiState skips all
     * building and returns the existing attributes.
     */
    private var domainItemData: DomainItemData? = null
    /**
     * Written only by the 3D model branch of getAttributesUiState.
     */
    private var isAssociatedModelsAvailable = false
    /**
     * Its current attributes value is the fallback result whenever no form definition is found.
     */
    private val domainItemUiState: StateFlow<DomainItemUiState>

    // Builds the attribute UI state of the current domain item: its display groups, its
    // fields and the child attributes of related items.
    private suspend fun getAttributesUiState(
        domainItemType: DomainItemType,
        domainItemAttributeDefinitions: Collection<AttributeDefinitionData>,
        domainItemAttributes: Map<String, CustomFieldData>,
        isCreate: Boolean,
    ): AttributesUiState {
        // Read once up front and passed both to every plain attribute and to the resulting
        // AttributesUiState.
        val hasProjectDocuments = attachmentRepositoryInterface.supportsProjectDocuments()

        // The form definition depends on both the status and the item type. The user-action flag
        // is passed as a hint and may be null.
        this.domainItemData?.domainitemstatus_id?.let { domainItemStatusId ->
            val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
                domainItemStatusId,
                domainItemType._id,
                isLoggedInUserLikelyToBeAssigned = this.domainItemData?.requiresUserAction,
            )?._id
            // A missing form definition falls through to the fallback return at the end of the
            // method.
            formDefinitionId?.let {
                // A form definition with no cached groups yields no pages, so displayGroups and
                // displayGroupItems both end up empty.
                val attributeDisplayGroups =
                    configCache.attributeDisplayGroupsByFormDefinitionCache[formDefinitionId] ?: emptyList()

                // One empty page per display group, keyed by group id in group order. associateBy
                // keeps the last group if two groups share an id.
                val customPages =
                    attributeDisplayGroups.map {
                        CustomFieldPage(
                            id = it._id,
                            name = it.description,
                            fields = mutableListOf(),
                            displayAsTab = it.displayAsTab,
                        )
                    }.associateBy { it.id }

                // Each definition whose display group matches a page adds its column name there,
                // whether visible or not. Definitions with no group or an unknown group are
                // skipped.
                domainItemAttributeDefinitions.forEach {
                    it.attributeDisplayGroup?.let { displayId ->
                        customPages[displayId]?.let { customField ->
                            if (
                                it.visibility &&
                                (
                                    it.fieldType == FieldType.FieldTypePositionMetaData ||
                                        it.fieldType == FieldType.FieldTypeGeometry
                                    )
                            ) {
                                // A page is flagged for location only when a visible definition on
                                // it is position metadata or geometry.
                                customField.hasLocationField = true
                            }
                            if (it.visibility && it.config?.weatherFieldType != null) {
                                customField.hasWeatherField = true
                            }
                            customField.fields.add(it.columnName)
                        }
                    }
                }
                // Pages that received no fields are removed. The map stays in group order and is
                // made mutable so the plain-attribute branch can replace pages with updated
                // copies.
                val customFieldPages =
                    customPages.filterValues { customFieldPage -> customFieldPage.fields.isNotEmpty() }.toMutableMap()

                // The post-increment makes only the first item selected. With three pages this
                // gives true, false, false.
                var pageIndex = 0
                val groupDisplayItems = customFieldPages.values.map {
                    DisplayGroupsDisplayItem(
                        name = it.name,
                        isSelected = pageIndex++ == 0,
                        id = it.id,
                        displayAsTab = it.displayAsTab,
                    )
                }
                // When GlobalState reports the Connect mode as enabled, the values first pass
                // through getUpdatedDomainItemAttributes. Otherwise they are used as given.
                val updatedDomainItemAttributes =
                    if (GlobalState.isWelvavexConnectEnabled()) {
                        getUpdatedDomainItemAttributes(domainItemAttributes)
                    } else {
                        domainItemAttributes
                    }
                // mapValues keeps every key, so the result has exactly one UI state per input
                // attribute.
                val attributes =
                    updatedDomainItemAttributes.mapValues {
                        when (it.value.fieldType) {
                            FieldType.FieldTypeRelatedItemAttributes -> {
                                info("Loading child attributes for related item: ${it.value.columnName}...")
                                // Fetches on the IO dispatcher, once for each related-item
                                // attribute, and drops geometry children.
                                val childAttributes =
                                    withContext(Dispatchers.IO){fetchChildAttributes(getDomainItemData())}.filter {
                                                            fieldEntry ->
                                                        fieldEntry.value.fieldType != FieldType.FieldTypeGeometry
                                                    }
                                info(
                                    "Loading child attributes for related item: ${it.value.columnName} complete. " +
                                        "Found ${childAttributes.size} attributes."
                                )
                                // A LinkedHashMap keeps children in ascending sequence order,
                                // keyed by column name. Every child is made non-editable because
                                // it belongs to another item.
                                val sortedAttributes = LinkedHashMap<String, AttributeUiState>()
                                childAttributes.keys.sortedBy { key -> key.sequence }.forEach { key ->
                                    childAttributes[key]?.let { state ->
                                        sortedAttributes[key.columnName] = state.copy(isEditable = false)
                                    }
                                }
                                with (it.value.toAttributeUiState()) {
                                    copy(
                                        isCreate = isCreate,
                                        relatedItemAttributes =
                                        TypeViewRelatedItemAttributesDisplayItem(
                                            childAttributes = sortedAttributes,
                                        ),
                                    )
                                }
                            }
                            // Options are built from the definition, the localized yes/no labels
                            // and the current value.
                            FieldType.FieldTypeBoolean -> {
                                val filteredDropDownItems =
                                    it.value.attributeDefinition.getSpinnerItems(
                                        false,
                                        null,
                                        text(SharedRes.strings.yes),
                                        text(SharedRes.strings.no),
                                        it.value.value,
                                        false,
                                    )
                                // The options are also stored back on the source field data, not
                                // only on the UI state.
                                it.value.filteredDropDownItems = filteredDropDownItems
                                // A null display value is shown as an empty string.
                                with(it.value.toAttributeUiState()) {
                                    copy(
                                        dropDownItems =
                                        filteredDropDownItems
                                            .map { item ->
                                                AttributeUiStateDropDownOption(
                                                    id = item.value,
                                                    value = item.displayValue ?: "",
                                                )
                                            }
                                            .toPersistentList(),
                                        isCreate = isCreate,
                                    )
                                }
                            }
                            // Reads the associated_models entry of the item's JSON values.
                            // jsonObject throws if that entry exists but is not a JSON object.
                            FieldType.FieldType3DModel -> {
                                val associatedModels =
                                    domainItemData?.values_json?.valuesMap?.get(
                                        "associated_models",
                                    )?.jsonObject
                                // Each 3D model field overwrites the flag, so with several such
                                // fields the last one decides.
                                isAssociatedModelsAvailable = !associatedModels.isNullOrEmpty()
                                with (it.value.toAttributeUiState()) {
                                    copy(
                                        treeViewItem = associatedModels,
                                        isCreate = isCreate,
                                    )
                                }
                            }
                            else -> {
                                // The field's own visibility is copied onto the UI state
                                // explicitly.
                                val attributeVisibility = it.value.isVisible
                                if (
                                    it.value.fieldType == FieldType.FieldTypePhotos ||
                                    it.value.fieldType == FieldType.FieldTypeDomainItems ||
                                    it.value.fieldType == FieldType.FieldTypeTasks ||
                                    it.value.fieldType == FieldType.FieldTypeCaseTaskChecklist
                                ) {
                                    // For photo, domain item, task and checklist fields, the
                                    // field's page is replaced with a copy whose shouldIgnore is
                                    // false. Pages already dropped as empty are unaffected.
                                    it.value.attributeDefinition.attributeDisplayGroup?.let { displayId ->
                                        customFieldPages[displayId]?.let { customField ->
                                            customFieldPages[displayId] = customField.copy(shouldIgnore = false)
                                        }
                                    }
                                }
                                with (it.value.toAttributeUiState()) {
                                    copy(
                                        isVisible = attributeVisibility,
                                        isCreate = isCreate,
                                        supportsProjectDocuments = hasProjectDocuments,
                                    )
                                }
                            }
                        }
                    }

                // displayGroups is read after all attributes are mapped, so it includes the
                // shouldIgnore changes. displayGroupItems was built earlier, but it only uses
                // name, id and displayAsTab, which those copies keep.
                val attributesUiState =
                    AttributesUiState(
                        displayGroups = customFieldPages.values.toList(),
                        displayGroupItems = groupDisplayItems,
                        attributes = attributes,
                        supportsProjectDocuments = hasProjectDocuments,
                    )

                return attributesUiState
            }
        }
        // Reached when there is no item, no status id or no form definition.
        return domainItemUiState.value.attributes
    }

}
