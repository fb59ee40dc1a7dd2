package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.ExperimentalMaterial3Api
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

// Opens the editor for the line item that was tapped.
private fun onLineItemSelected(
    viewModel: CommitmentViewModel,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    parentAttributes: Map<String, AttributeUiState>,
    lineItem: LineItemDisplayItem
) {
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(lineItem))
    editorVisible.value = true
    // Must be false before loadAttributes, which reads it to load in edit mode rather than create
    // mode.
    isCreatingNewValue.value = false
    viewModel.loadAttributes(
        parentAttributes,
        lineItem.attributesMap,
        isCreatingNewValue.value
    )
}

// Validates the edited line item and, if every field is valid, saves it into the list.
@OptIn(ExperimentalMaterial3Api::class)
private fun onLineItemSaved(
    viewModel: CommitmentViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    isCreatingNewValue: MutableState<Boolean>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    dynamicCommitmentValue: DynamicCommitmentValue,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    scope: CoroutineScope,
    stateDelegate: State<CommitmentViewState>,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    newValue: Map<String, AttributeUiState>
) {
    // Set inside the mapValues lambda. mapValues runs eagerly, so the flag is final before the
    // check below.
    var invalidFieldExists = false
    val validatedValues = newValue.mapValues { attribute ->
        val newChildAttributeUiState = attribute.value
        var validationResult = isAttributeFieldValid(newValue, newChildAttributeUiState)
        if (validationResult == ValidationResult.Valid) {
            // Only fields that pass the basic rules are checked for uniqueness
            validationResult = viewModel.validateUniquenessOfAttribute(newChildAttributeUiState)
        }
        if (validationResult is ValidationResult.Invalid) {
            invalidFieldExists = true
            newChildAttributeUiState.copy(errorMessage = validationResult.errorMessage)
        } else {
            // Clears any error left from an earlier attempt once the field passes.
            newChildAttributeUiState.copy(errorMessage = null)
        }
    }
    if (invalidFieldExists) {
        // Reloads the editor with the per-field error messages. The editor stays open and nothing
        // is saved.
        viewModel.loadAttributes(parentAttributes, validatedValues, isCreatingNewValue.value, false)
    } else {
        onAttributeEditorUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        val itemsMap = dynamicCommitmentValue.items
        val updatedItems = itemsMap as? MutableList<Map<String, AttributeUiState>>
        // Stays -1 when no line item is selected, when items is not a MutableList, or when no
        // stored item equals the selected map.
        val indexOfSelectedItem =
            commitmentViewStateOf(stateDelegate).selectedLineItem?.attributesMap?.let {
                updatedItems?.indexOf(it)
            } ?: -1

        // toMutableList builds a new list, so processForSave edits a copy and not the items held
        // by dynamicCommitmentValue.
        val itemList = updatedItems?.toMutableList() ?: mutableListOf()
        val finalNewValue = viewModel.roundDecimalFields(newValue)
        processForSave(
            isCreateNewItem = isCreatingNewValue.value,
            itemList,
            finalNewValue,
            indexOfSelectedItem
        )

        val updatedEvent =
            AttributeEditorUiEvent.ValueChangedEvent(
                displayItem.attributeColumnName,
                DynamicCommitmentValue(
                    viewModel.state.value.selectedCommitment?.id ?: "",
                    itemList
                )
            )
        onValueChanged(updatedEvent)
        viewModel.trackAnalytics(isCreatingNewValue.value)
        // hide() suspends until the sheet animation ends, so the editor is marked hidden only
        // after the sheet is gone.
        scope.launch {
            bottomSheetState.hide()
            editorVisible.value = false
        }
    }
}

// Handles the action chosen from the more-actions menu of the selected line item.
@OptIn(ExperimentalMaterial3Api::class)
private fun onLineItemActionSelected(
    isMoreActionsVisible: MutableState<Boolean>,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    viewModel: CommitmentViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    scope: CoroutineScope,
    stateDelegate: State<CommitmentViewState>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState,
    action: LineItemAction
) {
    // Closes the menu before the early return, so it also closes when no line item is selected.
    isMoreActionsVisible.value = false
    val lineItem = commitmentViewStateOf(stateDelegate).selectedLineItem ?: return
    when (action) {
        LineItemAction.Edit -> {
            editorVisible.value = true
            isCreatingNewValue.value = false
            viewModel.loadAttributes(
                parentAttributes,
                lineItem.attributesMap,
                isCreatingNewValue.value
            )
        }
        // The delete event is sent only when items is a List of attribute maps. The sheet is
        // hidden either way.
        LineItemAction.Delete -> {
            (displayItem.value.items as? List<Map<String, AttributeUiState>>)?.let { items ->
                onAttributeEditorUiEvent(
                    AttributeEditorUiEvent.OnDeleteRowEvent(
                        displayItem.attributeColumnName,
                        markItemAsDeleted(items, lineItem.attributesMap)
                    )
                )
            }
            scope.launch {
                bottomSheetState.hide()
            }
        }
    }
}

// Shows the commitment drop-down again and closes the alert dialog.
private fun onAlertDialogDismissed(
    isAlertDialogVisible: MutableState<Boolean>,
    commitmentDropDownVisible: MutableState<Boolean>
) {
    // The drop-down is made visible before the dialog is closed.
    setCommitmentDropDownVisible(commitmentDropDownVisible, true)
    isAlertDialogVisible.value = false
}
