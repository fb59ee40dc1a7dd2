package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

// Wires the child attributes editor to its view model and hands the editor state, event handler,
// save action and close action on to the stateless editor.
@Composable
fun ChildAttributesEditor(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit
) {
    // Recomposes on every emission from editorAttributes; null becomes an empty map, so the
    // stateless editor never receives null.
    val editorAttributes = viewModel.editorAttributes.collectAsState().value ?: emptyMap()
    // The save lambda reads editorAttributesValue when it is invoked, not the map collected above,
    // so what gets saved does not depend on when this composition last ran.
    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        attributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = { event: AttributeEditorUiEvent.ValueChangedEvent -> viewModel.onValueChanged(event) },
        onSave = { onSave(viewModel.editorAttributesValue) },
        onClose = onClose
    )
}
