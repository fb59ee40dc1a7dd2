/*
 * Adds a suspend extension that removes position metadata fields from the attribute UI state. It
 * then runs createAttributeFeatures on the default dispatcher with the remaining attributes, the
 * full state and the navigation callback.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GISFeatureCreateViewModel.onCreateAttributes(
    attributesUiState: AttributesUiState?,
    onNavigate: (route: String) -> Unit
) {
    // Nothing happens if either the state or its attribute map is null.
    attributesUiState?.let { uiState ->
        uiState.domainItemAttributes?.let { attributes ->
            // Filter out position metadata attributes
            val userAttributes: Map<String, AttributeUiState> = attributes.filterValues {
                it.fieldType != FieldType.FieldTypePositionMetaData
            }.mapValues { it.value }
            // The caller stays suspended until createAttributeFeatures returns on this dispatcher.
            withContext(Dispatchers.Default) {
                createAttributeFeatures(userAttributes, uiState, onNavigate)
            }
        }
    }
}
