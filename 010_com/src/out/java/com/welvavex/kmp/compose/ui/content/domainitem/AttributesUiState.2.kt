/*
 * Converts stored field data into the attribute UI state and back, and builds the drop-down
 * options for coded fields. Going to the UI state, JSON, task, checklist and cost line item fields
 * hold lists of row maps, and each cell is converted by the same function in turn. Task responses
 * and position fields also read from the session-scoped config database while being converted. The
 * reverse conversion walks the same nested shape and keeps only columns whose definition is found
 * in the map it is given. DROP_DOWN_THRESHOLD is used both when the options are built and when the
 * inline flag is worked out.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.DatabaseUtil.safeExecuteAsOneOrNull
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldValueInfo
import com.welvavex.data.repository.domainitem.FieldType.CODED_VALUE
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeCaseTaskChecklist
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeCostLineItemsList
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeJson
import com.welvavex.data.repository.domainitem.FieldType.FieldTypeTasks
import com.welvavex.data.repository.domainitem.toDomainValueData
import com.welvavex.data.repository.map.toGeometryType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import org.koin.mp.KoinPlatformTools

/**
 * Option lists of at most this size count as short, so 4 options qualify and 5 do not.
 */
const val DROP_DOWN_THRESHOLD = 4

fun CustomFieldData.toAttributeUiState(): AttributeUiState {
    // Starts as the raw stored value and is replaced only for the nested field types below; all
    // other types pass it through unchanged.
    var attributeUiStateValue: Any? = value
    var newValuesTemplate: Map<String, AttributeUiState>? = null
    // The config database lives in the session scope
    val configDatabase: ConfigDatabase =
        KoinPlatformTools.defaultContext().get().getScope("SESSION_SCOPE").get()
    // Set only in the FieldTypePositionMetaData branch, so it stays false for every other type.
    var showCaptureGpsButton = false

    // Branches on the definition's type string, not on fieldType, and has no else branch.
    when (attributeDefinition.type) {
        "FieldTypeJson" -> {
            // Each list element is a row map from column name to cell data. A non-list value gives
            // an empty list here, while the task and checklist branches give null. Cells are reset
            // to updated = false so freshly loaded children do not count as edits.
            attributeUiStateValue =
                (value as? List<*>).orEmpty().map { child2DArray ->
                    (child2DArray as Map<String, CustomFieldData>).mapValues {
                        it.value.toAttributeUiState().copy(updated = false)
                    }
                }
            // Builds one blank state per child definition by converting it with a null value,
            // keyed by column name. If two children share a column name, associateBy keeps the
            // last one.
            newValuesTemplate =
                attributeDefinition.children?.map { child ->
                    val editMode =
                        CustomFieldData(attributeDefinition = child, value = null)
                            .toAttributeUiState()
                    // A configured override wins; otherwise coded-value children default to
                    // multi-select.
                    val isMultiSelect = child.config?.isOverrideChildMultiSelectValue
                        ?: (child.fieldType == CODED_VALUE)
                    editMode.copy(
                        multiSelect = isMultiSelect,
                        updated = false,
                        valueEntryAllowed = true
                    )
                }?.associateBy {
                    it.columnName
                }
        }

        "FieldTypeTasks" -> {
            attributeUiStateValue =
                (value as? List<*>)?.map { taskAttributesMap ->
                    (taskAttributesMap as Map<String, CustomFieldData>).mapValues {
                        val attributeDefinition = it.value.attributeDefinition
                        val columnName = it.key
                        // Response options depend on the row's task: a task_sid of 42 selects the
                        // domain "cw_wot_task_response_42". A null or empty task_sid leaves the
                        // existing value infos untouched.
                        if (columnName == "task_response") {
                            val taskSid =
                                (taskAttributesMap as Map<String, CustomFieldData>?)?.get(
                                    "task_sid"
                                )?.value?.toString()
                            if (!taskSid.isNullOrEmpty()) {
                                val dvList = configDatabase.domainValueQueries
                                    .getDomainValuesByDomainName(
                                        "cw_wot_task_response_$taskSid"
                                    ).executeAsList().map { it.toDomainValueData() }
                                // This changes the cell's definition object before the conversion
                                // on the next line runs. That call builds its drop-down options
                                // from these infos, so the order matters.
                                attributeDefinition.customFieldValueInfos =
                                    dvList.associate { dv ->
                                        dv.id to CustomFieldValueInfo(dv)
                                    }
                            }
                        }
                        it.value.toAttributeUiState().copy(updated = false)
                    }
                }
        }

        "FieldTypeCostLineItemsList" -> {
            // If the value is not a DynamicCommitmentValue, the copy below gives null. If it is
            // one but its items are not a list, they become an empty list.
            val costItems = (value as? DynamicCommitmentValue)?.items as? List<*>
            attributeUiStateValue =
                (value as? DynamicCommitmentValue)?.copy(
                    items = costItems.orEmpty().map { child2DArray ->
                        (child2DArray as Map<String, CustomFieldData>).mapValues {
                            it.value.toAttributeUiState().copy(updated = false)
                        }
                    }
                )

            newValuesTemplate =
                attributeDefinition.children?.map { child ->
                    val editMode =
                        CustomFieldData(attributeDefinition = child, value = null)
                            .toAttributeUiState()
                    val isMultiSelect = child.config?.isOverrideChildMultiSelectValue
                        ?: (child.fieldType == CODED_VALUE)
                    editMode.copy(
                        multiSelect = isMultiSelect,
                        updated = false,
                        valueEntryAllowed = true
                    )
                }?.associateBy {
                    it.columnName
                }
        }

        "FieldTypeCaseTaskChecklist" -> {
            attributeUiStateValue =
                (value as? List<*>)?.map { child2DArray ->
                    (child2DArray as Map<String, CustomFieldData>).mapValues {
                        it.value.toAttributeUiState().copy(updated = false)
                    }
                }
        }

        "FieldTypePositionMetaData" -> {
            // True only when a form definition id exists, its row is found and its geometry type
            // maps to Point. Any missing link gives false.
            showCaptureGpsButton =
                attributeDefinition.formdefinition?.let {
                    configDatabase.formDefinitionQueries.getById(it).safeExecuteAsOneOrNull()
                }?.geometryType?.toGeometryType() == Geometry.Type.Point
        }
    }
    // Built from the definition's value infos, which the task branch may have set just before this
    // call.
    val dropDownOptions = toAttributeUiStateDropDownOptions()
    // The inline flag uses the config override if present. Otherwise it needs options, a first
    // option that is not the "please select" placeholder, and at most 4 options. For example, 3
    // options are shown inline, while 6 options plus a placeholder are not. A null visibility
    // override becomes false.
    return AttributeUiState(
        fieldType = fieldType,
        columnName = columnName,
        aliasName = aliasName,
        editable = editable,
        editableInEditMode = editableInEditMode,
        standout = standout,
        collapsible = collapsible,
        mandatory = mandatory,
        multiSelect = multiSelect,
        categoryColor = categoryColor,
        fillButton = showFillButton,
        attachmentCount = fieldAttachmentCount,
        fieldInfo = attributeDefinition.description,
        instructions = attributeDefinition.instructions,
        value = attributeUiStateValue,
        visible = isVisible,
        indent = isIndent,
        scriptRunning = isScriptRunning,
        scriptVisibilityBasedOnIncludeAllowed = isVisibleOverride ?: false,
        dropDownOptions = dropDownOptions,
        showDropDownItemsInline = attributeDefinition.config?.overrideShowItemAsDropDown
            ?: (
                    !(dropDownOptions.isNullOrEmpty()) &&
                            dropDownOptions.first().displayText != SharedRes.strings.please_select.text() &&
                            dropDownOptions.size <= DROP_DOWN_THRESHOLD
                    ),
        attributeDefinitionId = attributeDefinition.id,
        captureGpsButton = showCaptureGpsButton,
        newValuesTemplate = newValuesTemplate,
        maxStringLength = length,
        parseRegEx = attributeDefinition.parseValueRegex,
        config = attributeDefinition.config,
        originalType = attributeDefinition.originalType,
        fieldInfoMessage = attributeDefinition.config?.fieldInfoMessage
    )
}

/**
 * Returns null when the map is null or has no definition for this column. Nested cells with no
 * matching definition become null entries inside their row map.
 */
fun AttributeUiState.toCustomFieldData(
    attributeDefinitions: Map<String, AttributeDefinitionData>?
): CustomFieldData? {
    val updatedValue = when (fieldType) {
        // Every cell of every row is converted back, mirroring the nesting built by
        // toAttributeUiState.
        FieldTypeJson, FieldTypeTasks, FieldTypeCaseTaskChecklist ->
            valueAsListMap.map { childAttributeUiList ->
                childAttributeUiList.mapValues {
                    it.value.toCustomFieldData(attributeDefinitions)
                }
            }

        // If the value is not a DynamicCommitmentValue, the result is null. If it is one but its
        // items are not a list, the items become an empty list.
        FieldTypeCostLineItemsList ->
            ((value as? DynamicCommitmentValue)?.items as? List<*>)?.map { childAttributeUiList ->
                (childAttributeUiList as Map<String, AttributeUiState>).mapValues {
                    it.value.toCustomFieldData(attributeDefinitions)
                }
            }.let {
                (value as? DynamicCommitmentValue)?.copy(items = it ?: emptyList())
            }

        else ->
            value
    }

    // The field is visible only if both the definition and the UI state say so.
    return attributeDefinitions?.get(columnName)?.let { attributeDefinition ->
        CustomFieldData(
            attributeDefinition = attributeDefinition,
            value = updatedValue,
            visible = attributeDefinition.visibility && visible,
            multiSelect = multiSelect
        )
    }
}

/**
 * Options follow the iteration order of customFieldValueInfos. The result is null when the
 * definition has no infos and empty when it has an empty map.
 */
fun CustomFieldData.toAttributeUiStateDropDownOptions():
        PersistentList<AttributeUiStateDropDownOption>? {
    val dropDownItems =
        attributeDefinition.customFieldValueInfos?.map {
            AttributeUiStateDropDownOption(
                code = it.value.displayCode,
                displayText = it.value.displayValue,
                valueAsJson = it.value.domainValue.values_json
            )
        }?.toMutableList()
    // This local check only looks at the option count. Unlike the inline flag in
    // toAttributeUiState, it ignores the config override and the placeholder.
    val showDropDownItemsInline =
        dropDownItems != null && dropDownItems.size <= DROP_DOWN_THRESHOLD
    val hasDefaultValueConfigured = attributeDefinition.config?.setDefaultValueWhenNull ?: false
    // A placeholder is added only for optional single-select coded values with more than 4 options
    // and no default-when-null setting. For example, 7 options become 8, with a null-code "please
    // select" entry first.
    if (fieldType == CODED_VALUE && !mandatory && !multiSelect &&
        !showDropDownItemsInline && !hasDefaultValueConfigured &&
        dropDownItems != null
    ) {
        dropDownItems.add(
            0,
            AttributeUiStateDropDownOption(
                code = null,
                displayText = SharedRes.strings.please_select.text()
            )
        )
    }
    return dropDownItems?.toPersistentList()
}

/**
 * A null list counts as zero attachments.
 */
fun getFieldSpecificAttachmentsCount(fieldSpecificAttachments: List<AttachmentListDisplayItem>?):
        Int = fieldSpecificAttachments?.size ?: 0

/**
 * Returns null when the UI state has no definition id or the cache has no entry for it.
 */
fun AttributeUiState.toAttributeDefinitionData(configCache: ConfigCacheInterface): AttributeDefinitionData? =
    attributeDefinitionId?.let { configCache.attributeDefinitionDataByIdCache[it] }
