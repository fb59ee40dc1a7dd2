package com.welvavex.kmp.compose.ui.content.domainitem.ui

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlin.time.ExperimentalTime
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Handler for the Date field type.
 *
 * Converts script values to kotlin.time.Instant. The script may return:
 * - An ISO instant string (e.g., "2024-01-15T10:30:00Z")
 * - An epoch millis value (Long, or a string holding one)
 */
@OptIn(ExperimentalTime::class)
internal class AttributeUiStateTypeDate : BaseAttributeUiStateType() {

    /**
     * Returns an Instant or null. Numeric content is tried first, so 1705314600000 becomes
     * 2024-01-15T10:30:00Z. JsonNull and non-primitive values give null.
     */
    override fun createNewStateWithScriptValue(
        currentUiState: AttributeUiState,
        scriptValue: JsonElement?,
    ): Any? {
        // Date fields are represented as kotlin.time.Instant.
        return when (scriptValue) {
            is JsonPrimitive -> {
                scriptValue.longOrNull?.let { kotlin.time.Instant.fromEpochMilliseconds(it) }
                    ?: scriptValue.contentOrNull?.let { dateString ->
                        try {
                            // Text that is not ISO throws here. The catch then falls back to
                            // reading the text as epoch millis, which yields null if that also
                            // fails.
                            kotlin.time.Instant.parse(dateString)
                        } catch (_: Exception) {
                            dateString.toLongOrNull()?.let { epoch -> kotlin.time.Instant.fromEpochMilliseconds(epoch) }
                        }
                    }
            }

            else -> null
        }
    }
}
