package com.welvavex.kmp.compose.ui.content.domainitem.ui

import com.welvavex.data.repository.domainitem.FieldType

/**
 * Factory for obtaining the appropriate handler for a given field type.
 */
internal object AttributeUiStateTypeFactory {
    /**
     * Retrieves the appropriate handler for the specified field type.
     *
     * @param fieldType The field type to get a handler for.
     * @return The handler instance for the given field type.
     */
    fun getTypeHandler(fieldType: FieldType): BaseAttributeUiStateType {
        // A new handler is built on every call. Any type other than JSON or Date uses the base
        // handler's plain JSON-to-Kotlin conversion.
        return when (fieldType) {
            FieldType.FieldTypeJson -> AttributeUiStateTypeJson()
            FieldType.FieldTypeDate -> AttributeUiStateTypeDate()
            else -> BaseAttributeUiStateType() // Default handler for common types
        }
    }
}
