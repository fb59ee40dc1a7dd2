/*
 * Turns attribute definitions and their values into an AttributesUiState for the domain item
 * screen. Fields are sorted by sortOrder, placed on pages built from hard-coded
 * AttributeDisplayGroup definitions, and converted to per-field UI state keyed by column name.
 * Both functions follow the same path: build CustomFieldPage objects, drop pages with no fields,
 * derive tab items with the first tab selected, then convert each field. Boolean fields get Yes/No
 * drop-down options, and photo, domain-item and task fields make the page named by their display
 * group non-scrollable. The second function builds the same structure for one Attachments page
 * holding a single photos attribute that the function creates itself.
 */
package com.welvavex.kmp.compose.ui.utils

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toAttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.toPersistentList
import tables.forms.AttributeDisplayGroup

/**
 * isCreate is copied into isInEditMode of every attribute produced. skipGeometryField decides
 * whether visible location-type fields get their own page and whether position-metadata fields are
 * dropped from the attributes.
 */
internal fun getAttributesUiState(
    domainItemAttributes: Map<AttributeDefinitionData, CustomFieldData>,
    isCreate: Boolean,
    skipGeometryField: Boolean = true,
    geometryType: Geometry.Type? = null
): AttributesUiState {
    // The id strings of these two definitions must match the literal keys used in the
    // displayGroups lookups below, or fields silently go nowhere.
    val locationDisplayGroupDefinition = AttributeDisplayGroup(
        "LocationDisplayGroup",
        "Location",
        1L,
        "GIS form"
    )
    val gisDisplayGroupDefinition = AttributeDisplayGroup(
        "GISDisplayGroup",
        "General",
        0L,
        "GISFORM",
        )
    val customFieldPages = listOf(
        gisDisplayGroupDefinition,
        locationDisplayGroupDefinition
    )

    // associateBy builds an insertion-ordered map, so General comes before Location, and that
    // order decides which tab starts selected.
    val displayGroups = customFieldPages.map {
        CustomFieldPage(it._id,
        it.description,
        mutableListOf()
        )
    }.associateBy({it.id},{it})

    // Routing example: a visible FieldTypeGeometry field with skipGeometryField = false goes to
    // Location; the same field with skipGeometryField = true, or with visibility false, goes to
    // General.
    domainItemAttributes.keys.sortedBy { it.sortOrder }.forEach { attributeDefinition ->
        if (attributeDefinition.visibility &&
            (attributeDefinition.fieldType == FieldType.FieldTypePositionMetaData ||
                    attributeDefinition.fieldType == FieldType.FieldTypeGeometry) &&
            !skipGeometryField
        ) {
            // hasLocationField is only ever set here, so it is true only when at least one field
            // was routed to the Location page.
            displayGroups["LocationDisplayGroup"]?.hasLocationField = true
            displayGroups["LocationDisplayGroup"]?.fields?.add(
                attributeDefinition.columnName
            )
        } else
            displayGroups["GISDisplayGroup"]?.fields?.add(attributeDefinition.columnName)
    }
    // Pages with no fields are removed. With no attributes at all, both pages go, and pages and
    // tabs come back empty.
    val filteredDisplayGroups: MutableMap<String?, CustomFieldPage> =
        displayGroups.filter { (_, customFields) ->
            customFields.fields.isNotEmpty()
        }.toMutableMap()

    // Only the first surviving page is marked selected, which is General whenever it has any
    // field.
    val displayGroupsDisplayItem =
        filteredDisplayGroups.values.mapIndexed { index, customFieldPage ->
            DisplayGroupsDisplayItem(
                customFieldPage.name,
                selected = index == 0,
                pageId = customFieldPage.id
            )
        }

    val sortedKeys = domainItemAttributes.keys.sortedBy { it.sortOrder }
    val filteredCustomFields = mutableMapOf<AttributeDefinitionData, AttributeUiState>()
    for (key in sortedKeys) {
        // Only position metadata is skipped here; geometry fields still get UI state when
        // skipGeometryField is true, matching their placement on the General page above.
        if (key.fieldType == FieldType.FieldTypePositionMetaData && skipGeometryField) {
            continue
        }
        val customFieldData = domainItemAttributes[key]
        // The safe call means a missing value for a key falls into the else branch, where the null
        // check then adds nothing.
        when (customFieldData?.fieldType) {
            FieldType.FieldTypeBoolean -> {
                val spinnerItems = customFieldData.attributeDefinition.getSpinnerItems(
                    selectEmpty = false,
                    valueEmptySpinnerItem = null,
                    trueDisplay = text(SharedRes.strings.yes),
                    falseDisplay = text(SharedRes.strings.no),
                    attributeValue = customFieldData.value,
                    showAllLabel = false
                )
                // This writes into the caller's CustomFieldData, so the spinner items stay visible
                // through the map that was passed in.
                customFieldData.filteredDropDownItems = spinnerItems
                // A null displayValue becomes an empty display name, so every option has a
                // non-null label.
                val dropDownItems = spinnerItems.map { attrDropDownItem ->
                    AttributeUiStateDropDownOption(
                        value = attrDropDownItem.value,
                        displayName = attrDropDownItem.displayValue.orEmpty()
                    )
                }.toPersistentList()
                filteredCustomFields[key] = toAttributeUiState(customFieldData).copy(
                    isInEditMode = isCreate,
                    dropDownItems = dropDownItems)
            }
            FieldType.FieldTypePositionMetaData,
            FieldType.FieldTypeGeometry -> {
                filteredCustomFields[key] = toAttributeUiState(customFieldData).copy(
                    isInEditMode = isCreate,
                    isDropDownExpanded = false)
            }
            else -> {
                if ((customFieldData?.fieldType == FieldType.FieldTypePhotos ||
                            customFieldData?.fieldType == FieldType.FieldTypeDomainItems ||
                            customFieldData?.fieldType == FieldType.FieldTypeTasks)
                ) {
                    // The page is replaced by a copy rather than changed in place. Putting an
                    // existing key into the insertion-ordered map keeps its position, so page
                    // order is unchanged. A group id that names no kept page changes nothing. The
                    // tab items built earlier hold only name, selection and id, so they need no
                    // update.
                    customFieldData.attributeDefinition.attributeDisplayGroup?.let { groupId ->
                        filteredDisplayGroups[groupId]?.copy(isScrollable = false)?.let { page ->
                            filteredDisplayGroups[groupId] = page
                        }
                    }
                }

                if (customFieldData != null) {
                    filteredCustomFields[key] = toAttributeUiState(customFieldData).copy(
                        isInEditMode = isCreate,
                        isDropDownExpanded = false)
                }
            }
        }
    }

    // mapKeys keeps the later entry when two attributes share a columnName, so the one with the
    // higher sortOrder wins.
    return AttributesUiState(
        pages = filteredDisplayGroups.values.toList(),
        displayGroups = displayGroupsDisplayItem,
        attributes = filteredCustomFields.mapKeys { customFieldData -> customFieldData.key.columnName },
        hasAnyErrors = false
    )
}

/**
 * Builds a fixed attachments-only state. displayGroupFormDefinition goes to the page definition
 * and photoAttributeFormDefinition to the photos attribute.
 */
internal fun getAttributesUiState(
    displayGroupFormDefinition: String = "GISFORM",
    photoAttributeFormDefinition : String = "GIS form"
): AttributesUiState {
    val attachmentsDisplayGroupDefinition = AttributeDisplayGroup(
        "AttachmentsDisplayGroup",
        "Attachments",
        1L,
        displayGroupFormDefinition
    )
    val customFieldPages = listOf(
        attachmentsDisplayGroupDefinition
    )

    val displayGroups = customFieldPages.map {
        CustomFieldPage(it._id,
            it.description,
            mutableListOf()
        )
    }.associateBy({it.id},{it})

    // Adding this entry guarantees the Attachments page has a field and survives the emptiness
    // filter below.
    displayGroups["AttachmentsDisplayGroup"]?.fields?.add("FieldTypePhotos")

    // attributeDisplayGroup equals the Attachments page id, so the scrollability step below can
    // find that page for this attribute.
    val photosAttribute = AttributeDefinitionData(
        required = true,
        internalName = "",
        attributeDisplayGroup = "AttachmentsDisplayGroup",
        fieldType = "FieldTypePhotos",
        description = "Photos",
        formDefinition = photoAttributeFormDefinition,
        columnName = "",
        dataType = 0L,
        visibility = false,
        sortOrder = 500L,
        rangeDefinitionTitle = "FieldTypePhotos",
        bubbleID = 0L,
        showStatusBar = true,
        right = 0.0
    )
    // The map holds exactly one entry, whose value starts as null.
    val domainItemAttributes = mutableMapOf(photosAttribute to CustomFieldData(photosAttribute, null))

    val filteredDisplayGroups: MutableMap<String?, CustomFieldPage> =
        displayGroups.filter { (_, customFields) ->
            customFields.fields.isNotEmpty()
        }.toMutableMap()

    val displayGroupsDisplayItem =
        filteredDisplayGroups.values.mapIndexed { index, customFieldPage ->
            DisplayGroupsDisplayItem(
                customFieldPage.name,
                selected = index == 0,
                pageId = customFieldPage.id
            )
        }

    // Unlike the first function, isInEditMode is not overridden here, so it keeps whatever
    // toAttributeUiState produces.
    val filteredCustomFields =
        domainItemAttributes.filter { it.key.fieldType != FieldType.FieldTypeGeometry }.mapValues {
            val customFieldData = it.value
            // The branches mirror the first function, but there is no separate position-metadata
            // or geometry branch; those types, if present, take the else path.
            when (customFieldData.fieldType) {
                FieldType.FieldTypeBoolean -> {
                    val spinnerItems = customFieldData.attributeDefinition.getSpinnerItems(
                        selectEmpty = false,
                        valueEmptySpinnerItem = null,
                        trueDisplay = text(SharedRes.strings.yes),
                        falseDisplay = text(SharedRes.strings.no),
                        attributeValue = customFieldData.value,
                        showAllLabel = false
                    )
                    // The mutated CustomFieldData here lives only in the local map, so nothing
                    // outside this call sees the change.
                    customFieldData.filteredDropDownItems = spinnerItems
                    val dropDownItems = spinnerItems.map { attrDropDownItem ->
                        AttributeUiStateDropDownOption(
                            value = attrDropDownItem.value,
                            displayName = attrDropDownItem.displayValue ?: ""
                        )
                    }.toPersistentList()
                    toAttributeUiState(customFieldData).copy(
                        dropDownItems = dropDownItems)
                }
                else -> {
                    if ((customFieldData.fieldType == FieldType.FieldTypePhotos ||
                                customFieldData.fieldType == FieldType.FieldTypeDomainItems ||
                                customFieldData.fieldType == FieldType.FieldTypeTasks)
                    ) {
                        // If the photos attribute resolves to one of these three types, its group
                        // id points at the Attachments page, which is replaced by a non-scrollable
                        // copy.
                        customFieldData.attributeDefinition.attributeDisplayGroup?.let { groupId ->
                            filteredDisplayGroups[groupId]?.copy(isScrollable = false)?.let { page ->
                                filteredDisplayGroups[groupId] = page
                            }
                        }
                    }

                    toAttributeUiState(customFieldData)
                        .copy(isDropDownExpanded = false)
                }
            }
        }

    // attributes ends up with the single photos entry, keyed by the columnName set on the
    // attribute above.
    return AttributesUiState(
        pages = filteredDisplayGroups.values.toList(),
        displayGroups = displayGroupsDisplayItem,
        attributes = filteredCustomFields.mapKeys { customFieldData -> customFieldData.key.columnName },
        hasAnyErrors = false
    )
}
