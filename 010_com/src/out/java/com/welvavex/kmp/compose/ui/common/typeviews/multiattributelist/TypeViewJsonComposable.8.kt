package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

// Collects the editor attributes and wires up the value-changed and save callbacks
// before delegating to the stateless editor.
@Composable
fun ChildAttributesEditor(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit,
) {
    // A null emission renders as no attributes.
    val editorAttributes = viewModel.editorAttributes.collectAsState().value ?: emptyMap()
    // Keyed on viewModel so the same lambda instance survives recomposition and only changes with
    // a new view model.
    val valueChanged = remember(viewModel) {
        val valueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = { event ->
            viewModel.onValueChanged(event)
        }
        valueChanged
    }
    // Keyed on onSave as well, so a replaced callback is not held stale. The map is read when save
    // fires, not taken from the value collected during composition.
    val save = remember(onSave, viewModel) {
        val save: () -> Unit = {
            onSave(viewModel.editorAttributesValue)
        }
        save
    }
    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        editorValueChangedEvent = valueChanged,
        onSave = save,
        onClose = onClose,
    )
}
