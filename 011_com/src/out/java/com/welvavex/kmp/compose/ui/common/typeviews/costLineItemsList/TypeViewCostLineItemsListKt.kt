/*
 * Renders the commitment picker of a cost line items editor and handles saving, editing and
 * deleting its line items. CommitmentField shows either a read-only value or a bordered, tappable
 * row. When its dropdown flag is set, it also shows a single-choice bottom sheet built from the
 * given items. saveEditedLineItem validates the edited attributes. It then either reloads the
 * editor with error messages, or builds a new DynamicCommitmentValue, reports it through
 * onValueChanged and hides the editor sheet. onLineItemAction reads the selected line item from
 * the commitment view state and hands Edit or Delete to actionEdit or actionDelete. These
 * functions change MutableState flags that the caller owns and passes in.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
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
 * Stateless composable: what it shows comes only from its parameters, and taps, dismissals and
 * selections go back through the callbacks. It has no internal state.
 */
@Composable
private fun CommitmentField(
    focusRequester: FocusRequester,
    commitmentFieldBottomSheetState: SheetState,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    onDetailsClick: () -> Unit,
    label: String?,
    dropdownItems: List<BottomSheetChoiceListItemData>?,
    dropdownVisible: Boolean,
    detailsVisible: Boolean,
    errorText: String,
    errorState: Boolean,
    isReadOnly: Boolean,
    isMandatory: Boolean,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // In read-only mode, `label` is passed as the displayed value beside the fixed commitment
        // caption, so no border, dropdown arrow or click handling is shown.
        if (isReadOnly) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ReadOnlyViewComposable(
                    label = SharedRes.strings.commitment.text(),
                    value = label
                )
            }
        } else {
            FieldLabel(
                label = SharedRes.strings.commitment.text(),
                fieldTestTag = "typeViewFileLabel",
                required = isMandatory,
                showInfo = !isReadOnly,
            ) {}
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = if (errorState) ModusTheme.colors.onError else ModusTheme.colors.onSurfaceVariant,
                        shape = RoundedCornerShape(4.dp),
                    )
                    .background(ModusTheme.colors.surface)
                    .height(48.dp)
                    .clickable {
                        // Focus is requested before the item check, so tapping the row still
                        // focuses it even when no sheet can open.
                        focusRequester.requestFocus()
                        // Nothing to choose from, so the dropdown is not opened
                        if (dropdownItems == null || dropdownItems.isEmpty())
                            return@clickable
                        // onClick runs only when there is at least one item to choose.
                        onClick()
                    }
                    .focusRequester(focusRequester)
                    .focusable().kmpTestTag("choiceViewBottomSheetTriggerButton")
            ) {
                ModusText(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 5.dp, end = 16.dp)
                        .kmpTestTag("choiceViewListText"),
                    text = label ?: "",
                    typography = ModusTheme.typography.body2,
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                )

                Icon(
                    imageVector = Icons.Default.ArrowDropDown,
                    contentDescription = "DropdownArrow",
                    tint = ModusTheme.colors.onSurface,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The error text needs both the error flag and a non-empty message; either one alone
            // shows nothing.
            if (errorState && errorText.isNotEmpty()) {
                FieldErrorText(
                    label = errorText,
                    testTagSuffix = "$label-typeViewDoubleErrorText",
                    show = errorState
                )
            } else {
                // This empty Spacer takes the first slot so that SpaceBetween pushes the details
                // button to the right edge, as it would when error text is present.
                Spacer(modifier = Modifier)
            }

            if (detailsVisible)
                ModusButton(
                    SharedRes.strings.details.text(),
                    Modifier
                        .padding(
                            start = 5.dp,
                            top = 5.dp,
                            end = 5.dp,
                            bottom = 5.dp
                        )
                        .kmpTestTag("detailsButtonText"),
                    null,
                    null,
                    style = ButtonStyle.TEXT_ONLY,
                    size = ButtonSize.DEFAULT,
                    type = ButtonType.STANDARD,
                    enabled = true,
                ) { onDetailsClick() }
        }
    }
    // The sheet is emitted after the Column and only while dropdownVisible is true. Returning when
    // there are no items means a visible flag with an empty or null list shows nothing.
    if (dropdownVisible) {
        if (dropdownItems.isNullOrEmpty())
            return

        // Each source item is copied field by field into a new list, which the content data takes
        // as a list of nullable items.
        val displayItemList = arrayListOf<BottomSheetChoiceListItemData?>()
        dropdownItems.forEach {
            displayItemList.add(
                BottomSheetChoiceListItemData(
                    it.displayName,
                    it.value,
                    it.isChecked,
                    it.additionalDisplayName,
                )
            )
        }
        // Single selection with a clear button; fieldName is a fixed string and does not come from
        // the attribute.
        val bottomSheetContentData = BottomSheetChoiceListContentData(
            fieldName = "Commitmentcoded_value",
            displayName = SharedRes.strings.commitment.text(),
            isMultipleSelection = false,
            displayItemList = displayItemList,
            showClearButton = true,
        )
        val commitmentFieldContent = BottomSheetContent.CodedValueChoiceListContent(bottomSheetContentData)
        ResponsiveBottomSheetDialog(
            showDialog = dropdownVisible,
            sheetState = commitmentFieldBottomSheetState,
            displayName = bottomSheetContentData.displayName,
            onDismissRequest = { onCloseDropDown() }
        ) {
            // `it` is the value the dialog passes to its content lambda, and it is forwarded
            // unchanged together with the close and select callbacks.
            CommitmentFieldBottomSheetContent(
                commitmentFieldContent,
                onCloseDropDown,
                onValueSelected,
                it
            )
        }
    }
}

/**
 * Validates every edited attribute. On any failure it reloads the editor with per-field messages;
 * otherwise it saves the line item into a new DynamicCommitmentValue and closes the editor sheet.
 */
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
    // The loop keeps going after a failure, so every field gets its own message instead of only
    // the first invalid one.
    newValue.forEach { (attributeColumnName, state) ->
        var validationResult = isAttributeFieldValid(newValue, state)
        // Uniqueness is checked only for fields that first pass the general check, so a field
        // carries at most one message.
        if (validationResult == ValidationResult.Valid)
            validationResult = viewModel.validateUniquenessOfAttribute(state)

        val newState = if (validationResult is ValidationResult.Invalid) {
            isUpdateFailed = true
            state.copy(errorMessage = validationResult.errorMessage)
        } else state.copy(errorMessage = null)
        attributeMap[attributeColumnName] = newState
    }

    // When validation fails, nothing is saved and no value-changed event is sent. Only the editor
    // is reloaded with the annotated map, and the current create-or-edit mode is kept.
    if (isUpdateFailed) {
        // Reload the editor so the validation errors are shown.
        viewModel.loadAttributes(
            parentAttributes = parentAttributes,
            childAttributes = attributeMap,
            isAddNew = isCreatingNewValue.value,
            isResetValueOnReEntry = false
        )
    } else {
        // The save button is disabled before the new value is built and reported.
        onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // If items is not a MutableList, the cast yields null. The index then stays -1 and the
        // update starts from an empty list.
        val list = dynamicCommitmentValue.items as? MutableList<Map<String, AttributeUiState>>

        // -1 means no selected line item, no matching map, or a failed cast. For example, with
        // items [A, B] and B selected, the index is 1.
        var indexOfSelectedItem = -1
        getCommitmentViewState(stateDelegate).selectedLineItem?.let { selectedLineItem ->
            indexOfSelectedItem = list?.indexOf(selectedLineItem.attributesMap) ?: -1
        }

        // The update works on a copy, so the list inside dynamicCommitmentValue is not changed by
        // processForSave.
        val updatedLineItems: MutableList<Map<String, AttributeUiState>> = list?.toMutableList() ?: mutableListOf()
        // Round decimal fields before saving.
        val updatedAttributeMap = viewModel.roundDecimalFields(newValue)
        // processForSave receives the create flag, the copied list, the rounded map and the index
        // found above.
        processForSave(
            isCreatingNewValue.value,
            updatedLineItems,
            updatedAttributeMap,
            indexOfSelectedItem
        )

        // The commitment id comes from the view model's selected commitment and is an empty string
        // when none is selected.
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
        // hide() suspends, so it runs in the given scope. The completion handler runs after the
        // hide ends or is cancelled, and receives the throwable.
        scope.launch {
            // Hide the bottom sheet
            editorSheetState.hide()
        }.invokeOnCompletion { onEditorSheetCompletion(editorSheetState, editorVisible, it) }
    }
}

/**
 * Handles a choice from the more-actions menu for the line item currently selected in the
 * commitment view state.
 */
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
    // The menu is closed first, even when no line item turns out to be selected.
    isMoreActionsVisible.value = false
    // With no selected line item, neither action runs.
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

/**
 * Asks for the selected row to be marked as deleted, then hides the editor sheet and resets the
 * editor flags.
 */
private fun actionDelete(
    selectedLineItem: LineItemDisplayItem,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    editorSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>
) {
    // Because of type erasure, this cast only checks that items is a List. When it is not a List,
    // no delete event is sent, but the sheet is still hidden below.
    val list = displayItem.value.items as? List<Map<String, AttributeUiState>>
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

/**
 * Opens the editor in edit mode and loads the selected line item's attributes together with the
 * parent attributes. The third argument is false.
 */
private fun actionEdit(
    selectedLineItem: LineItemDisplayItem,
    parentAttributes: Map<String, AttributeUiState>,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    viewModel: CommitmentViewModel
) {
    // Both flags are set before loading, so the editor is marked visible in edit mode before the
    // view model loads the attributes.
    editorVisible.value = true
    isCreatingNewValue.value = false
    viewModel.loadAttributes(
        parentAttributes,
        selectedLineItem.attributesMap,
        false
    )
}

/**
 * Closing the alert dialog reopens the commitment dropdown before hiding the dialog.
 */
private fun onAlertDialogDismissed(
    isAlertDialogVisible: MutableState<Boolean>,
    commitmentDropDownVisible: MutableState<Boolean>
) {
    setCommitmentDropDownVisible(commitmentDropDownVisible, true)
    isAlertDialogVisible.value = false
}
