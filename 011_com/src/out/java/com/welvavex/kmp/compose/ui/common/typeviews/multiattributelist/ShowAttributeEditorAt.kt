/*
 * Opens the editor on an existing item: it records the item index and edit permission, marks the
 * editor visible, hands the view model a cleaned copy of the item's attributes along with the
 * shared editor state, and only then shows the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Handles showing the editor for a specific child item
 *
 * @param initViewModel initialises the view model with the editor state and the given attributes
 */
private suspend fun showAttributeEditorAt(
    index: Int,
    canEdit: Boolean,
    mapObject: Map<String, AttributeUiState>,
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
    editorIndex.value = index
    editorEditingEnabled.value = canEdit
    editorVisible.value = true

    // Each entry is copied with errorMessage null and isDirty false, so an attribute stored with
    // an error and isDirty true opens with neither; mapObject itself is left as it was.
    val cloned = mapObject.mapValues { (_, value) -> value.copy(errorMessage = null, isDirty = false) }

    initViewModel(
        viewModel,
        domainItemTypeId,
        attributeUiState,
        parentAttributes,
        editorEditingEnabled,
        editorIndex,
        cloned
    )

    bottomSheetState.show()
}
