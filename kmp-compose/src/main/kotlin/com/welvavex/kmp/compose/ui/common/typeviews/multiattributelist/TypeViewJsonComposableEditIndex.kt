/*
 * Opens the editor sheet on the item at index, editable only when canEdit is true. It records the
 * index and mode, seeds the view model with the attributes, then shows the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal suspend fun typeViewJsonComposableEditIndex(
    index: Int,
    canEdit: Boolean,
    mapObject: Map<String, AttributeUiState>,
    bottomSheetState: SheetState,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    viewModel: ChildAttributesViewModel,
    domainItemTypeId: String?,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
) {
    editorIndex.value = index
    editorEditingEnabled.value = canEdit
    editorVisible.value = true
    // Unlike the create path, this sends no editor event and passes copies rather than the
    // caller's map.
    typeViewJsonComposableInitViewModel(
        viewModel = viewModel,
        domainItemTypeId = domainItemTypeId,
        rootAttributeUiState = attributeUiState,
        parentAttributes = parentAttributes,
        editorIndex = editorIndex,
        editorEditingEnabled = editorEditingEnabled,
        // Each attribute is copied with two of its fields reset before editing
        mapObject = mapObject.mapValues { it.value.copy(errorText = null, updated = false) },
    )
    // show() suspends until the sheet's animation ends, so the caller resumes after it opens.
    bottomSheetState.show()
}
