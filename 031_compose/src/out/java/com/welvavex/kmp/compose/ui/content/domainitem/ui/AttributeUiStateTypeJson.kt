package com.welvavex.kmp.compose.ui.content.domainitem.ui

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.info
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Handler for JSON fields (arrays).
 *
 * Converts a JSON array script value into a list with one entry per item. Each item becomes a map
 * built from the item template: every template sub-field state is copied with its value converted
 * by the handler for that sub-field's field type.
 */
internal class AttributeUiStateTypeJson : BaseAttributeUiStateType() {
    override fun createNewStateWithScriptValue(
        currentUiState: AttributeUiState,
        scriptValue: JsonElement?,
    ): Any? {
        // - Script returns a JSON array.
        // - Each item is a map made by copying the item template and setting `value` per sub-field.
        // - Items that are not JSON objects, or a missing template, yield null entries.

        info(
            "applyValueToAttributeUiState: ${currentUiState.columnName} applying value $scriptValue to existing AttributeUiState with fieldType ${currentUiState.fieldType}"
        )

        // A missing or non-array value gives null, not an empty list.
        val jsonArray = scriptValue as? JsonArray ?: return null

        // Every array item yields exactly one entry, so positions match the script array. Items
        // that are not objects become null entries.
        return jsonArray.map { newItem ->
            val newItemFieldData = newItem as? JsonObject ?: return@map null
            // The template is read for each item. If it is not a Map, every entry is null.
            @Suppress("UNCHECKED_CAST")
            val templateMap = currentUiState.newValueTemplate as? Map<String, Any?> ?: return@map null

            // Keys come from the template. Script keys without a template entry are dropped.
            // Template keys missing from the item reach the handler as a null value. Template
            // values that are not AttributeUiState become null.
            templateMap.mapValues { (key, template) ->
                (template as? AttributeUiState)?.let {
                    val newItemFieldValue = newItemFieldData[key]
                    // Dispatching by sub-field type lets nested Date or JSON sub-fields be
                    // converted recursively.
                    val newItemValue = AttributeUiStateTypeFactory.getTypeHandler(it.fieldType)
                        .createNewStateWithScriptValue(it, newItemFieldValue)
                    it.copy(value = newItemValue)
                }
            }
        }
    }
}
