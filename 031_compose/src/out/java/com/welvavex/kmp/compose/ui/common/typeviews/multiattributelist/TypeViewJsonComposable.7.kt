package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/*
 * Builds the child attribute editor and wires its view model state and callbacks
 * into the stateless editor.
 */
@Composable
fun ChildAttributesEditor(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // A null editor state becomes empty, so the stateless editor never sees null.
    val editorAttributes = viewModel.editorAttributes.collectAsState().value.orEmpty()
    // Keyed on viewModel so the same lambda instance survives recompositions.
    val onValueChanged = remember(viewModel) {
        { it: AttributeEditorUiEvent.ValueChangedEvent ->
            handleValueChanged(viewModel, it)
        }
    }
    // Reads editorAttributesValue when clicked rather than at composition, so the save gets the
    // latest values; keyed on onSave too so a new callback is not dropped.
    val onSaveClick = remember(onSave, viewModel) {
        {
            onSave(viewModel.editorAttributesValue)
        }
    }

    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = onValueChanged,
        onSaveButtonClicked = onSaveClick,
        onClose = onClose
    )
}
