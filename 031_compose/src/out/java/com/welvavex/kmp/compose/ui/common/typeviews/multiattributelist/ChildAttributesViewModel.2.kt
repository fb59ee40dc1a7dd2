package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DateConstraintType
import com.welvavex.kmp.compose.ui.content.domainitem.DateRangeValidationHelper
import com.welvavex.kmp.util.warn
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

/**
 * For a coded-value change, applies each of its date-range constraints to the named date column in
 * the map. Columns missing from the map are skipped.
 */
internal fun updateConstraints(
    attributes: MutableMap<String, AttributeUiState>,
    updatedAttribute: AttributeUiState
) {
    if (updatedAttribute.fieldType == FieldType.CODED_VALUE) {
        val dateConstraints = DateRangeValidationHelper.extractDateRangeConstraints(updatedAttribute)
        dateConstraints?.forEach { (_, constraintInfo) ->
            val targetDateColumnName = constraintInfo.columnName
            if (targetDateColumnName in attributes) {
                val targetDateField = attributes[targetDateColumnName]!!
                // Remember the untouched config so that constraints can be reverted later
                val targetConfig = (targetDateField.config ?: AttributeDefinitionData.Config())
                    .let { if (it.originalConfig == null) it.copy(originalConfig = it) else it }

                // Update the target date field's constraints based on constraint type
                val updatedConfig = when (constraintInfo.dateConstraintType) {
                    DateConstraintType.START_DATE -> {
                        targetConfig.copy(
                            minDate = if (constraintInfo.applyConstraint) {
                                constraintInfo.constraintValue
                            } else {
                                // Clearing a constraint restores the first-seen minDate.
                                // originalConfig is set only once and is never overwritten by
                                // later copies, so a second constraint cannot become the value
                                // that is reverted to.
                                targetConfig.originalConfig?.minDate
                            }
                        )
                    }

                    DateConstraintType.END_DATE -> {
                        targetConfig.copy(
                            maxDate = if (constraintInfo.applyConstraint) {
                                constraintInfo.constraintValue
                            } else {
                                // Same revert rule as minDate: the first-seen maxDate is restored.
                                targetConfig.originalConfig?.maxDate
                            }
                        )
                    }
                }

                // The caller sees the new config only through this mutated map entry.
                attributes[targetDateColumnName] = targetDateField.copy(config = updatedConfig)
            }
        }
    }
}

/**
 * Extract the values from fieldsToExplode and copy them into new maps
 * that will be returned (as a List) to get the full 'add' of the attributes (including explosion).
 *
 * The list that is returned by this method always has at least one element.
 *
 * When a multiselect occurs multiple 'add' will be saved in the storage (one add per new Map
 * which have an exploded attribute instead of a list of values).
 *
 * Preserves the order in which the attributes and the multiselect values are given.
 *
 * @param newValue the current attribute values
 * to explode if needed or to store in db according to the new list
 * @return the list of maps (each map can be saved in the db as a separate add)
 */

@Suppress("NestedBlockDepth")
internal fun explode(
    newValue: Map<String, AttributeUiState>
): List<Map<String, AttributeUiState>> {
    // The list which will contain the add (as a list of map) that will be added (with nested lists)
    var parentsPlusTheirChildrenValuesSplitByValue: MutableList<Map<String, AttributeUiState>> = mutableListOf()


    // Prepare the list of attributes for which there is an explosion to do:
    // Only multi select coded values and choice-with-input fields are processed here.
    val fieldsToExplode: MutableSet<String> = mutableSetOf()
    for ((key, value) in newValue) {
        when {
            // MultiSelect coded value, unless configured as a single child attribute value
            (value.fieldType == FieldType.CODED_VALUE && value.multiSelect && !(value.config?.isSingleChildAttributeValue ?: false)) -> fieldsToExplode.add(
                key
            )
            // Choice-with-input fields are exploded whether or not multiSelect is set.
            value.fieldType == FieldType.FieldTypeChoiceWithInput -> fieldsToExplode.add(key)
        }
    }

    // Prepare initial values for processing:
    // The first add contained in the list contains the values to add
    // (at least when no explosion occurs...)
    // for each fieldToExplode.
    // Create the first values list to explode (a list prepared to be ready to add to db)
    parentsPlusTheirChildrenValuesSplitByValue.add(
        newValue
    )

    // Expand every collected column over all the records built so far
    for (currentColumnNameToExpand in fieldsToExplode) {
        val tmpList: MutableList<Map<String, AttributeUiState>> = mutableListOf()

        for (childValues in parentsPlusTheirChildrenValuesSplitByValue) {
            // the children whose multiselect are values
            (childValues[currentColumnNameToExpand]?.value as? Collection<*>).let { fieldToExpandValues ->
                expandFieldsForMultiAttributeList(tmpList,
                    fieldToExpandValues,
                    childValues,
                    currentColumnNameToExpand)
            }
        }
        // Each column multiplies the record count. Fields with 2 and 3 values give 2 records, then
        // 2 × 3 = 6, one for each combination.
        parentsPlusTheirChildrenValuesSplitByValue = tmpList
    }
    // This is never empty: the seed record is added first, and every record yields at least one
    // entry per column.
    return parentsPlusTheirChildrenValuesSplitByValue
}

internal fun expandFieldsForMultiAttributeList(
    tmpList: MutableList<Map<String, AttributeUiState>>,
    fieldToExpandValues: Collection<*>?,
    childValues: Map<String, AttributeUiState>,
    currentColumnNameToExpand: String
) {
    // A null, non-collection or empty value still yields one record, with that field set to null,
    // so no record is dropped.
    if (fieldToExpandValues.isNullOrEmpty()) {
        // Nothing to expand: copy the values, with the expanded field set to null.
        tmpList.add(childValues.mapValues { (attributeColumnName, attributeValue) ->
            if (attributeColumnName == currentColumnNameToExpand) attributeValue.copy(
                value = null
            )
            else attributeValue // do not copy other attributes
        })
    } else {
        for (fieldToExpandValue in fieldToExpandValues) {
            tmpList.add(childValues.mapValues { (attributeColumnName, attributeValue) ->
                if (attributeColumnName == currentColumnNameToExpand) attributeValue.copy(
                    // Replace the initial array of values by a single value to add (which will be single value in a new add/record)
                    value = fieldToExpandValue,
                    isError = false
                )
                else {
                    // In case that multiAttribute value should be equally divided by splitChildAttributeByAttributeValue
                    // (for numeric types like integer or double)
                    if (attributeValue.config?.splitChildAttributeValueByAttribute == currentColumnNameToExpand) {
                        when (attributeValue.fieldType) {
                            // Long division truncates: 10 split over 3 values gives 3 per record,
                            // so the records sum to 9.
                            FieldType.FieldTypeInteger -> {
                                attributeValue.copy(
                                    // Replace the original number by the number divided by countOfRecordsToAdd (for splitChildAttributeByAttributeValue at least)
                                    value = (attributeValue.value as? Number)?.toLong()
                                        ?.div(fieldToExpandValues.size.toLong())
                                )
                            }

                            // 10.0 split over 4 values gives 2.5 per record. The divisor is the
                            // value count of the column being expanded, not the final record
                            // count.
                            FieldType.FieldTypeDouble -> {
                                attributeValue.copy(
                                    // Replace the original number by the number divided by countOfRecordsToAdd (for splitChildAttributeByAttributeValue at least)
                                    value = (attributeValue.value as? Double)?.div(fieldToExpandValues.size)
                                )
                            }

                            else -> {
                                // A non-numeric split target is kept unchanged rather than
                                // divided.
                                warn("Attribute ${attributeValue.columnName} type ${attributeValue.fieldType} not expected for config splitChildAttributeValueByAttribute (should be a numeric type)")
                                attributeValue
                            }
                        }
                    } else {
                        attributeValue // do not copy other attributes
                    }
                }
            })
        }
    }
}

/**
 * Sets the default value of the attribute in the given AttributeUiState
 */
internal fun setDefaultValue(attributeUiState: AttributeUiState, attribute: AttributeDefinitionData?): AttributeUiState {
    // A null attribute or an empty default leaves the state unchanged, except for _status, which
    // gets ADDED.
    val defaultValue = attribute?.defaultValueFiltered
    if (!defaultValue.isNullOrEmpty()) {
        // A plain string such as abc is encoded to "abc" so it decodes as a JSON string. An array
        // default not starting with [ is also wrapped as one JSON string, not as an array.
        val processedValue = when {
            (attribute!!.originalType == "FieldTypeString" && !defaultValue.startsWith("\"")) ||
                    (attribute.originalType == "FieldTypeStringArray" && !defaultValue.startsWith("[")) -> {
                // Encode plain values as a JSON string so they can be decoded as JSON
                json.encodeToString(String.serializer(), defaultValue)
            }

            else -> {
                // Any other default must already be valid JSON text, or decodeFromString throws.
                defaultValue
            }

        }
        return attributeUiState.copy(
            value = attribute.baseAbstractType.getValueWithNullCheck(
                attribute, json.decodeFromString<JsonElement>(processedValue), false
            )
        )
    } else if (attribute?.columnName == "_status") {
        // Status is ADDED by default
        return attributeUiState.copy(
            value = "ADDED"
        )
    }
    return attributeUiState
}
