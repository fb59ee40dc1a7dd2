package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Unlike showNewItemEditor, this sends no create event. The editor opens on an existing item and
 * is read-only when canEdit is false.
 */
suspend fun showIndexEditor(
    index: Int,
    canEdit: Boolean,
    mapObject: Map<String, AttributeUiState>,
    bottomSheetState: SheetState,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>
) {

    // Set the index of the editor to this item
    editorIndex.value = index

    // If permitted to do so, then set editor editing to true, enabling editing of
    // existing multi-attribute items
    editorEditingEnabled.value = canEdit

    // Set visibility to true to show the editor
    editorVisible.value = true

    // Initialize the view model to begin obtaining the editor state
    initViewModel(
        viewModel,
        parentAttributes,
        editorIndex,
        editorEditingEnabled,
        mapObject
    )

    // Suspends until the sheet finishes opening.
    bottomSheetState.show()
}
