/*
 * Opens the bottom-sheet editor for a new row of a multi-attribute list. It first resets the
 * shared editor state, then primes the child view model with the given row. It then reports a
 * create event to the caller and suspends until the sheet is shown.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun createNewMultiAttributeListItem(
    item: Map<String, AttributeUiState>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    viewModel: ChildAttributesViewModel,
    domainItemTypeId: String,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>
) {

    // The index is set to -1 rather than to a list position, which the edit path stores instead.
    with(editorIndex) { value = -1 }
    with(editorEditingEnabled) { value = true }
    with(editorVisible) { value = true }

    // canAddButIsCreateItem true marks this as a new row, and the row map is passed exactly as the
    // caller supplied it.
    viewModel.initViewModel(
        domainItemTypeId = domainItemTypeId,
        attributeUiState = attributeUiState,
        parentAttributes = parentAttributes,
        editorEditingEnabled = editorEditingEnabled,
        editorIndex = editorIndex,
        canAddButIsCreateItem = true,
        valueAsListMap = item
    )
    onAttributeEditorUiEvent(AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem(item))
    // The sheet is shown only after the view model holds the row, so the editor never opens empty.
    bottomSheetState.show()
}
