/*
 * Converts form field data between the data-layer CustomFieldData and the UI-layer
 * AttributeUiState, in both directions. toAttributeUiState branches on the definition's type
 * string. It recursively converts row-based values, which are lists of column-keyed maps, and
 * builds blank child templates. It reads domain values and form definitions from the
 * session-scoped config database, then derives drop-down options through
 * toAttributeUiStateDropDownOptions. toCustomFieldData rebuilds the nesting from a column-keyed
 * definition map. Two small helpers count field attachments and look up a definition by id in the
 * config cache.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.DatabaseUtil
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldValueInfo
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.toDomainValueData
import com.welvavex.data.repository.map.toGeometryType
import com.welvavex.data.repository.util.toBoolean
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import org.koin.mp.KoinPlatformTools

/**
 * Upper bound on option count for defaulting to drop-down display; for example, 3 real options
 * with no placeholder first entry show as a drop-down unless the config override says otherwise.
 */
const val DROP_DOWN_THRESHOLD = 4

/**
 * Extension function for converting a CustomFieldData, including its child values, to an AttributeUiState
 *
 */
fun CustomFieldData.toAttributeUiState(): AttributeUiState {
    // Starts as the raw value; only the typed branches below replace it, so every other type
    // passes its value through unchanged.
    var attributeUiStateValue: Any? = value
    // Stays null for types without children; otherwise maps each child column name to a blank
    // state with clientAdded set, used as the template for rows added in the UI.
    var newValuesTemplate: Map<String?, AttributeUiState>? = null
    // Resolved from the Koin SESSION_SCOPE on every call, recursive child calls included, so that
    // scope must already exist.
    val configDatabase: ConfigDatabase =
        KoinPlatformTools.defaultContext().get().getScope("SESSION_SCOPE").get()

    // Only set by the FieldTypePositionMetaData branch when the form geometry is a Point; it feeds
    // showCaptureGpsButton.
    var hasPoint: Boolean = false

    when (attributeDefinition.type) {
        "FieldTypeComments" -> {
            // Each row maps column name to child data, and each child is converted recursively
            // with its spinner hidden; a value that is not a list makes the cast null, so the
            // state value becomes null.
            attributeUiStateValue = (value as? List<Map<String, CustomFieldData>>)?.map { hashMap ->
                hashMap.mapValues { entry ->
                    entry.value.toAttributeUiState().copy(showSpinner = false)
                }
            }

            // Children get null values so the template is empty; associateBy keeps the last child
            // if two share a column name.
            newValuesTemplate = attributeDefinition.children?.map { childAttributeDefinition ->
                CustomFieldData(attributeDefinition = childAttributeDefinition, value = null)
                    .toAttributeUiState().copy(
                        showSpinner = false,
                        clientAdded = true
                    )
            }?.associateBy(AttributeUiState::columnName)
        }

        "FieldTypeCaseTaskChecklist" -> {
            attributeUiStateValue = (value as? List<Map<String, CustomFieldData>>)?.map { hashMap ->
                hashMap.mapValues { entry -> entry.value.toAttributeUiState().copy(showSpinner = false) }
            }
        }

        "FieldTypeChoiceWithInput" -> {
            // A value that is not a list becomes null here.
            attributeUiStateValue = value as? List<String>
        }

        "FieldTypeTasks" -> {
            attributeUiStateValue =
                (value as? List<Map<String, CustomFieldData>>)
                    ?.map { hashMap ->
                        hashMap.mapValues { entry ->
                            val childCustomFieldData: CustomFieldData = entry.value
                            val childAttributeDefinition = childCustomFieldData.attributeDefinition
                            // Task responses take their options from the domain named after the task sid
                            if (entry.key == "task_response") {
                                // The sid is read from the row being converted, so each task type
                                // gets its own response options.
                                val taskSid = hashMap["task_sid"]?.value?.toString()
                                if (!taskSid.isNullOrEmpty()) {
                                    // Assigned before the recursive conversion below, because that
                                    // call builds its drop-down options from these infos; for
                                    // example, task_sid 12 reads domain cw_wot_task_response_12,
                                    // keyed by domain value id. With an empty sid the existing
                                    // infos are kept.
                                    childAttributeDefinition.customFieldValueInfos = configDatabase.domainValueQueries.getDomainValuesByDomainName("cw_wot_task_response_$taskSid").executeAsList()
                                        .map { domainValueDataItem ->
                                            domainValueDataItem.toDomainValueData()
                                        }.associate { domainValueData ->
                                            domainValueData.id to CustomFieldValueInfo(domainValueData)
                                        }
                                }

                            }

                            // Other columns in the row are converted unchanged.
                            childCustomFieldData.toAttributeUiState().copy(showSpinner = false)

                        }
                    }
        }

        "FieldTypeJson", "FieldTypeStoreroomMaterials" -> {
            // Unlike the comments branch, a missing or non-list value falls back to an empty list,
            // so these types never carry a null value.
            attributeUiStateValue =
                (value as? List<Map<String, CustomFieldData>>)?.map { hashMap ->
                    hashMap.mapValues { entry -> entry.value.toAttributeUiState().copy(showSpinner = false) }
                } ?: emptyList()

            newValuesTemplate = attributeDefinition.children?.map { childAttributeDefinition ->
                CustomFieldData(attributeDefinition = childAttributeDefinition, value = null)
                    .toAttributeUiState().copy(showSpinner = false, clientAdded = true)
            }?.associateBy(AttributeUiState::columnName)
        }

        "FieldTypeCostLineItemsList" -> {
            // Items that are not a list of maps fall back to an empty list before conversion.
            val costItems = (value as? DynamicCommitmentValue)?.items as? List<Map<String, CustomFieldData>>
                ?: emptyList()

            val costLineItemListVal = value as? DynamicCommitmentValue
            // Null when the value is not a DynamicCommitmentValue; otherwise all its other fields
            // are kept and only the items are replaced with converted rows.
            attributeUiStateValue = costLineItemListVal?.copy(
                items = costItems.map { hashMap ->
                    hashMap.mapValues { entry -> entry.value.toAttributeUiState().copy(showSpinner = false) }
                }
            )

            newValuesTemplate = attributeDefinition.children?.map { childAttributeDefinition ->
                CustomFieldData(attributeDefinition = childAttributeDefinition, value = null)
                    .toAttributeUiState().copy(showSpinner = false, clientAdded = true)
            }?.associateBy(AttributeUiState::columnName)
        }

        "FieldTypePositionMetaData" -> {
            // Geometry type comes from the form definition referenced by id; it is null if the id,
            // the row or its geometry is missing.
            val geoType = attributeDefinition.formdefinition?.let {
                configDatabase.formDefinitionQueries.getById(it)
                    ?.let { baseQuery ->
                        DatabaseUtil.safeExecuteAsOneOrNull(baseQuery)?.geometryType?.let { geo ->
                            geo.toGeometryType()
                        }
                    }
            }
            if (geoType == Geometry.Type.Point) {
                hasPoint = true
            }
        }
    }

    val dropDownOptions = this.toAttributeUiStateDropDownOptions()
    // Defaults to false, and the config override applies here and in the branch below. With 5
    // options, or a "please select" first entry, this stays false unless overridden to true.
    var displayItemsAsDropDown = attributeDefinition.config?.overrideShowItemAsDropDown ?: false
    if (!dropDownOptions.isNullOrEmpty() &&
        dropDownOptions.firstOrNull()?.displayText != text(SharedRes.strings.please_select) &&
        dropDownOptions.count() <= DROP_DOWN_THRESHOLD) {
        displayItemsAsDropDown = attributeDefinition.config?.overrideShowItemAsDropDown ?: true
    }

    // mandatory maps to clientRequired, and a null isVisibleOverride becomes false.
    return AttributeUiState(
        fieldType = fieldType,
        columnName = columnName,
        aliasName = aliasName,
        value = attributeUiStateValue,
        editable = editable,
        editableInEditMode = editableInEditMode,
        standout = standout,
        collapsible = collapsible,
        clientRequired = mandatory,
        categoryColor = categoryColor,
        showFillButton = showFillButton,
        fieldAttachmentCount = fieldAttachmentCount,
        description = attributeDefinition.description,
        instruction = attributeDefinition.instructions,
        multiSelect = multiSelect,
        visible = isVisible,
        indent = isIndent,
        scriptRunning = isScriptRunning,
        isVisibleOverride = isVisibleOverride ?: false,
        dropDownOptions = dropDownOptions,
        displayItemsAsDropDown = displayItemsAsDropDown,
        attributeDefinitionId = attributeDefinition.id,
        showCaptureGpsButton = hasPoint,
        maxCharacterCount = length,
        parseValueRegex = attributeDefinition.parseValueRegex,
        attributeConfig = attributeDefinition.config,
        childAttributes = newValuesTemplate,
        originalType = attributeDefinition.originalType,
        fieldInfoMessage = attributeDefinition.config?.fieldInfoMessage,
        sortOrder = attributeDefinition.sortOrder
    )
}

/**
 * Extension function for converting an AttributeUiState, including its child values, to a CustomFieldData
 * using the attribute definition registered for its column
 *
 */
fun AttributeUiState.toCustomFieldData(attributeDefinitions: Map<String, AttributeDefinitionData>?): CustomFieldData? {
    // Returns null when the map is null or has no entry for this column; nested children without
    // definitions become null values inside their row maps.
    val attributeDefinition = attributeDefinitions?.get(columnName) ?: return null

    var value = value
    if (FieldType.fieldTypeWithChildren.contains(fieldType.name) ||
        fieldType == FieldType.FieldTypeComments
    ) {
        // Row-based types and comments are rebuilt row by row, each cell converted recursively
        // with the same definition map.
        value = valueAsListMap.map { templates ->
            templates.mapValues { entry ->  entry.value.toCustomFieldData(attributeDefinitions)}
        }
    } else if (fieldType == FieldType.FieldTypeCostLineItemsList) {
        // Items are expected to hold AttributeUiState maps; items that are not a list become
        // empty, and a value that is not a DynamicCommitmentValue becomes null.
        val costLineItemListVal = value as? DynamicCommitmentValue
        value = costLineItemListVal?.copy(
            items = (costLineItemListVal.items as? List<Map<String, AttributeUiState>>)?.map { hashMap ->
                hashMap.mapValues { entry -> entry.value.toCustomFieldData(attributeDefinitions) }
            } ?: emptyList()
        )
    }
    // The field is visible only if both the definition visibility and the UI state's visible flag
    // are true.
    return CustomFieldData(
        attributeDefinition = attributeDefinition,
        value = value,
        visible = attributeDefinition.visibility && visible,
        multiSelect = multiSelect
    )
}

/**
 * Extension function for converting the value infos of a CustomFieldData to a list of AttributeUiStateDropDownOption
 *
 */
fun CustomFieldData.toAttributeUiStateDropDownOptions(): PersistentList<AttributeUiStateDropDownOption>? {
    // Inactive domain values are dropped unless one is the current value, so an existing selection
    // still appears; for example, inactive id 7 is kept while value is 7.
    return (attributeDefinition.customFieldValueInfos?.values?.filter {
        if (!toBoolean(it.domainValue.active) && value != it.domainValue.id) return@filter false
        true
    }?.map {
        AttributeUiStateDropDownOption(
            text = it.displayCode,
            displayText = it.displayValue,
            metadata = it.domainValue.values_json
        )
    }?.toMutableList())?.apply {
        // Yes/no items are appended after the domain options. They are added only when
        // customFieldValueInfos is non-null, since a null infos map makes the whole result null.
        if (fieldType == FieldType.FieldTypeBoolean) {
            addAll(
                attributeDefinition.getSpinnerItems(
                    shouldReturnMapForTrueFalse = false,
                    null,
                    yesLabelForBooleanField = text(SharedRes.strings.yes),
                    noLabelForBooleanField = text(SharedRes.strings.no),
                    this@toAttributeUiStateDropDownOptions.value,
                    isFromMultiForm = false
                ).map {
                    // A null display value becomes an empty string.
                    AttributeUiStateDropDownOption(it.value, it.displayValue ?: "")
                }
                    .toPersistentList()
            )
        }
    }?.toPersistentList()
}

fun getFieldSpecificAttachmentsCount(fieldSpecificAttachments: List<AttachmentListDisplayItem>?): Int {
    // A null list counts as 0.
    return fieldSpecificAttachments?.size ?: 0
}

fun AttributeUiState.toAttributeDefinitionData(configCache: ConfigCacheInterface): AttributeDefinitionData? {
    // Without an id, null is returned and the cache is not queried.
    attributeDefinitionId?.let {
        return configCache.attributeDefinitionDataByIdCache.get(it)
    }
    return null
}
