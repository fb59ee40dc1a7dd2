package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Emits a remove-asset event for the selected attribute when it has a column name,
 * then hides the delete-asset confirmation dialog.
 * @param selectedAttribute attribute whose selected domain items are removed.
 * @param viewModel DomainItemViewModel used to hide the confirmation dialog.
 * @param onUiEvent UI event callback used to emit the remove-asset event.
 */
suspend fun removeAssetAndHideDialog(
    selectedAttribute: AttributeUiState?,
    viewModel: DomainItemViewModel,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // With no attribute or no column name, no remove event is emitted, but the dialog is still
    // hidden.
    selectedAttribute?.columnName?.let { columnName ->
        onUiEvent(
            AttributeEditorUiEvent.RemoveAssetFromDomainItemEvent(
                columnName,
                selectedAttribute.multiSelectUiState.selectedDomainItemIds.toList()
            )
        )
    }
    // Runs whether or not a remove event was emitted.
    viewModel.hideAssetDeleteConfirmationDialog()
}
