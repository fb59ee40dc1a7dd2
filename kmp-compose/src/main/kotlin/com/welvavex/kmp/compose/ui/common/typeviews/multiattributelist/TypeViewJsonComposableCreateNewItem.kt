/*
 * Opens the editor sheet for a new list item. It sets the shared editor state to a new, editable
 * item, seeds the view model with the current items, sends the create event to the caller, then
 * shows the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal suspend fun typeViewJsonComposableCreateNewItem(
    items: Map<String, AttributeUiState>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    viewModel: ChildAttributesViewModel,
    domainItemTypeId: String?,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
) {
    // -1 marks a new item rather than a position in the list.
    editorIndex.value = -1
    editorEditingEnabled.value = true
    editorVisible.value = true
    // Runs after the flags are set, so the view model gets their updated states.
    typeViewJsonComposableInitViewModel(
        viewModel = viewModel,
        domainItemTypeId = domainItemTypeId,
        rootAttributeUiState = attributeUiState,
        parentAttributes = parentAttributes,
        editorIndex = editorIndex,
        editorEditingEnabled = editorEditingEnabled,
        mapObject = items,
    )
    onAttributeEditorUiEvent(AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem)
    // Shown last, so the sheet opens only once the state and view model are prepared.
    bottomSheetState.show()
}
