/*
 * Turns the dropdown items of a coded-value attribute into date bounds keyed by the column each
 * bound compares against. extractDateRangeConstraints reads an item's min and max entries, decodes
 * each with parseConstraintJsonElement, and marks whether the item is currently selected. Any
 * missing input, or no bounds at all, gives null rather than an empty map.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.DropdownItemDateRange
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.util.errorLog
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object DateRangeValidationHelper {

    fun extractDateRangeConstraints(attributeUiState: AttributeUiState): Map<String, DateConstraintInfo>? {
        if (attributeUiState.fieldType != FieldType.CODED_VALUE) return null

        val dropDownItems = attributeUiState.dropDownItems ?: return null
        if (dropDownItems.isEmpty()) return null

        val constraints = mutableMapOf<String, DateConstraintInfo>()
        dropDownItems
            .filter { it.additionalDisplayText?.valuesMap?.isNotEmpty() == true }
            .forEach { dropDownItem ->
                val applyConstraint = (attributeUiState.value as? Collection<*>)?.let {
                    dropDownItem.value in it
                } ?: false

                dropDownItem.additionalDisplayText?.valuesMap?.forEach { (key, jsonElement) ->
                    jsonElement?.let {
                        when (key) {
                            "DROP_DOWN_ITEM_DATE_RANGE_MIN_DATE" -> {
                                // All items write to one map keyed by compare column, so a later
                                // bound of the same kind replaces an earlier one: if items A then
                                // B both set a minimum on the same column, B's entry wins even
                                // when only A is selected.
                                parseConstraintJsonElement(it)?.let { constraint ->
                                    constraints[constraint.compareColumn] =
                                        DateConstraintInfo(constraint.compareColumn, constraint.value, DateConstraintType.START_DATE, applyConstraint)
                                }
                            }

                            "DROP_DOWN_ITEM_DATE_RANGE_MAX_DATE" -> {
                                parseConstraintJsonElement(it)?.let { constraint ->
                                    constraints[constraint.compareColumn] =
                                        DateConstraintInfo(constraint.compareColumn, constraint.value, DateConstraintType.END_DATE, applyConstraint)
                                }
                            }
                        }
                    }
                }
            }

        return if (constraints.isEmpty()) null else constraints
    }

    /**
     * Parses a [JsonElement] into a [DropdownItemDateRange] object.
     *
     * @param jsonElement The JSON element to parse.
     * @return A [DropdownItemDateRange] object if parsing is successful, otherwise null.
     */
    private fun parseConstraintJsonElement(jsonElement: JsonElement): DropdownItemDateRange? {
        return try {
            // The nullable serializer turns a JSON null into null without throwing; malformed
            // content is logged and also gives null, so that bound is skipped.
            Json.decodeFromJsonElement(DropdownItemDateRange.serializer().nullable, jsonElement)
        } catch (e: Exception) {
            errorLog("DateRangeValidationHelper.parseConstraintJsonElement", e)
            null
        }
    }
}
