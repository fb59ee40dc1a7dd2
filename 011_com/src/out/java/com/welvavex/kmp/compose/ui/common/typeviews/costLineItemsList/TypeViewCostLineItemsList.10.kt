package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Sheet content of the create-new-item editor; shows nothing until the editor attributes exist.
@Composable
private fun CreateNewItemBottomSheetContent(
    editorAttributes: Map<String, Any?>?,
    attributeUiState: AttributeUiState,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    viewModel: CommitmentViewModel,
    onSave: (Map<String, Any?>?) -> Unit,
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
) {
    // Nothing renders until prepareEditorAttributes has filled the map.
    if (editorAttributes == null) return

    val onValueChanged = remember(viewModel) {
        { event: AttributeEditorUiEvent.ValueChangedEvent ->
            onAttributeValueChanged(viewModel, event)
        }
    }
    val onSaveClick: () -> Unit = remember(onSave, viewModel) {
        {
            // Save sends the view model's current editor values, not the editorAttributes map
            // passed in.
            onSave(viewModel.getEditorAttributesValue())
        }
    }
    // The lambda is rebuilt when the scope, sheet state or flag changes, so it never hides a stale
    // sheet.
    val onDismiss: () -> Unit = remember(scope, bottomSheetState, editorVisible) {
        {
            scope.launch {
                bottomSheetState.hide()
            }.invokeOnCompletion {
                // The editor state is settled after hide() completes, even if the hide was
                // cancelled.
                onEditorDismissed(bottomSheetState, editorVisible, it)
            }
        }
    }
    ChildAttributesEditorStateless(
        attributeUiState.attributeDefinitionId,
        editorAttributes,
        saveButtonState,
        onUiEvent,
        onValueChanged,
        onSave = onSaveClick,
        onClose = onDismiss,
    )
}

private fun closeLineItemsToCreateList(
    scope: CoroutineScope,
    sheetState: SheetState,
    visible: MutableState<Boolean>,
) {
    scope.launch {
        sheetState.hide()
    }.invokeOnCompletion {
        // invokeOnCompletion runs whether hide() finishes normally or is cancelled, so the
        // visibility check always happens.
        onLineItemsToCreateListClosed(sheetState, visible, it)
    }
}

private fun onLineItemsToCreateListClosed(
    sheetState: SheetState,
    visible: MutableState<Boolean>,
    throwable: Throwable?,
) {
    // The visibility flag is cleared only if the sheet really ended up hidden. If the hide was
    // cancelled, the throwable is ignored and the sheet stays composed.
    if (!sheetState.isVisible) {
        visible.value = false
    }
}

private fun onLineItemSelected(
    viewModel: CommitmentViewModel,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    lineItemsToCreateListBottomSheetState: SheetState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, Any?>,
    editorVisible: MutableState<Boolean>,
    selectedDomainCode: Any?,
) {
    // Choice codes must be Strings; any other value throws ClassCastException here, before the
    // list closes.
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToCreate(selectedDomainCode as String))
    // Closing the list runs in its own coroutine, so it does not wait for the editor to be
    // prepared.
    closeLineItemsToCreateList(
        scope = scope,
        sheetState = lineItemsToCreateListBottomSheetState,
        visible = lineItemsToCreateListVisible,
    )
    onAttributeEditorUiEvent(AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem)

    // Open the editor for this to-be-created row.
    scope.launch {
        // The editor becomes visible only after its attributes are prepared. Until then, the sheet
        // content returns early on null attributes.
        viewModel.prepareEditorAttributes(attributeUiState, parentAttributes)
        editorVisible.value = true
    }
}

/**
 * This is the list of line item types to create; picking one closes the list and opens the editor.
 */
@Composable
private fun LineItemsToCreateListContent(
    content: BottomSheetContent.CodedValueChoiceListContent,
    scope: CoroutineScope,
    lineItemsToCreateListBottomSheetState: SheetState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    viewModel: CommitmentViewModel,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, Any?>,
    editorVisible: MutableState<Boolean>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.95f),
        contentAlignment = Alignment.TopStart,
    ) {
        val onClose = remember(scope, lineItemsToCreateListBottomSheetState, lineItemsToCreateListVisible) {
            {
                closeLineItemsToCreateList(
                    scope = scope,
                    sheetState = lineItemsToCreateListBottomSheetState,
                    visible = lineItemsToCreateListVisible,
                )
            }
        }
        val onSelect = remember(
            viewModel,
            scope,
            lineItemsToCreateListBottomSheetState,
            lineItemsToCreateListVisible,
            onAttributeEditorUiEvent,
            attributeUiState,
            parentAttributes,
            editorVisible,
        ) {
            { selectedDomainCode: Any? ->
                onLineItemSelected(
                    viewModel = viewModel,
                    onAttributeEditorUiEvent = onAttributeEditorUiEvent,
                    scope = scope,
                    lineItemsToCreateListBottomSheetState = lineItemsToCreateListBottomSheetState,
                    lineItemsToCreateListVisible = lineItemsToCreateListVisible,
                    attributeUiState = attributeUiState,
                    parentAttributes = parentAttributes,
                    editorVisible = editorVisible,
                    selectedDomainCode = selectedDomainCode,
                )
            }
        }
        CodedValueChoiceListView(
            content = content,
            onClose = onClose,
            onCodedValueChoice = onSelect,
        )
    }
}
