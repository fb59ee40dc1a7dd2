/*
 * Converts stored attribute values (CustomFieldData) into form UI state (AttributeUiState) and
 * back again, and builds the drop-down options a field shows. The forward conversion recurses into
 * list-of-map values such as checklists, JSON lists, cost line items and tasks. It builds "add
 * item" templates from child definitions and looks up the form geometry for position fields. Both
 * directions rebuild nested rows child by child, and the reverse direction finds each child's
 * definition by column name. The forward path reads the config database from the Koin
 * "SESSION_SCOPE", so that scope must exist before any conversion runs.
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import org.koin.mp.KoinPlatformTools
import tables.forms.FormDefinition

/**
 * Option count at or below which a list counts as short: a short list may be shown inline and
 * never gets a "Please select" entry.
 */
const val DROP_DOWN_THRESHOLD = 4

/**
 * multiSelectOverride, when non-null, replaces the field's own multiSelect both in the result and
 * when building the drop-down options.
 */
fun CustomFieldData.toAttributeUiState(multiSelectOverride: Boolean? = null): AttributeUiState {
    val attributeDefinition = attributeDefinition
    val value = value
    // This is resolved again on every call, including each recursive call for nested child fields.
    val configDatabase: ConfigDatabase =
        KoinPlatformTools.defaultContext().get().getScope("SESSION_SCOPE").get()

    // Template of child states used when a new item is added (Json and cost line item lists)
    var attributeDefaultValue: Map<String, AttributeUiState>? = null
    // Only the position metadata branch sets this, so every other field type reports false.
    var positionCaptureCompleted = false

    val newValue: Any? = when (attributeDefinition.type) {
        "FieldTypeCaseTaskChecklist" -> {
            // A value that is not a list makes newValue null here, whereas the JSON and cost
            // branches fall back to an empty list.
            val values = (value as? List<Map<String, CustomFieldData>>)
            values?.map { valueMap ->
                valueMap.mapValues {
                    it.value.toAttributeUiState().copy(tappedDropDown = false)
                }
            }
        }

        "FieldTypeJson" -> {
            val values = (value as? List<Map<String, CustomFieldData>>) ?: emptyList()
            val newItems = values.map { valueMap ->
                valueMap.mapValues {
                    it.value.toAttributeUiState().copy(tappedDropDown = false)
                }
            }

            // One blank child state per child definition, keyed by column name; if two children
            // share a column name, the last one wins.
            attributeDefaultValue =
                attributeDefinition.children?.map { fieldDefinition ->
                    val dictionaryFieldExtraConfig = fieldDefinition.config
                    val multiSelectOverrideAsChild = dictionaryFieldExtraConfig?.isOverrideChildMultiSelectValue()
                        ?: (fieldDefinition.fieldType == FieldType.CODED_VALUE)
                    // The override goes into the conversion itself, so it also decides whether the
                    // child's options get a "Please select" entry.
                    CustomFieldData(fieldDefinition, null).toAttributeUiState(multiSelectOverrideAsChild)
                        .copy(tappedDropDown = false, isAddItemDefault = true)
                }?.associateBy { it.columnName }
            newItems
        }

        "FieldTypeCostLineItemsList" -> {
            val dynamicCommitmentValue = value as? DynamicCommitmentValue
            val values = (dynamicCommitmentValue?.items as? List<Map<String, CustomFieldData>>)
                ?: emptyList()
            val newItems = values.map { valueMap ->
                valueMap.mapValues {
                    it.value.toAttributeUiState().copy(tappedDropDown = false)
                }
            }

            attributeDefaultValue =
                attributeDefinition.children?.map { fieldDefinition ->
                    val multiSelectAsChild = fieldDefinition.config?.isOverrideChildMultiSelectValue()
                        ?: (fieldDefinition.fieldType == FieldType.CODED_VALUE)
                    // Unlike the JSON branch, the override is copied in only after conversion, so
                    // the child's options are built with its own multiSelect.
                    CustomFieldData(fieldDefinition, null).toAttributeUiState()
                        .copy(multiSelect = multiSelectAsChild, tappedDropDown = false, isAddItemDefault = true)
                }?.associateBy { it.columnName }
            // A value that is not a DynamicCommitmentValue yields null rather than an empty item
            // list.
            dynamicCommitmentValue?.copy(items = newItems)
        }

        "FieldTypePositionMetaData" -> {
            // A missing form definition id or a missing row leaves the geometry type null, so
            // positionCaptureCompleted stays false.
            val formDefinition: FormDefinition? = attributeDefinition.formdefinition
                ?.let { configDatabase.formDefinitionQueries.getById(it) }
                ?.let { DatabaseUtil.safeExecuteAsOneOrNull(it) }
            val geometryType = formDefinition?.geometryType?.toGeometryType()
            // The value passes through unchanged; only point geometry marks the capture as
            // completed.
            positionCaptureCompleted = geometryType == Geometry.Type.Point
            value
        }

        "FieldTypeTasks" -> {
            val tasks = value as? List<Map<String, CustomFieldData>>
            tasks?.map { task ->
                task.mapValues {
                    val column = it.key
                    val childCustomFieldData = it.value
                    val dCS = childCustomFieldData.attributeDefinition

                    // The response options must be replaced before the recursive call below,
                    // because that call builds the drop-down options from customFieldValueInfos.
                    if (column == "task_response") {
                        // Display Task Response as a spinner by simplifying values
                        // Each task row uses its own task_sid to pick its response domain, and a
                        // missing or empty sid leaves the existing options untouched.
                        val taskSid = task["task_sid"]?.value?.toString()
                        if (!taskSid.isNullOrEmpty()) {
                            // The domain name is built from the sid, so sid "12" queries
                            // "cw_wot_task_response_12"; an empty result sets an empty map, which
                            // means no options.
                            val domainValues = configDatabase
                                .domainValueQueries.getDomainValuesByDomainName("cw_wot_task_response_$taskSid")
                                .executeAsList().map { it.toDomainValueData() }
                            // This assigns to the child's definition object, so any other holder
                            // of that same definition instance sees the new options.
                            dCS.customFieldValueInfos = domainValues.associate { it.id to CustomFieldValueInfo(it) }
                        }
                    }
                    childCustomFieldData.toAttributeUiState().copy(tappedDropDown = false)
                }
            }
        }

        else -> value
    }

    val attributeUiStateDropDownOptions =
        toAttributeUiStateDropDownOptions(multiSelectOverride)
    // Without configuration, fields are not shown inline by default.
    var isDropDownRequired = attributeDefinition.config?.overrideShowItemAsDropDown ?: false
    // A few options without a "Please select" entry are shown inline unless configured otherwise
    if (!attributeUiStateDropDownOptions.isNullOrEmpty() &&
        attributeUiStateDropDownOptions.first().displayText != text(SharedRes.strings.please_select) &&
        attributeUiStateDropDownOptions.size <= DROP_DOWN_THRESHOLD
    ) {
        // Example: three options with no "Please select" entry become inline unless
        // overrideShowItemAsDropDown says otherwise; six options keep the default.
        isDropDownRequired = attributeDefinition.config?.overrideShowItemAsDropDown ?: true
    }

    return AttributeUiState(
        fieldType = fieldType,
        columnName = columnName,
        displayFieldName = aliasName,
        editable = editable,
        editableInEditMode = editableInEditMode,
        standout = standout,
        collapsible = collapsible,
        mandatory = mandatory,
        multiSelect = multiSelectOverride ?: multiSelect,
        categoryColor = categoryColor,
        showFillButton = showFillButton,
        fieldAttachmentCount = fieldAttachmentCount,
        description = attributeDefinition.description,
        instructions = attributeDefinition.instructions,
        value = newValue,
        visible = isVisible,
        indent = isIndent,
        scriptRunning = isScriptRunning,
        visibleOverride = isVisibleOverride == true,
        dropDownOptions = attributeUiStateDropDownOptions,
        showDropDownItemsInline = isDropDownRequired,
        attributeDefinitionId = attributeDefinition.id,
        positionCaptureCompleted = positionCaptureCompleted,
        selectableDatesOfTask = length,
        attributeDefaultValue = attributeDefaultValue,
        parsePlaceholderExpression = attributeDefinition.parseValueRegex,
        uiConfig = attributeDefinition.config,
        originalType = attributeDefinition.originalType,
        additionalInfoMessage = attributeDefinition.config?.fieldInfoMessage
    )
}

/**
 * Returns null when the definition map is null or has no entry for this column; nested children
 * are looked up in the same map, so a missing child definition leaves a null value in its row.
 */
fun AttributeUiState.toCustomFieldData(attributeDefinitions: Map<String, AttributeDefinitionData>?): CustomFieldData? {
    val attributeDefinition = attributeDefinitions?.get(columnName) ?: return null

    val newValue: Any? = when(fieldType) {
        FieldType.FieldTypeJson, FieldType.FieldTypeTasks, FieldType.FieldTypeCaseTaskChecklist -> {
            val values = valueAsListMap
            values.map { valueMap ->
                valueMap.mapValues {
                    it.value.toCustomFieldData(attributeDefinitions)
                }
            }
        }

        FieldType.FieldTypeCostLineItemsList -> {
            val valueAsDynamicCommitmentValue = value as? DynamicCommitmentValue
            // A value that is not a DynamicCommitmentValue makes newValue null.
            val values = (valueAsDynamicCommitmentValue?.items as? List<Map<String, AttributeUiState>>)
                ?: emptyList()

            val newItems = values.map { valueMap ->
                valueMap.mapValues {
                    it.value.toCustomFieldData(attributeDefinitions)
                }
            }
            valueAsDynamicCommitmentValue?.copy(items = newItems)
        }

        else -> value
    }

    return CustomFieldData(
        attributeDefinition = attributeDefinition,
        value = newValue,
        visibility = attributeDefinition.visibility && visible,
        multiSelect = multiSelect
    )
}

/**
 * Returns null when the definition has no customFieldValueInfos; otherwise it returns the options
 * in that map's iteration order.
 */
fun CustomFieldData.toAttributeUiStateDropDownOptions(
    multiSelectOverride: Boolean?
): PersistentList<AttributeUiStateDropDownOption>? {
    val attributeDropDownOptions = attributeDefinition.customFieldValueInfos?.values?.map {
        AttributeUiStateDropDownOption(
            value = it.displayCode,
            displayText = it.displayValue,
            valuesJson = it.domainValue.values_json
        )
    }?.toMutableList()

    // True for any non-null list of at most four options, including an empty one.
    val isNotValidDropDownOptions = (attributeDropDownOptions != null
            && attributeDropDownOptions.size <= DROP_DOWN_THRESHOLD)
    val hasDefaultValueConfigured = attributeDefinition.config?.setDefaultValueWhenNull ?: false

    // "Please select" is prepended only for optional, single-select coded values with more than
    // four options and no default-on-null setting; for example, five options become six, with the
    // blank entry at index 0.
    if ((fieldType == FieldType.CODED_VALUE
                && !mandatory && !(multiSelectOverride ?: multiSelect)
                && !isNotValidDropDownOptions && !hasDefaultValueConfigured) &&
        attributeDropDownOptions != null
    ) {
        attributeDropDownOptions.add(
            index = 0,
            element = AttributeUiStateDropDownOption(
                null,
                displayText = text(SharedRes.strings.please_select)
            )
        )
    }

    // Boolean spinner items are appended after any existing options, built from the yes/no labels
    // and the current value.
    if (fieldType == FieldType.FieldTypeBoolean) {
        attributeDefinition.getSpinnerItems(
            includeNonValuesItems = false,
            null,
            text(SharedRes.strings.yes),
            text(SharedRes.strings.no),
            this.value,
            false
        ).let { spinners ->
            val options = spinners.map {
                AttributeUiStateDropDownOption(
                    value = it.value,
                    displayText = it.displayValue.orEmpty()
                )
            }.toPersistentList()

            // Because of the safe call, a boolean field without customFieldValueInfos still ends
            // up with null options.
            attributeDropDownOptions?.addAll(options)
        }
    }

    return attributeDropDownOptions?.toPersistentList()
}

/**
 * A null attachment list counts as zero.
 */
fun getFieldSpecificAttachmentsCount(fieldSpecificAttachments: List<AttachmentListDisplayItem>?): Int =
    fieldSpecificAttachments?.size ?: 0

fun AttributeUiState.toAttributeDefinitionData(configCache: ConfigCacheInterface): AttributeDefinitionData? {
    // Returns null when the state has no definition id or the cache has no entry for it.
    return this.attributeDefinitionId?.let { configCache.getAttributeDefinitionDataByIdCache()[it] }
}
