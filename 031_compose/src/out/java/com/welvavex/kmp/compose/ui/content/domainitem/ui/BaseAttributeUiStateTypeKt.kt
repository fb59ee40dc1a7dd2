package com.welvavex.kmp.compose.ui.content.domainitem.ui

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * Converts a JsonElement to appropriate Kotlin types.
 *
 * - JsonNull / null → null
 * - JsonPrimitive(string) → String
 * - JsonPrimitive(boolean) → Boolean
 * - JsonPrimitive(integer) → Long
 * - JsonPrimitive(other number) → Double
 * - JsonObject → Map<String, Any?>
 * - JsonArray → List<Any?>
 */
internal fun JsonElement?.jsonToObject(): Any? = when (this) {
    null -> null
    is JsonObject -> this.mapValues { (_, value) -> value.jsonToObject() }
    is JsonArray -> this.map { it.jsonToObject() }
    is JsonPrimitive -> when {
        // JsonNull is a JsonPrimitive whose content is "null". Without this check it would fall
        // through and become the string "null".
        this is JsonNull -> null
        // Strings are checked first, so quoted "true" or "42" stay strings.
        this.isString -> this.content
        this.booleanOrNull != null -> this.boolean
        // Long is tried before Double, so 42 stays Long 42. 4.5 becomes Double, and an integer too
        // large for Long also becomes Double.
        this.longOrNull != null -> this.long
        this.doubleOrNull != null -> this.double
        else -> this.toString()
    }
}

/**
 * Dispatches the script value to the handler for this attribute's field type.
 */
internal fun AttributeUiState.createNewStateWithScriptValue(scriptValue: JsonElement?): Any? {
    return AttributeUiStateTypeFactory
        .getTypeHandler(fieldType)
        .createNewStateWithScriptValue(currentUiState = this, scriptValue = scriptValue)
}
