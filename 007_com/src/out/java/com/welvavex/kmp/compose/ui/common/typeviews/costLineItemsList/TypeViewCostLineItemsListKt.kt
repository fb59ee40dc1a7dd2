/*
 * Private helpers for a cost line items editor built around choosing a commitment. The helpers
 * cover a confirmation dialog, list edits on child attribute rows, read-only fields rendered from
 * JSON values, and routing of editor events. Clicking the commitment field opens the confirmation
 * dialog when line items are already displayed, and otherwise opens the drop-down. Picking a
 * commitment raises a selection event on the view model, hides the drop-down and reports a new
 * value whose line item list is empty. Visibility and button state are held in Compose
 * MutableState objects that the caller owns and passes in.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.explode
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.updateChildAttributesForStockItemList
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.formatCurrency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive
import tables.forms.DomainValue
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ShowAlertDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back press and outside clicks are both turned off, so the dialog closes only through the
    // callbacks wired to the buttons in its content.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
    ) {
        ShowAlertDialogContent(onConfirm, onDismiss)
    }
}

/**
 * Returns a new list and leaves the input unchanged. The item is found by value equality through
 * indexOf, so it must be present; otherwise indexOf gives -1 and removeAt throws.
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    itemToDelete: Map<String, AttributeUiState>
): List<Map<String, AttributeUiState>> {
    val list = childAttributeList.toMutableList()
    val item = itemToDelete.toMutableMap()
    val deletedItemIndex = list.indexOf(itemToDelete)
    list.removeAt(deletedItemIndex)
    // When a _status entry exists, its state is copied with value DELETED and the row is put back
    // at the same index, so [A, B, C] with B deleted becomes [A, B marked DELETED, C]. A row
    // without _status is only removed.
    item.keys.find { it == "_status" }?.let { key ->
        item[key]?.copy(value = "DELETED")?.let { deletedState ->
            item[key] = deletedState
            list.add(
                deletedItemIndex,
                item
            )
        }
    }
    return list
}

@Suppress("LongParameterList")
private fun processForSave(
    isCreateNewItem: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: MutableMap<String, AttributeUiState>,
    indexOfSelectedItem: Int
) {
    // Mutates the caller's list in place. A new item is passed through explode and
    // updateChildAttributesForStockItemList and appended with addAll, so it may add more than one
    // row.
    if (isCreateNewItem) {
        childAttributeList.addAll(updateChildAttributesForStockItemList(explode(newValue)))
    } else {
        // Editing replaces the row at indexOfSelectedItem, which must be a valid index into the
        // list.
        childAttributeList[indexOfSelectedItem] = newValue
    }
}


/**
 * Returns null when the commitment, its values_json, its map or the line1 entry is missing;
 * jsonPrimitive throws if line1 holds an object or array.
 */
private fun getStructuredDataSelectionText(commitment: DomainValue?) =
    commitment?.values_json?.valuesMap?.get("line1")?.jsonPrimitive?.content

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
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Missing values fall back to a zero amount for numeric columns
        val columnValue = valuesMap?.get(
            columnName
        )?.jsonPrimitive?.content ?: if (formatNumber) "0.00" else ""
        // With formatNumber the text must parse as a Double: "12.5" is formatted as 12.5, a
        // missing value becomes 0.0 through the fallback, and non-numeric text throws
        // NumberFormatException. The update callback does nothing because the field is read-only.
        TextInputCommonComposable.TextInputReadOnlyViewComposable(
            label,
            if (formatNumber) columnValue.toDouble().formatCurrency() else columnValue,
            0,
            false,
            updateShowTextField = {}
        )
    }
}

/**
 * Reads and writes the wrapped value directly, so setting it recomposes any reader of this state.
 */
private var MutableState<Boolean>.isCommitmentDropDownVisible: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private fun onCommitmentUiEvent(
    saveButtonState: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    onUiEvent: (event: AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    when (event) {
        is AttributeEditorUiEvent.EnableSaveButtonEvent -> {
            // The Save button is enabled only when the event asks for it and the attribute is
            // editable: enable=true on a read-only attribute still gives false.
            saveButtonState.value = event.enable && !attributeUiState.isReadOnly()
        }

        else -> onUiEvent.invoke(event)
    }
}

private val State<Map<String, AttributeUiState>>.editorAttributes: Map<String, AttributeUiState>
    get() = value

private val State<CommitmentViewState>.commitmentViewState: CommitmentViewState
    get() = value

/**
 * Both Expanded and PartiallyExpanded count as not hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun SheetValue.isNotHidden(): Boolean {
    return this != SheetValue.Hidden
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onCommitmentClicked(
    isAlertDialogVisible: MutableState<Boolean>,
    state: State<CommitmentViewState>,
    commitmentDropDownVisible: MutableState<Boolean>
) {
    // A null item list counts as zero items. Any displayed line item means the user must confirm
    // before the commitment can change, so the drop-down stays closed for now.
    if ((state.commitmentViewState.currentLineItemsDisplayItems?.size ?: 0) > 0) {
        isAlertDialogVisible.value = true
    } else {
        commitmentDropDownVisible.isCommitmentDropDownVisible = true
    }
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onCommitmentSelected(
    viewModel: CommitmentViewModel,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    commitmentDropDownVisible: MutableState<Boolean>, it: Any?
) {
    // The selected value is cast to String, so a value of any other type throws
    // ClassCastException.
    viewModel.raiseEvent(
        event = CommitmentViewEvent.SelectCommitment(it as String)
    )
    commitmentDropDownVisible.isCommitmentDropDownVisible = false
    // The id is read from the view model state right after the event is raised, and falls back to
    // an empty string when nothing is selected. The empty line item list resets earlier line items
    // for this column.
    onValueChanged.invoke(
        AttributeEditorUiEvent.ValueChangedEvent(
            attributeColumnName = displayItem.attributeColumnName,
            selectedAttribute = DynamicCommitmentValue(
                selectedCommitment = viewModel.state.value.selectedCommitment?.id.orEmpty(),
                selectedCommitmentLineItems = emptyList()
            )
        )
    )
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onDetailsClicked(
    detailsScope: CoroutineScope,
    detailsVisible: MutableState<Boolean>,
    detailsBottomSheetState: SheetState
) {
    // The sheet action runs in a coroutine, and the visible flag is set at once without waiting
    // for that action to finish.
    detailsScope.launch {
        detailsSheetAction(detailsBottomSheetState)
    }
    detailsVisible.value = true
}

// Content of the confirmation alert dialog for a commitment change: a title
// row with a close button, the message, and the confirm and cancel buttons.
@Composable
private fun ShowAlertDialogContent(
    onDialogConfirm: () -> Unit,
    onDialogDismiss: () -> Unit,
) {
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .background(ModusTheme.colors.surface)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ModusText(
                    text = text(SharedRes.strings.commitment_change_commitment_question),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.h3
                )
                // The close icon calls the same dismiss callback as the Cancel button, so both
                // leave the current commitment unchanged.
                IconButton(onClick = onDialogDismiss, modifier = Modifier, content = {
                    Text("x")
                })
            }
            ModusText(
                modifier = Modifier.padding(5.dp),
                text = text(SharedRes.strings.commitment_change_commitment_message),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1
            )
            // Confirming uses the error style to mark the change as destructive to existing line
            // items.
            ModusButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                onClick = onDialogConfirm,
                buttonStyle = ButtonStyle.ERROR_SOLID,
                text = text(SharedRes.strings.commitment_change_commitment),

                )
            ModusButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                onClick = onDialogDismiss,
                buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
                text = text(SharedRes.strings.cancel),
            )
        }
    }


}

