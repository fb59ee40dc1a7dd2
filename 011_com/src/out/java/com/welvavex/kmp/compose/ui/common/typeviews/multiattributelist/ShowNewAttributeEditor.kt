/*
 * Opens the editor in create mode: the index is set to -1, editing is always enabled, the view
 * model is initialised with the given attributes, a create-item event is sent, and the sheet is
 * shown last.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Handles showing the editor in create mode
 *
 * @param initViewModel initialises the view model with the editor state and the given attributes
 */
private suspend fun showNewAttributeEditor(
    attributes: Map<String, AttributeUiState>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    viewModel: ChildAttributesViewModel,
    domainItemTypeId: String,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    initViewModel: (
        ChildAttributesViewModel,
        String,
        AttributeUiState,
        Map<String, AttributeUiState>,
        MutableState<Boolean>,
        MutableState<Int>,
        Map<String, AttributeUiState>
    ) -> Unit
) {
    // -1, as in closeAttributeEditor, means no existing item.
    editorIndex.value = -1
    editorEditingEnabled.value = true
    editorVisible.value = true

    // Unlike showAttributeEditorAt, errors and dirty flags in attributes are passed through as
    // they are.
    initViewModel(
        viewModel,
        domainItemTypeId,
        attributeUiState,
        parentAttributes,
        editorEditingEnabled,
        editorIndex,
        attributes
    )

    // Sent after initViewModel has returned and before the sheet starts showing.
    onAttributeEditorUiEvent(AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem)

    bottomSheetState.show()
}
