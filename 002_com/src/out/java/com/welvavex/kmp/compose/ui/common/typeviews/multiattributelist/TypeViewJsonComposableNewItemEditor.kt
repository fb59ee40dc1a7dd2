package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Flags are set before initViewModel, which receives these same MutableState objects, so it sees
 * index -1 and editing enabled.
 */
suspend fun showNewItemEditor(
    attributes: Map<String, AttributeUiState>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>
) {
    // Set editor index to -1 so that no existing item is selected and a new item is being created
    editorIndex.value = -1

    // Set editor editing to true, enabling editing of the new item
    editorEditingEnabled.value = true

    // Set visibility to true to show the editor
    editorVisible.value = true

    // Initialize the view model to begin obtaining the editor state
    initViewModel(
        viewModel,
        parentAttributes,
        editorIndex,
        editorEditingEnabled,
        attributes
    )

    // Notify that a new multi-attribute list item is being created
    onAttributeEditorUiEvent(AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem)

    // Suspends until the sheet finishes opening. The create event has already been sent by then.
    bottomSheetState.show()
}
