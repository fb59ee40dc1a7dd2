package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.formatCurrency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive

// Read-only field renderer and the small callback and state helpers
// used by the commitment picker and the line item editor sheets.

@Composable
private fun ValuesJson.RenderReadOnlyField(
    label: String,
    columnName: String,
    formatNumber: Boolean = false
) {
    Row(
        modifier = Modifier
            .padding(bottom = 16.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        // A missing map or column falls back to "0.00" for numeric fields, so the currency
        // formatter gets a number instead of an empty string.
        val rawValue = valuesMap?.get(columnName)?.jsonPrimitive?.content
            ?: if (formatNumber) "0.00" else ""
        val displayValue = if (formatNumber) {
            rawValue.toDouble().formatCurrency()
        } else rawValue

        TextInputCommonComposable.TextInputReadOnlyViewComposable(
            label,
            displayValue,
            0,
            false
        ) {}
    }
}

private fun isCommitmentDropDownVisible(commitmentDropDownVisible: MutableState<Boolean>): Boolean {
    return commitmentDropDownVisible.value
}

private fun setCommitmentDropDownVisible(commitmentDropDownVisible: MutableState<Boolean>, visible: Boolean) {
    commitmentDropDownVisible.value = visible
}

private fun onEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    when (event) {
        is AttributeEditorUiEvent.EnableSaveButtonEvent -> {
            // A read-only attribute keeps Save disabled even when the event asks to enable it.
            // This event is handled here and never forwarded to onUiEvent.
            saveButtonState.value = event.enable && !attributeUiState.isReadOnly
        }

        else -> onUiEvent(event)
    }
}

private fun readEditorAttributes(editorAttributes: State<Map<String, AttributeUiState>>): Map<String, AttributeUiState> {
    return editorAttributes.value
}

private fun readCommitmentState(state: State<CommitmentViewState>): CommitmentViewState {
    return state.value
}

// Asks for confirmation first when line items already exist, otherwise opens the commitment picker.
private fun onCommitmentFieldClicked(
    isAlertDialogVisible: MutableState<Boolean>,
    state: State<CommitmentViewState>,
    commitmentDropDownVisible: MutableState<Boolean>
) {
    // A null line item list counts as empty, so the picker opens without a confirmation.
    val hasCurrentItems = (readCommitmentState(state).currentLineItemsDisplayItems?.size ?: 0) > 0
    if (hasCurrentItems) {
        isAlertDialogVisible.value = true
    } else {
        setCommitmentDropDownVisible(commitmentDropDownVisible, true)
    }
}

private fun onCommitmentSheetClosed(
    commitmentFieldBottomSheetState: SheetState,
    commitmentDropDownVisible: MutableState<Boolean>,
    throwable: Throwable?
) {
    // If the sheet is still visible after the hide call, the picker stays marked visible so the UI
    // keeps matching the sheet.
    if (!commitmentFieldBottomSheetState.isVisible) {
        setCommitmentDropDownVisible(commitmentDropDownVisible, false)
    }
}

private fun onCommitmentSheetHidden(
    commitmentFieldBottomSheetState: SheetState,
    commitmentDropDownVisible: MutableState<Boolean>,
    throwable: Throwable?
) {
    if (!commitmentFieldBottomSheetState.isVisible) {
        setCommitmentDropDownVisible(commitmentDropDownVisible, false)
    }
}

private fun onCommitmentSelected(
    viewModel: CommitmentViewModel,
    scope: CoroutineScope,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    commitmentFieldBottomSheetState: SheetState,
    commitmentDropDownVisible: MutableState<Boolean>,
    commitmentId: Any?
) {
    viewModel.raiseEvent(CommitmentViewEvent.SelectCommitment(commitmentId as String))
    // Hiding runs in a coroutine, and the flag is cleared in the completion handler, which also
    // runs if the hide is cancelled. Clearing happens only once the sheet really reports hidden.
    scope.launch { commitmentFieldBottomSheetState.hide() }.invokeOnCompletion {
        onCommitmentSheetHidden(commitmentFieldBottomSheetState, commitmentDropDownVisible, it)
    }
    // The emitted value reads selectedCommitment from view model state after the selection event
    // is raised, and falls back to an empty id when nothing is selected.
    onValueChanged(
        AttributeEditorUiEvent.ValueChangedEvent(
            displayItem.attributeColumnName,
            DynamicCommitmentValue(
                viewModel.state.value.selectedCommitment?.id ?: "",
                emptyList()
            )
        )
    )
}

private fun onLineItemEdit(
    viewModel: CommitmentViewModel,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    parentAttributes: Map<String, Any?>,
    item: LineItemDisplayItem
) {
    // Selection is raised first, and the sheet is shown in edit mode rather than create mode
    // before the item's attributes are loaded.
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(item))
    editorVisible.value = true
    isCreatingNewValue.value = false
    viewModel.loadAttributes(parentAttributes, item.attributesMap, false)
}

private fun onEditorSheetHidden(
    editorBottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    throwable: Throwable?
) {
    // The editor flag is cleared only when the sheet is actually hidden.
    if (!editorBottomSheetState.isVisible) {
        editorVisible.value = false
    }
}
