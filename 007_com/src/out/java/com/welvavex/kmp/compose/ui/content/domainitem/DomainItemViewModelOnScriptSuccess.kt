/*
 * Applies field values returned by a successful script to the domain item, converting each JSON
 * value to a plain Kotlin value and passing it to updateField by field name.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.content
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

internal suspend fun DomainItemViewModel.processScriptSuccess(updatedData: Map<String, JsonElement>) {
    info("Script success: Processing ${updatedData.size} field updates")

    try {

        updatedData.forEach { (fieldName, fieldValue) ->

            val newValue: Any = when {
                // Checks run in order: arrays and objects keep their JSON text, quoted strings
                // give their content, then Boolean, then Long before Double, so 42 gives Long 42
                // while 4.5 fails longOrNull and gives Double 4.5.
                fieldValue !is JsonPrimitive -> fieldValue.toString()
                fieldValue.jsonPrimitive.isString -> fieldValue.jsonPrimitive.content
                fieldValue.jsonPrimitive.booleanOrNull != null -> fieldValue.jsonPrimitive.boolean
                fieldValue.jsonPrimitive.longOrNull != null -> fieldValue.jsonPrimitive.long
                fieldValue.jsonPrimitive.doubleOrNull != null -> fieldValue.jsonPrimitive.double
                else -> fieldValue.toString()
            }

            updateField(fieldName, newValue)

        }
    } catch (e: Exception) {
        // A failure stops the remaining fields but keeps those already updated, and is only
        // logged.
        errorLog("Error processing script success data: ${e.message}", e)
    }
}
