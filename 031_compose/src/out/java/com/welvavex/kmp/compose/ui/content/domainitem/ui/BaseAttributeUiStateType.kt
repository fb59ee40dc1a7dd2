package com.welvavex.kmp.compose.ui.content.domainitem.ui

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.serialization.json.JsonElement

/**
 * Base handler for field types that translate script values into UI-usable values/state.
 */
internal open class BaseAttributeUiStateType {

    /**
     * The default ignores currentUiState and only converts the JSON value.
     */
    open fun createNewStateWithScriptValue(
        currentUiState: AttributeUiState,
        scriptValue: JsonElement?,
    ): Any? {
        return scriptValue.jsonToObject()
    }

    /**
     * Converts the attribute's UI state into custom field data.
     */
    open fun toCustomFieldData(
        attributeUiState: AttributeUiState,
        attributeDefinitions: Map<String, AttributeDefinitionData>?,
    ): Any? {
        // The fully qualified name reaches the top-level function. An unqualified call here would
        // resolve to this member and recurse.
        return com.welvavex.kmp.compose.ui.content.domainitem.toCustomFieldData(
            attributeUiState = attributeUiState,
            attributeDefinitions = attributeDefinitions,
        )
    }
}
