/*
 * Private helpers for the commitment line item bottom sheets: a lazy list for commitment details,
 * an attribute editor for creating a new line item, and close handlers. Each close handler hides
 * its SheetState in a coroutine and clears its MutableState visibility flag only once the sheet is
 * no longer visible. Picking a line item type raises a selection event on the view model, closes
 * the picker sheet, sends an empty new-item event to the editor, then launches
 * lineItemsToCreateListAttributes in the same scope.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("UNUSED_PARAMETER")
@Composable
private fun commitmentDetailsBottomsheetContent(
    state: CommitmentViewState,
    visible: Boolean
) {
    // Keyed on state, so a new content lambda is built only when state changes; inside it, this is
    // the LazyListScope that commitmentDetailsBottomsheetItems fills.
    val content: LazyListScope.() -> Unit = remember(state) {
        {
            commitmentDetailsBottomsheetItems(state, this)
        }
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxHeight()
            .background(ModusTheme.colors.surface)
            .padding(vertical = 16.dp, horizontal = 24.dp),
        content = content
    )
}

// Hides the sheet, then drops it from composition once it is no longer visible.
@OptIn(ExperimentalMaterial3Api::class)
private fun createNewItemBottomSheetOnClose(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    scope.launch {
        bottomSheetState.hide()
    }.invokeOnCompletion {
        // invokeOnCompletion runs whether hide finished or was cancelled, so the flag stays true
        // if the sheet is somehow still showing.
        if (!bottomSheetState.isVisible) {
            editorVisible.value = false
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
private fun createNewItemBottomSheetContent(
    editorAttributes: Map<String, Any>?,
    attributeUiState: AttributeUiState,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    viewModel: CommitmentViewModel,
    onSave: (Map<String, Any>) -> Unit,
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    visible: Boolean
) {
    // With no attributes yet, nothing is drawn in the sheet.
    if (editorAttributes == null) return
    val attributeDefinitionId = attributeUiState.attributeDefinitionId
    // Edits go straight to viewModel.updateField by column name rather than through onUiEvent.
    val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = remember(viewModel) {
        { event -> viewModel.updateField(event.columnName, event.value) }
    }
    // The values are read from the view model at click time, so the latest edits are saved, not
    // the values present at composition.
    val onSaveClick: () -> Unit = remember(onSave, viewModel) {
        { onSave(viewModel.editorAttributesValue) }
    }
    // Follows the same hide-then-clear order as createNewItemBottomSheetOnClose, and is remembered
    // on its three inputs.
    val onClose: () -> Unit = remember(scope, bottomSheetState, editorVisible) {
        {
            scope.launch {
                bottomSheetState.hide()
            }.invokeOnCompletion {
                if (!bottomSheetState.isVisible) {
                    editorVisible.value = false
                }
            }
        }
    }

    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = onValueChanged,
        onSaveClick = onSaveClick,
        onClose = onClose
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongParameterList")
private fun onLineItemToCreateSelected(
    viewModel: CommitmentViewModel,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    lineItemsToCreateListBottomSheetState: SheetState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, Any>,
    editorVisible: MutableState<Boolean>,
    item: Any?
) {
    // The cast throws if item is null or not a String.
    val selectedItem = item as String
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToCreate(selectedItem))
    // The picker sheet starts hiding at once; its flag is cleared only after hide completes.
    lineItemsToCreateListOnClose(
        scope,
        lineItemsToCreateListBottomSheetState,
        lineItemsToCreateListVisible
    )
    // An empty map asks the editor to start a new multi-attribute list item with no values.
    onAttributeEditorUiEvent(
        AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem(emptyMap())
    )
    // Runs as its own coroutine in scope, receiving the parent's attributes and the editor
    // visibility flag.
    scope.launch {
        lineItemsToCreateListAttributes(
            attributeUiState,
            viewModel,
            parentAttributes,
            editorVisible
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
private fun lineItemsToCreateListOnClose(
    scope: CoroutineScope,
    lineItemsToCreateListBottomSheetState: SheetState,
    lineItemsToCreateListVisible: MutableState<Boolean>
) {
    // Follows the same pattern as the editor's close handler, but for the line item picker sheet.
    scope.launch {
        lineItemsToCreateListBottomSheetState.hide()
    }.invokeOnCompletion {
        if (!lineItemsToCreateListBottomSheetState.isVisible) {
            lineItemsToCreateListVisible.value = false
        }
    }
}
