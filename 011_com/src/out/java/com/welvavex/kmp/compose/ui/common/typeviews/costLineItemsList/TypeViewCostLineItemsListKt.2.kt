package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun saveEditedLineItem(
    viewModel: CommitmentViewModel,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    dynamicCommitmentValue: DynamicCommitmentValue,
    scope: CoroutineScope,
    stateDelegate: State<CommitmentViewState>,
    editorSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    parentAttributes: Map<String, AttributeUiState>,
    isCreatingNewValue: MutableState<Boolean>,
    newValue: Map<String, AttributeUiState>
) {

    val attributeMap = mutableMapOf<String, AttributeUiState>()
    var isUpdateFailed = false
    // Every field is validated before deciding, so all errors are shown at once instead of
    // stopping at the first failure.
    newValue.forEach { (attributeColumnName, state) ->
        var validationResult = isAttributeFieldValid(newValue, state)
        if (validationResult == ValidationResult.Valid)
            // The uniqueness check runs only when the field's own checks pass, so each field
            // carries at most one message.
            validationResult = viewModel.validateUniquenessOfAttribute(state)

        val newState = if (validationResult is ValidationResult.Invalid) {
            isUpdateFailed = true
            state.copy(errorMessage = validationResult.errorMessage)
        } else state.copy(errorMessage = null)
        attributeMap[attributeColumnName] = newState
    }

    // The error-annotated map goes back to the editor, and isResetValueOnReEntry stays false so
    // entered values are kept.
    if (isUpdateFailed) {
        // Reload the editor so the validation errors are shown.
        viewModel.loadAttributes(
            parentAttributes = parentAttributes,
            childAttributes = attributeMap,
            isAddNew = isCreatingNewValue.value,
            isResetValueOnReEntry = false
        )
    } else {
        onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // If items is not a MutableList, list is null, the index stays -1 and the save starts from
        // an empty list.
        val list = dynamicCommitmentValue.items as? MutableList<Map<String, AttributeUiState>>

        var indexOfSelectedItem = -1
        // The index is found by map equality, so it stays -1 when nothing is selected or the
        // selected map no longer matches a stored row.
        getCommitmentViewState(stateDelegate).selectedLineItem?.let { selectedLineItem ->
            indexOfSelectedItem = list?.indexOf(selectedLineItem.attributesMap) ?: -1
        }

        // Changes go into a copy, so the current value's list is not changed before
        // ValueChangedEvent is sent.
        val updatedLineItems: MutableList<Map<String, AttributeUiState>> = list?.toMutableList() ?: mutableListOf()
        // Round decimal fields before saving.
        val updatedAttributeMap = viewModel.roundDecimalFields(newValue)
        processForSave(
            isCreatingNewValue.value,
            updatedLineItems,
            updatedAttributeMap,
            indexOfSelectedItem
        )

        val updatedCommitmentValue = DynamicCommitmentValue(
            commitmentId = viewModel.state.value.selectedCommitment?.id.orEmpty(), items = updatedLineItems
        )
        onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                dataColumnName = displayItem.attributeColumnName,
                value = updatedCommitmentValue
            )
        )
        viewModel.trackAnalytics(isCreatingNewValue.value)
        // invokeOnCompletion also runs if the hide is cancelled, so the editor flags are reset
        // either way.
        scope.launch {
            // Hide the bottom sheet
            editorSheetState.hide()
        }.invokeOnCompletion { onEditorSheetCompletion(editorSheetState, editorVisible, it) }
    }
}

private fun onLineItemAction(
    action: LineItemAction,
    isMoreActionsVisible: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    viewModel: CommitmentViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    scope: CoroutineScope,
    stateDelegate: State<CommitmentViewState>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    editorSheetState: SheetState
) {
    isMoreActionsVisible.value = false
    // The menu is closed first, even when no line item is selected and nothing else happens.
    val selectedLineItem = getCommitmentViewState(stateDelegate).selectedLineItem ?: return
    when (action) {
        LineItemAction.Edit -> actionEdit(
            selectedLineItem,
            parentAttributes,
            editorVisible,
            isCreatingNewValue,
            viewModel
        )
        LineItemAction.Delete -> actionDelete(
            selectedLineItem,
            displayItem,
            onUiEvent,
            scope,
            editorSheetState,
            editorVisible,
            isCreatingNewValue
        )
    }
}

private fun actionDelete(
    selectedLineItem: LineItemDisplayItem,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    editorSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>
) {
    val list = displayItem.value.items as? List<Map<String, AttributeUiState>>
    // A failed cast skips the delete event, but the sheet is still hidden.
    if (list != null) {
        onUiEvent(
            AttributeEditorUiEvent.OnDeleteRowEvent(
                displayItem.attributeColumnName,
                markItemAsDeleted(list, selectedLineItem.attributesMap)
            )
        )
    }
    scope.launch {
        editorSheetState.hide()
    }.invokeOnCompletion {
        editorVisible.value = false
        isCreatingNewValue.value = false
    }
}

private fun actionEdit(
    selectedLineItem: LineItemDisplayItem,
    parentAttributes: Map<String, AttributeUiState>,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    viewModel: CommitmentViewModel
) {
    editorVisible.value = true
    // False makes a later save an edit of the selected row rather than a new row.
    isCreatingNewValue.value = false
    viewModel.loadAttributes(
        parentAttributes,
        selectedLineItem.attributesMap,
        false
    )
}

private fun onAlertDialogDismissed(
    isAlertDialogVisible: MutableState<Boolean>,
    commitmentDropDownVisible: MutableState<Boolean>
) {
    setCommitmentDropDownVisible(commitmentDropDownVisible, true)
    isAlertDialogVisible.value = false
}
