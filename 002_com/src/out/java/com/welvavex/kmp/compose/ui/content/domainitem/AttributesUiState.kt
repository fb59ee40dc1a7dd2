/*
 * Converts custom field data into the attribute UI state and builds its dropdown options. For task
 * and JSON field types, toAttributeUiState calls itself on each child attribute, turning nested
 * values into maps of child states keyed by column name with dividers turned off. Before a task's
 * children are converted, the child named task_response gets its choices loaded from the config
 * database for that task's sid. toAttributeUiStateDropDownOptions builds the option list, may put
 * a please-select entry first, and that result decides whether the options show inline. The Koin
 * scope "SESSION_SCOPE" must already exist, or resolving the config database fails.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attributedefinition.ChildAttributeData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldValueInfo
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.toDomainValueData
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import org.koin.mp.KoinPlatformTools

/**
 * An option list shows inline only at this size or below, so four options show inline and five do
 * not.
 */
const val DROP_DOWN_THRESHOLD = 4

/**
 * Converts CustomFieldData to AttributeUiState model and UI gets
 * values from AttributeUiState.
 * For FieldTypeTasks each task value is mapped to the states of its child attributes,
 * for FieldTypeJson each value entry is mapped to a state and a template of
 * empty child states is built.
 * @return AttributeUiState instance
 */
@Suppress("UNCHECKED_CAST")
fun CustomFieldData.toAttributeUiState(): AttributeUiState {

    // Stays the raw value unless the field type is tasks or JSON.
    var attributeUiStateValue: Any? = value

    // Only JSON fields set this; every other type passes null.
    var newValuesTemplate: Map<String, AttributeUiState>? = null
    // Config database is resolved from the session scope
    val configDatabase: ConfigDatabase = KoinPlatformTools.defaultContext().get()
        .getScope("SESSION_SCOPE")
        .get<ConfigDatabase>()

    if (this.attributeDefinition.type == "FieldTypeTasks") {
        // A value that is not a list of maps gives null rather than throwing.
        val attributeUiStateTaskNewValue = (value as? List<Map<String, Any?>>)?.map { taskAttributesMap ->
            val taskSid = taskAttributesMap["task_sid"]?.toString()
            // Each task becomes one map from child column name to child state; null children give
            // a null entry.
            this.attributeDefinition.children?.associate { taskChildAttribute ->
                val taskChildAttributeCustomFieldData = CustomFieldData(taskChildAttribute, taskAttributesMap[taskChildAttribute.columnName])

                if(taskChildAttribute.columnName == "task_response") {
                    val codedDomainValues = configDatabase.domainValueQueries
                        .getDomainValuesByDomainName("cw_wot_task_response_$taskSid").executeAsList().map {
                            it.toDomainValueData()
                        }
                    // The shared child definition is changed in place, so after the loop it holds
                    // the choices of the last task processed.
                    taskChildAttribute.customFieldValueInfos = codedDomainValues.associate { it.id to CustomFieldValueInfo(it) }
                }

                taskChildAttribute.columnName to taskChildAttributeCustomFieldData.toAttributeUiState().copy(
                    showDivider = false
                )
            }
        }
        attributeUiStateValue =  attributeUiStateTaskNewValue
    } else if (this.attributeDefinition.type == "FieldTypeJson") {
        // A value of the wrong shape is treated as an empty list, giving no rows.
        val attributeUiStateNewValues = (value as? List<Map<String, CustomFieldData>>) ?: emptyList()
        // Template of empty child attribute states, keyed by column name
        newValuesTemplate = this.attributeDefinition.children?.map { childAttributeData ->
            val attributeUiState = CustomFieldData(
                attributeDefinition = childAttributeData,
                value = null
            ).toAttributeUiState()
            // Multi-select comes from the config override when it is set, otherwise it is true
            // only for coded-value children.
            attributeUiState.copy(
                multiSelect = childAttributeData.config?.isOverrideChildMultiSelectValue ?: (childAttributeData.fieldType == FieldType.CODED_VALUE),
                showDivider = false
            )
        }?.associateBy { it.columnName }
        // Each row's entries already hold custom field data, so each entry is converted with a
        // recursive call.
        attributeUiStateValue = attributeUiStateNewValues.map { attributeUiStateNewValuesMapItem ->
            attributeUiStateNewValuesMapItem.mapValues { attributeUiStateNewValuesEntry ->
                (attributeUiStateNewValuesEntry.value).toAttributeUiState().copy(
                    showDivider = false
                )
            }
        }
    }

    val attributeUiStateDropDownOptions = toAttributeUiStateDropDownOptions()
    // Inline needs at least one option, no please-select entry first, and no more than four
    // options: three options gives true, an empty or null list gives false.
    val showDropDownItemsInline = attributeUiStateDropDownOptions.isNullOrEmpty().not() && attributeUiStateDropDownOptions?.first()?.displayText != text(resource = SharedRes.strings.please_select)
        && (attributeUiStateDropDownOptions?.size ?: 0) <= DROP_DOWN_THRESHOLD
    return AttributeUiState(
        fieldType,
        columnName,
        aliasName,
        editable,
        editableInEditMode,
        standout,
        collapsible,
        mandatory,
        multiSelect,
        categoryColor,
        showFillButton,
        fieldAttachmentCount,
        attributeDefinition.description,
        attributeDefinition.instructions,
        attributeUiStateValue,
        isVisible,
        isIndent,
        isScriptRunning,
        isVisibleOverride ?: false,
        dropdownItems = attributeUiStateDropDownOptions,
        showAllDropDownItemsInline = showDropDownItemsInline,
        attributeId = attributeDefinition.id,
        defaultLength = length,
        parseValueRegex = attributeDefinition.parseValueRegex,
        config = attributeDefinition.config,
        newValuesTemplate = newValuesTemplate,
        originalFieldType = attributeDefinition.originalType,
        fieldInfoMessage = attributeDefinition.config?.fieldInfoMessage
    )
}

/**
 * Returns null when the definition has no value infos.
 */
fun CustomFieldData.toAttributeUiStateDropDownOptions(): PersistentList<AttributeUiStateDropDownOption>? {
    val dropDownItems = attributeDefinition.customFieldValueInfos?.values?.map {
        AttributeUiStateDropDownOption(it.displayCode,it.displayValue)
    }?.toMutableList()
    // Measured before any placeholder is added, so six coded values give false here and then
    // become seven options.
    val showDropDownItemsInline = dropDownItems != null && dropDownItems.size <= DROP_DOWN_THRESHOLD
    val hasDefaultValueConfigured = attributeDefinition.config?.setDefaultValueWhenNull == true
    // The placeholder is added only for optional, single-select coded values with more than four
    // options and no default value configured, so null can be chosen.
    if (fieldType == FieldType.CODED_VALUE && !mandatory && !multiSelect &&  !showDropDownItemsInline && !hasDefaultValueConfigured && dropDownItems != null) {
        dropDownItems.add(0, AttributeUiStateDropDownOption(
            displayText = text(resource = SharedRes.strings.please_select),
            value = null
        ))
    }
    return dropDownItems?.toPersistentList()
}

/**
 * Null counts as zero attachments.
 */
fun getFieldSpecificAttachmentsCount(fieldSpecificAttachments: List<AttachmentListDisplayItem>?): Int {
    return fieldSpecificAttachments?.size ?: 0
}
