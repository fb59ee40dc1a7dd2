package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

// Loads the item's new value template into the view model and shows the editor;
// does nothing when the template is not a map.
private fun loadNewValueTemplateAttributes(
  item: AttributeUiState,
  viewModel: CommitmentViewModel,
  parentAttributes: Map<String, AttributeUiState>,
  editorVisible: MutableState<Boolean>,
) {
  // Only the Map type is checked at runtime because generic key and value types are erased.
  viewModel.loadAttributes(parentAttributes,
      item.newValueTemplate as? Map<String, AttributeUiState> ?: return, true)
  // Set only after the attributes are loaded, so the editor never opens without them.
  editorVisible.value = true
}
