/*
 * Private handlers for a cost line items editor turn UI callbacks into view model events,
 * attribute editor events and Compose state changes. The caller owns the MutableState<Boolean>
 * flags for the commitment sheet, the line item editor sheet and the alert dialog, and passes them
 * into every handler. Each sheet hide runs in a coroutine, and the matching flag is reset in
 * invokeOnCompletion, after the hide animation ends. Saving checks every field, then uniqueness.
 * It either reloads the editor with error messages or rebuilds the item list and emits a
 * ValueChangedEvent.
 */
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

/**
 * EnableSaveButtonEvent is handled here and is never forwarded. Every other event goes to
 * onUiEvent unchanged.
 */
private fun onEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    when (event) {
        is AttributeEditorUiEvent.EnableSaveButtonEvent -> {
            // A read-only attribute keeps the button disabled even when the editor asks to enable
            // it: enable=true with isReadOnly=true gives false.
            saveButtonState.value = event.enable && !attributeUiState.isReadOnly
        }

        else -> {
            onUiEvent.invoke(event)
        }
    }
}

private fun onAddLineItemClick(
    isAlertDialogVisible: MutableState<Boolean>,
    state: State<CommitmentViewState>,
    commitmentDropDownVisible: MutableState<Boolean>
) {
    val currentLineItemsDisplayItems = state.commitmentViewState.currentLineItemsDisplayItems
    // A null list counts as empty. When items already exist, the alert dialog is shown before
    // anything changes; otherwise the commitment sheet opens directly.
    if ((currentLineItemsDisplayItems?.size ?: 0) > 0) {
        isAlertDialogVisible.value = true
    } else {
        commitmentDropDownVisible.setCommitmentDropDownVisible(true)
    }
}

private fun onCommitmentDropDownDismissed(
    sheetState: SheetState,
    commitmentDropDownVisible: MutableState<Boolean>,
    cause: Throwable?
) {
    // The cause is ignored. The flag is cleared only if the sheet really ended hidden, so an
    // interrupted hide that leaves it visible keeps the flag true.
    if (!sheetState.isVisible) {
        commitmentDropDownVisible.setCommitmentDropDownVisible(false)
    }
}

private fun onCommitmentSheetDismissed(
    sheetState: SheetState,
    commitmentDropDownVisible: MutableState<Boolean>,
    cause: Throwable?
) {
    if (!sheetState.isVisible) {
        commitmentDropDownVisible.setCommitmentDropDownVisible(false)
    }
}

private fun onCommitmentSelected(
    viewModel: CommitmentViewModel,
    scope: CoroutineScope,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    sheetState: SheetState,
    commitmentDropDownVisible: MutableState<Boolean>,
    it: Any?
) {
    // The selection must be a String id. Any other value, including null, makes this cast throw
    // before the sheet is hidden.
    viewModel.raiseEvent(CommitmentViewEvent.SelectCommitment(it as String))
    scope.launch {
        sheetState.hide()
    }.invokeOnCompletion {
        onCommitmentSheetDismissed(
            sheetState = sheetState,
            commitmentDropDownVisible = commitmentDropDownVisible,
            cause = it
        )
    }
    // This is emitted at once, without waiting for the hide. The id falls back to an empty id when
    // no commitment is selected, and items is emptyList(), so choosing a commitment replaces any
    // existing line items.
    onValueChanged.invoke(
        AttributeEditorUiEvent.ValueChangedEvent(
            attributeFieldName = displayItem.attributeColumnName,
            newValue = DynamicCommitmentValue(
                id = viewModel.state.value.selectedCommitment?.id ?: "",
                items = emptyList()
            )
        )
    )
}

private fun onLineItemEdit(
    viewModel: CommitmentViewModel,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    parentAttributes: MutableMap<String, AttributeUiState>,
    it: LineItemDisplayItem
) {
    // The selected item is kept in view model state. onEditorSave later reads it from there to
    // find the list index to overwrite.
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(it))
    editorVisible.value = true
    isCreatingNewValue.value = false
    // isCreatingNewValue=false loads the item's own attribute map into the editor as an edit of an
    // existing row.
    viewModel.loadAttributes(
        parentAttributes = parentAttributes,
        attributes = it.attributesMap,
        isCreatingNewValue = false
    )
}

private fun onLineItemSelected(
    viewModel: CommitmentViewModel,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    parentAttributes: MutableMap<String, AttributeUiState>,
    selectedLineItem: LineItemDisplayItem
) {
    // Same steps as onLineItemEdit: select the item, open the editor in edit mode, then load its
    // attributes.
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(selectedLineItem))
    editorVisible.value = true
    isCreatingNewValue.value = false
    viewModel.loadAttributes(
        parentAttributes = parentAttributes,
        attributes = selectedLineItem.attributesMap,
        isCreatingNewValue = false
    )
}

private fun onEditorDeleteCompleted(
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    cause: Throwable?
) {
    // Both flags are reset no matter whether the hide succeeded or was cancelled.
    // onEditorSheetCompleted, by contrast, checks the sheet first.
    editorVisible.value = false
    isCreatingNewValue.value = false
}

private fun onDeleteLineItem(
    displayItem: TypeViewCostLineItemsListDisplayItem,
    scope: CoroutineScope,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    editorBottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    selectedLineItem: LineItemDisplayItem
) {
    (displayItem.value.items as? List<Map<String, AttributeUiState>>)?.let { items ->
        onAttributeEditorUiEvent.invoke(
            AttributeEditorUiEvent.OnDeleteRowEvent(
                attributeFieldName = displayItem.attributeColumnName,
                childAttributeList = markItemAsDeleted(
                    childAttributeList = items,
                    itemToDelete = selectedLineItem.attributesMap
                )
            )
        )
    }
    // The sheet hides even when items is not a list of attribute maps. In that case no delete
    // event is sent and the editor simply closes.
    scope.launch {
        editorBottomSheetState.hide()
    }.invokeOnCompletion {
        onEditorDeleteCompleted(
            editorVisible = editorVisible,
            isCreatingNewValue = isCreatingNewValue,
            cause = it
        )
    }
}

private fun onEditorSheetCompleted(
    editorBottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    cause: Throwable?
) {
    // The editor stays marked visible if the hide did not leave the sheet hidden.
    if (!editorBottomSheetState.isVisible) {
        editorVisible.value = false
    }
}

private fun onEditorSave(
    viewModel: CommitmentViewModel,
    parentAttributes: MutableMap<String, AttributeUiState>,
    isCreatingNewValue: MutableState<Boolean>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    dynamicCommitmentValue: DynamicCommitmentValue,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    scope: CoroutineScope,
    state: State<CommitmentViewState>,
    editorBottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    newValue: MutableMap<String, AttributeUiState>
) {
    // Set from inside the mapValues lambda, so after the mapping it tells whether any field
    // failed.
    var invalidFieldExists = false
    // Uniqueness is only checked for fields that pass the regular field validation.
    val validatedValues = newValue
        .mapValues { (_, newChildAttributeUiState) ->
            val validationResult = isAttributeFieldValid(
                parentAttributes = newValue,
                newChildAttributeUiState = newChildAttributeUiState
            ).let {
                // Uniqueness is only asked of the view model for fields that already passed
                // isAttributeFieldValid. Other failures keep their first error.
                if (it == ValidationResult.Valid) {
                    viewModel.validateUniquenessOfAttribute(newChildAttributeUiState)
                } else {
                    it
                }
            }
            if (validationResult is ValidationResult.Invalid) {
                invalidFieldExists = true
                // The error text is attached to the field so the reloaded editor can show it.
                newChildAttributeUiState.copy(
                    validationInfo = validationResult.errorMessage
                )
            } else {
                // Valid fields get validationInfo cleared, which drops errors left over from an
                // earlier failed save.
                newChildAttributeUiState.copy(
                    validationInfo = null
                )
            }
        }

    // With any invalid field, the editor is reloaded with the annotated values and stays open. No
    // value is emitted and the sheet is not hidden.
    if (invalidFieldExists) {
        viewModel.loadAttributes(
            parentAttributes = parentAttributes,
            attributes = validatedValues,
            isCreatingNewValue = isCreatingNewValue.value,
            false
        )
    } else {
        onAttributeEditorUiEvent.invoke(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // indexOf matches by map equality, so the selected item must still equal its stored
        // attribute map.
        val items = dynamicCommitmentValue.items as? MutableList<Map<String, AttributeUiState>>
        // Gives -1 when nothing is selected or the map is not found, as when creating a new item.
        val indexOfSelectedItem =
            state.commitmentViewState.selectedLineItem?.let { items?.indexOf(it.attributesMap) }
                ?: -1
        // The list is copied before processForSave changes it. It receives decimal-rounded values,
        // not the raw editor input.
        val childAttributeList = (items?.toMutableList() ?: mutableListOf()).apply {
            processForSave(
                isCreateNewItem = isCreatingNewValue.value,
                childAttributeList = this,
                newValue = viewModel.roundDecimalFields(newValue),
                indexOfSelectedItem = indexOfSelectedItem
            )
        }
        // The emitted value keeps the currently selected commitment id together with the rebuilt
        // items.
        onValueChanged.invoke(
            AttributeEditorUiEvent.ValueChangedEvent(
                attributeFieldName = displayItem.attributeColumnName,
                newValue = DynamicCommitmentValue(
                    id = viewModel.state.value.selectedCommitment?.id ?: "",
                    items = childAttributeList
                )
            )
        )
        // Analytics are recorded only after a successful save, never on the invalid path.
        viewModel.trackAnalytics(isDataCreatingNewValue = isCreatingNewValue.value)
        scope.launch {
            editorBottomSheetState.hide()
        }.invokeOnCompletion {
            onEditorSheetCompleted(
                editorBottomSheetState = editorBottomSheetState,
                editorVisible = editorVisible,
                cause = it
            )
        }
    }
}

private fun onAlertDialogDismiss(
    isAlertDialogVisible: MutableState<Boolean>,
    commitmentDropDownVisible: MutableState<Boolean>
) {
    // Dismissing the dialog still opens the commitment sheet, then hides the dialog.
    commitmentDropDownVisible.setCommitmentDropDownVisible(true)
    isAlertDialogVisible.value = false
}

private inline val MutableState<Boolean>.isCommitmentDropDownVisible: Boolean
    get() = value

private fun MutableState<Boolean>.setCommitmentDropDownVisible(visible: Boolean) {
    value = visible
}

private inline val State<Map<String, AttributeUiState>>.editorAttributes:
        Map<String, AttributeUiState>
    get() = value

/**
 * Shortcut used by onAddLineItemClick and onEditorSave to read the current CommitmentViewState.
 */
private inline val State<CommitmentViewState>.commitmentViewState: CommitmentViewState
    get() = value
