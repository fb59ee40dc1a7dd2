/*
 * Loads an attribute's template fields into the view model, then marks the editor visible and
 * opens its sheet, in that order.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

private suspend fun loadAttributesAndShowEditor(
    attributeUiState: AttributeUiState,
    viewModel: CommitmentViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorVisible: MutableState<Boolean>,
    bottomSheetState: SheetState
) {
    // A null or non-map template returns early, leaving both the editor and the sheet untouched.
    val attributes = attributeUiState.newValueTemplate as? Map<String, AttributeUiState> ?: return
    viewModel.loadAttributes(parentAttributes, attributes, true)
    editorVisible.value = true
    bottomSheetState.show()
}
