/*
 * Opens the same bottom-sheet editor for an existing row. It records the row's index and whether
 * the row may be edited. It then primes the child view model with a cleaned copy of the row and
 * suspends until the sheet is shown.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun editMultiAttributeListItem(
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
    parentAttributes: Map<String, AttributeUiState>
) {
    with(editorIndex) { value = index }
    with(editorEditingEnabled) { value = canEdit }
    with(editorVisible) { value = true }
    // Every cell has errorText and isEdited cleared, so the editor starts without old errors or
    // edit marks, and mapObject itself is left as it was.
    val copiedMap = mapObject.mapValues { it.value.copy(errorText = null, isEdited = false) }

    viewModel.initViewModel(
        domainItemTypeId = domainItemTypeId,
        attributeUiState = attributeUiState,
        parentAttributes = parentAttributes,
        editorEditingEnabled = editorEditingEnabled,
        editorIndex = editorIndex,
        canAddButIsCreateItem = false,
        valueAsListMap = copiedMap
    )

    bottomSheetState.show()
}
