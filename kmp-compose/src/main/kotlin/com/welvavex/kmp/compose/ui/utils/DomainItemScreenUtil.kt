/*
 * Builds an AttributesUiState for a form made of tabbed pages: a UI state per attribute keyed by
 * column name, the pages with the column names each one lists, and one tab item per page with the
 * first tab selected. Both functions follow the same steps. They fill the pages, drop pages that
 * have no fields, and derive the tab list from what is left. Last, they convert each attribute to
 * a UI state by field type, giving booleans yes/no dropdown options. Photo, domain item, task and
 * checklist fields have their page replaced in the result by a copy with show = false.
 */
package com.welvavex.kmp.compose.ui.utils

import com.esri.core.geometry.Geometry
import com.welvavex.data.Sequence
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toAttributeUiState
import com.welvavex.shared.resources.text
import com.welvavex.shared.resources.SharedRes
import kotlinx.collections.immutable.toPersistentList

/**
 * Returns the UI state for the given attributes plus a synthetic photos attribute. isCreate is
 * copied into every UI state. skipGeometryField decides whether visible location attributes get
 * their own page and whether position metadata gets a UI state at all.
 */
fun getAttributesUiState(
    domainItemAttributes: Map<AttributeDefinitionData, CustomFieldData>,
    isCreate: Boolean,
    skipGeometryField: Boolean = true,
    geometryType: Geometry.Type? = null
): AttributesUiState {

    // These ids are looked up below by string literal, so a rename here must be repeated there.
    // This order sets the tab order and which tab starts active.
    val customFieldPages = listOf(
        CustomFieldPage(id = "GISDisplayGroup", name = text(SharedRes.strings.general), fields = mutableListOf()),
        CustomFieldPage(id = "LocationDisplayGroup", name = text(SharedRes.strings.location), fields = mutableListOf()),
        CustomFieldPage(id = "AttachmentsDisplayGroup", name = text(SharedRes.strings.attachments), fields = mutableListOf()),
    ).associateBy { it.id }

    // Pages are filled in sortOrder order, so each page's field list is sorted too; sortOrders 30,
    // 10 and 20 are added as 10, 20, 30.
    val sortedAttributesList =
        domainItemAttributes.keys.sortedBy { it.sortOrder }
    sortedAttributesList.forEach { attributeDefinition ->
        if (attributeDefinition.visibility) {
            when (attributeDefinition.fieldType) {
                // Only a visible geometry or position metadata attribute goes to the location
                // page, and only when skipGeometryField is false; return@forEach then skips the
                // general-page add below.
                FieldType.FieldTypePositionMetaData, FieldType.FieldTypeGeometry -> {
                    if (!skipGeometryField) {
                        customFieldPages["LocationDisplayGroup"]?.hasLocationField = true
                        customFieldPages["LocationDisplayGroup"]?.fields?.add(attributeDefinition.columnName)
                        return@forEach
                    }
                }

                else -> {}
            }
        }
        // Every attribute not routed above is listed here, including geometry attributes whenever
        // skipGeometryField is true.
        customFieldPages["GISDisplayGroup"]?.fields?.add(attributeDefinition.columnName)
    }
    // The copy lets the synthetic photos attribute be added without changing the caller's map.
    val domainItemAttributesMutable = domainItemAttributes.toMutableMap()

    // The sortOrder of 500 places this attribute between lower and higher sort orders in the UI
    // state map; for example, it falls between 10 and 600.
    val photoAttributeDefinition = AttributeDefinitionData(
        id = Sequence.nextValStr,
        columnName = "cwAttachments",
        description = "Photos",
        type = "FieldTypePhotos",
        formdefinition = "GIS form",
        attributeDisplayGroup = "AttachmentsDisplayGroup",
        visibility = true,
        sortOrder = 500L,
    )

    domainItemAttributesMutable[photoAttributeDefinition] =
        CustomFieldData(photoAttributeDefinition, null)

    // This add means the attachments page always has a field, so it always survives the empty-page
    // filter below.
    customFieldPages["AttachmentsDisplayGroup"]?.fields?.add(photoAttributeDefinition.columnName)
    customFieldPages["AttachmentsDisplayGroup"]?.attributeUIStateColumnName =
        photoAttributeDefinition.columnName

    // Drops pages without fields, such as the location page when skipGeometryField is true, and
    // keeps the list order. The map is mutable so that pages can later be replaced by hidden
    // copies.
    val filteredCustomFieldPages =
        customFieldPages.filter { it.value.fields.isNotEmpty() }.toMutableMap()

    // This list is built before any page is hidden, so every non-empty page gets a tab whether or
    // not it ends up hidden.
    val updatedDisplayGroupList = filteredCustomFieldPages.values.mapIndexed { index, customFieldPage ->
        DisplayGroupsDisplayItem(
            title = customFieldPage.name.orEmpty(),
            isSelected = index == 0,
            id = customFieldPage.id,
        )
    }

    // When skipping, only position metadata is dropped here; geometry attributes still get a UI
    // state. mapNotNull drops attributes whose UI state comes out null.
    val attributesUiStateList =
        domainItemAttributesMutable.keys.sortedBy { it.sortOrder }.mapNotNull { attrDef ->
            if (attrDef.fieldType == FieldType.FieldTypePositionMetaData && skipGeometryField) return@mapNotNull null

            val customFieldData = domainItemAttributesMutable[attrDef]

            val attributeUiState = when (customFieldData?.fieldType) {

                FieldType.FieldTypeBoolean -> {
                    // The yes/no options come from getSpinnerItems with localized labels and the
                    // current value. The list is also stored on customFieldData itself, which
                    // changes the caller's object.
                    val filteredDropDownItems = customFieldData.attributeDefinition.getSpinnerItems(
                        false,
                        null,
                        text(SharedRes.strings.yes),
                        text(SharedRes.strings.no),
                        customFieldData.value,
                        false,
                    )
                    customFieldData.filteredDropDownItems = filteredDropDownItems
                    customFieldData.toAttributeUiState().copy(
                        dropDownItems = filteredDropDownItems.map {
                            // A null display value becomes an empty label.
                            AttributeUiStateDropDownOption(
                                value = it.value,
                                displayText = it.displayValue ?: "",
                            )
                        }.toPersistentList(),
                        isCreate = isCreate,
                    )
                }

                // Geometry and position states are marked as not updated.
                FieldType.FieldTypeGeometry, FieldType.FieldTypePositionMetaData -> {
                    customFieldData.toAttributeUiState().copy(
                        isCreate = isCreate,
                        updated = false,
                    )
                }

                else -> {
                    // For these field types, the page named by the attribute's display group is
                    // replaced by a copy with show = false. The instance held in customFieldPages
                    // stays unchanged, and a group with no surviving page is ignored.
                    if (customFieldData?.fieldType == FieldType.FieldTypePhotos
                        || customFieldData?.fieldType == FieldType.FieldTypeDomainItems
                        || customFieldData?.fieldType == FieldType.FieldTypeTasks
                        || customFieldData?.fieldType == FieldType.FieldTypeCaseTaskChecklist
                    ) {
                        customFieldData.attributeDefinition.attributeDisplayGroup?.let { attributeDisplayGroup ->
                            filteredCustomFieldPages[attributeDisplayGroup]?.let { customFieldPage ->
                                filteredCustomFieldPages[attributeDisplayGroup] =
                                    customFieldPage.copy(show = false)
                            }
                        }
                    }
                    customFieldData?.toAttributeUiState()?.copy(
                        isCreate = isCreate,
                        updated = false,
                    )
                }
            }

            attributeUiState?.let { attrDef to it }
        }.toMap()

    // mapKeys keeps the sortOrder iteration order, so when two definitions share a column name,
    // the later one in that order wins.
    return AttributesUiState(
        domainItemAttributes = attributesUiStateList.mapKeys { it.key.columnName },
        customFieldPages = filteredCustomFieldPages.values.toList(),
        displayGroupList = updatedDisplayGroupList,
    )
}

/**
 * Builds a state that holds only the attachments page and its photos attribute, using the same
 * page, tab and UI state steps as the overload above. None of the UI states built here sets
 * isCreate.
 */
fun getAttributesUiState(
    displayGroupFormDefinition: String = "GIS form",
    photoAttributeFormDefinition: String = "GIS form",
): AttributesUiState {
    val customFieldPageMap = listOf(
        CustomFieldPage(id = "AttachmentsDisplayGroup", name = "Attachments", fields = mutableListOf()),
    ).associateBy { it.id }

    customFieldPageMap["AttachmentsDisplayGroup"]?.fields?.add("FieldTypePhotos")

    // The photos field of the page; its column name is the one the page lists.
    val photosAttributeDefinition = AttributeDefinitionData(
        id = "",
        columnName = "FieldTypePhotos",
        description = "Photos",
        type = "FieldTypePhotos",
        formdefinition = photoAttributeFormDefinition,
        attributeDisplayGroup = "AttachmentsDisplayGroup",
    )

    // With a single entry, the keys need no sorting before they are mapped.
    val listOfAttributeDefinitionAndCustomField = mutableMapOf(
        photosAttributeDefinition to CustomFieldData(photosAttributeDefinition, null),
    )

    val filteredCustomFieldPages =
        customFieldPageMap.filter { it.value.fields.isNotEmpty() }.toMutableMap()

    val updatedDisplayGroupList = filteredCustomFieldPages.values.mapIndexed { index, customFieldPage ->
        DisplayGroupsDisplayItem(
            title = customFieldPage.name.orEmpty(),
            isSelected = index == 0,
            id = customFieldPage.id,
        )
    }

    // Geometry attributes are filtered out by the definition's field type, and the UI state of
    // every remaining attribute is then derived from its CustomFieldData.
    val attributesUiStateList = listOfAttributeDefinitionAndCustomField
        .filterKeys { attr -> attr.fieldType != FieldType.FieldTypeGeometry }
        .mapValues { (_, customFieldData) ->
            val attributeUiState = if (customFieldData.fieldType == FieldType.FieldTypeBoolean) {
                val filteredDropDownItems = customFieldData.attributeDefinition.getSpinnerItems(
                    false,
                    null,
                    text(SharedRes.strings.yes),
                    text(SharedRes.strings.no),
                    customFieldData.value,
                    false,
                )
                // As in the overload above, the spinner items are stored on customFieldData in
                // place.
                customFieldData.filteredDropDownItems = filteredDropDownItems
                customFieldData.toAttributeUiState().copy(
                    dropDownItems = filteredDropDownItems.map { dropdown ->
                        AttributeUiStateDropDownOption(
                            value = dropdown.value,
                            displayText = dropdown.displayValue ?: "",
                        )
                    }.toPersistentList()
                )
            } else {
                // If the photos attribute's field type is FieldTypePhotos, this replaces the
                // attachments page with a show = false copy.
                if (customFieldData.fieldType == FieldType.FieldTypePhotos
                    || customFieldData.fieldType == FieldType.FieldTypeDomainItems
                    || customFieldData.fieldType == FieldType.FieldTypeTasks
                    || customFieldData.fieldType == FieldType.FieldTypeCaseTaskChecklist
                ) {
                    customFieldData.attributeDefinition.attributeDisplayGroup?.let { attributeDisplayGroup ->
                        filteredCustomFieldPages[attributeDisplayGroup]?.let { customFieldPage ->
                            filteredCustomFieldPages[attributeDisplayGroup] = customFieldPage.copy(show = false)
                        }
                    }
                }
                customFieldData.toAttributeUiState().copy(
                    updated = false,
                )
            }

            attributeUiState
        }

    // The tab list still includes the attachments page even when its page entry was replaced by a
    // hidden copy above.
    return AttributesUiState(
        domainItemAttributes = attributesUiStateList.mapKeys { it.key.columnName },
        customFieldPages = filteredCustomFieldPages.values.toList(),
        displayGroupList = updatedDisplayGroupList,
    )
}
