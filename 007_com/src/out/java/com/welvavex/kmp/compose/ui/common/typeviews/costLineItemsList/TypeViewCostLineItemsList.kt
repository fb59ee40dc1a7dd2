package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.parentAttributes
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel

@Composable
fun TypeViewCostLineItemsList(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The key is the column name, so each cost line items attribute on a screen gets its own view
    // model instance.
    val viewModel = koinViewModel(CommitmentViewModel::class, key = attributeUiState.columnName)
    val focusRequester = remember { FocusRequester() }
    val saveButtonState = remember { mutableStateOf(true) }
    val editorVisible = rememberSaveable { mutableStateOf(false) } // To handle the visibility of the bottom sheet
    val isMoreActionsVisible = rememberSaveable { mutableStateOf(false) } // To handle the visibility of more actions menu
    val isCreatingNewValue = rememberSaveable { mutableStateOf(true) } // To handle whether it is updating the value for the existing cost or creating a new value
    var commitmentDropDownVisible by rememberSaveable { mutableStateOf(false) }
    val lineItemsToCreateListVisible = rememberSaveable { mutableStateOf(false) }
    val isAlertDialogVisible = rememberSaveable { mutableStateOf(false) }

    // This is keyed on attributeUiState, so the read-only check sees the current state. It updates
    // the save button before forwarding every event.
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit = remember(attributeUiState, onUiEvent) {
        {
            when (it) {
                is AttributeEditorUiEvent.DismissAttributeEditor -> saveButtonState.value = false
                is AttributeEditorUiEvent.SaveAttribute -> saveButtonState.value = !attributeUiState.isReadOnly
                else -> {}
            }
            onUiEvent(it)
        }
    }
    val parentAttributes = parentAttributes.current
    val editorAttributes by viewModel.editorAttributes.collectAsState()

    val state by viewModel.state.collectAsState()
    // The shared sheet state refuses any change to Hidden, so the user cannot swipe or tap it
    // away. The editor, more-actions and create-list sheets close only through the code paths that
    // call hide().
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true, confirmValueChange = { it != SheetValue.Hidden })
    // This sheet has no confirmValueChange guard, so it can be dismissed by gesture.
    val detailsBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val detailsVisible = rememberSaveable { mutableStateOf(false) }

    // This runs only once while the field stays composed. Later changes to attributeUiState reach
    // the view model through the effect below.
    LaunchedEffect(Unit) {
        viewModel.init(attributeUiState)
    }

    val displayItem = createCostLineItemsListDisplayItem(attributeUiState)
    // This is remembered without a key, so it holds only the first value. Later changes come from
    // the effect below, which reruns when the value changes.
    var errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }

    // This reruns only when the raw value changes. It rebuilds the line item rows and resets the
    // error and save-button state for the new value.
    LaunchedEffect(key1 = displayItem.value) {
        viewModel.createLineItemDisplayItems(displayItem.value)
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
        saveButtonState.value = !attributeUiState.isReadOnly
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val detailsScope = rememberCoroutineScope()
            // If the commitments have not loaded yet, this stays null and the field gets no
            // choices.
            val commitmentList = state.commitments?.map {
                BottomSheetChoiceListItemData(
                    choiceText = it.description,
                    key = it.id,
                    isSelected = it.id == state.selectedCommitment?.id,
                    infoText = it.values_json
                )
            }
            CommitmentField(
                focusRequester = focusRequester,
                onSelect = { choice ->
                    commitmentDropDownVisible = false
                    viewModel.commitmentSelected(choice, displayItem, onValueChanged)
                },
                onClick = {
                    // An already selected commitment is only replaced after confirming the alert dialog
                    if (state.selectedCommitment != null) {
                        isAlertDialogVisible.value = true
                    } else {
                        commitmentDropDownVisible = !commitmentDropDownVisible
                    }
                },
                selectionText = getStructuredDataSelectionText(state.selectedCommitment)
                    ?: text(SharedRes.strings.please_select),
                onDismiss = { commitmentDropDownVisible = false },
                choices = commitmentList,
                hasSelection = state.selectedCommitment != null,
                showError = errorState.value,
                errorText = displayItem.errorText,
                onClear = {
                    detailsVisible.value = true
                    detailsScope.launch { detailsBottomSheetState.show() }
                },
                isPickListVisible = commitmentDropDownVisible,
                readOnly = displayItem.isReadOnlyView,
                mandatory = displayItem.mandatory,
            )

            // Line items exist only under a commitment, so the list appears only after one is
            // selected.
            if (state.selectedCommitment != null) {
                LineItemList(
                    viewModel = viewModel,
                    displayItem = displayItem,
                    attributeUiState = attributeUiState,
                    costLineItemState = state,
                    isLineItemsToCreateListVisible = lineItemsToCreateListVisible,
                    isCreatingNewValue = isCreatingNewValue,
                    isMoreActionsVisible = isMoreActionsVisible,
                    bottomSheetState = bottomSheetState
                ) { lineItem: LineItemDisplayItem ->
                    viewModel.onLineItemSelected(lineItem, parentAttributes)
                    // Tapping an existing line item opens the editor in update mode rather than
                    // create mode.
                    isCreatingNewValue.value = false
                    editorVisible.value = true
                }
            }
        }
        CommitmentDetailsBottomsheet(
            state = state,
            sheetState = detailsBottomSheetState,
            visible = detailsVisible
        )
        // The editor needs both the open flag and loaded editor attributes.
        if (editorVisible.value && editorAttributes != null) {
            // The value is captured when the editor is composed, so onSave sends the value that
            // was current when the sheet opened.
            val dynamicCommitmentValue = displayItem.value
            val editorScope = rememberCoroutineScope()
            CreateNewItemBottomSheet(
                attributeUiState = attributeUiState,
                editorAttributes = editorAttributes,
                saveButtonState = saveButtonState,
                onAttributeEditorUiEvent = onAttributeEditorUiEvent,
                viewModel = viewModel,
                bottomSheetState = bottomSheetState,
                isBottomSheetVisible = editorVisible,
                isCreatingNewValue = isCreatingNewValue.value,
                readOnly = displayItem.isReadOnlyView,
                onSave = { attributes: Map<String, Any?> ->
                    viewModel.saveLineItem(
                        attributes = attributes,
                        parentAttributes = parentAttributes,
                        isCreatingNewValue = isCreatingNewValue.value,
                        value = dynamicCommitmentValue,
                        state = state,
                        displayItem = displayItem,
                        onValueChanged = onValueChanged,
                        onUiEvent = onAttributeEditorUiEvent
                    )
                    editorScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                        // The visibility flag is cleared only after the hide animation finishes.
                        // Clearing it first would remove the sheet from composition mid-animation.
                        editorVisible.value = false
                    }
                }
            )
        }
        if (lineItemsToCreateListVisible.value) {
            LineItemsToCreateList(
                costLineItemState = state,
                viewModel = viewModel,
                attributeUiState = attributeUiState,
                parentAttributes = parentAttributes,
                isLineItemsToCreateListVisible = lineItemsToCreateListVisible,
                onAttributeEditorUiEvent = onAttributeEditorUiEvent,
                bottomSheetState = bottomSheetState,
                isCreateNewLineItemBottomSheetVisible = editorVisible
            )
        }
        if (isMoreActionsVisible.value) {
            val moreActionsScope = rememberCoroutineScope()
            MoreActionsBottomSheet(
                bottomSheetState = bottomSheetState,
                isMoreActionsVisible = isMoreActionsVisible,
                onMoreActionItemClick = { action: LineItemAction ->
                    moreActionsScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                        // The action runs only after the sheet is hidden, because it may reopen
                        // the editor, and the editor uses this same bottom sheet state.
                        isMoreActionsVisible.value = false
                        viewModel.onMoreAction(action, state, displayItem, parentAttributes, onAttributeEditorUiEvent) { creatingNewValue ->
                            isCreatingNewValue.value = creatingNewValue
                            editorVisible.value = true
                        }
                    }
                }
            )
        }
        // Confirming the dialog opens the picker, so an existing commitment can be replaced.
        if (isAlertDialogVisible.value) {
            ShowAlertDialog(
                onConfirm = {
                    isAlertDialogVisible.value = false
                    commitmentDropDownVisible = true
                },
                onDismiss = { isAlertDialogVisible.value = false }
            )
        }
    }
}
