package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.ui.content.domainitem.ui.createNewStateWithScriptValue
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.serialization.json.JsonElement

/**
 * Processes successful script execution by updating field states with new values
 * calculated by the script.
 */
suspend fun DomainItemViewModel.processScriptSuccess(updatedData: Map<String, JsonElement>) {
    info("Script success: Processing ${updatedData.size} field updates")

    // Without loaded attributes the whole script result is dropped.
    val currentState = domainItemUiState.value.attributes.domainItemAttributes ?: return

    try {
        // Returned field names that are absent from the current attributes are skipped.
        updatedData.forEach { (fieldName, newValue) ->
            currentState[fieldName]?.let { existingAttribute ->
                // Create new state with script value
                val newFieldState = createNewStateWithScriptValue(existingAttribute, newValue)
                updateField(fieldName, newFieldState)
            }
        }
    } catch (e: Exception) {
        // An exception ends the loop; fields updated before it keep their new values, and the
        // error is only logged.
        errorLog("Error processing script success data: ${e.message}", e)
    }
}
