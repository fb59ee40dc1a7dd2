package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.parentAttributes as parentAttributesLocal
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TypeViewCostLineItemsList(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Keyed by columnName so each cost line items attribute on a screen gets its own
    // CommitmentViewModel; two attributes with the same columnName would share one instance and
    // its state.
    val viewModel: CommitmentViewModel =
        koinViewModel(CommitmentViewModel::class, key = attributeUiState.columnName)

    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }

    // Plain remember, unlike the flags below, so it goes back to true after a configuration change
    // until the effect below runs again.
    val saveButtonState = remember { mutableStateOf(true) }
    // The sheet and dialog flags are saveable so open sheets survive a configuration change.
    val isEditorVisible = rememberSaveable { mutableStateOf(false) }
    val isMoreActionsVisible = rememberSaveable { mutableStateOf(false) }
    // Starts true, so the editor counts as creating a new item unless a caller sets it to false.
    val isCreatingNewValue = rememberSaveable { mutableStateOf(true) }
    val isCommitmentDropDownVisible = rememberSaveable { mutableStateOf(false) }
    val isLineItemsToCreateVisible = rememberSaveable { mutableStateOf(false) }
    val isAlertDialogVisible = rememberSaveable { mutableStateOf(false)}

    // Every editor event goes through handleEditorUiEvent together with saveButtonState and the
    // outer onUiEvent.
    val onUiEventCreator = { event: AttributeEditorUiEvent ->
        handleEditorUiEvent(saveButtonState, attributeUiState, onUiEvent, event)
    }

    val parentAttributes = parentAttributesLocal.current
    val attributesState = viewModel.editorAttributes.collectAsState()
    val stateDelegate = viewModel.state.collectAsState()

    // Every sheet skips the partially expanded state, so it opens fully.
    val editorSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val commitmentBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val lineItemsToCreateBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val detailsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val isDetailsVisible = rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so init runs once when this enters composition and not again when
    // attributeUiState changes.
    LaunchedEffect(Unit) {
        viewModel.init(attributeUiState)
    }

    val cliDisplayItem = createCostLineItemsListDisplayItem(attributeUiState)

    // Remembered without a key, so this initial value is computed once; after that, only the
    // effect below updates it.
    val errorOrRequiredVisibility =
        remember { mutableStateOf(cliDisplayItem.showError && !cliDisplayItem.isReadOnlyView) }
    val dynamicValue = cliDisplayItem.value

    // Re-runs only when the value changes: it rebuilds the line item display items and resets
    // error visibility and the save button. A change in showError alone, with the same value, does
    // not refresh the error flag.
    LaunchedEffect(dynamicValue) {
        viewModel.createLineItemDisplayItems(cliDisplayItem.value)
        errorOrRequiredVisibility.value = cliDisplayItem.showError && !cliDisplayItem.isReadOnlyView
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
            // With nothing selected, or no text for the selection, the field shows the "please
            // select" string.
            val selectedItemText = getStructuredDataSelectionText(
                commitmentViewState(stateDelegate).selectedCommitment
            ) ?: text(SharedRes.strings.please_select)

            // Stays null while the commitments list is null, not empty.
            val commitmentItems =
                commitmentViewState(stateDelegate).commitments?.map { commitment ->
                    BottomSheetChoiceListItemData(
                        title = commitment.description,
                        key = commitment.id,
                        isSelected = commitment.id == commitmentViewState(stateDelegate).selectedCommitment?.id,
                        extraData = commitment.values_json
                    )
                }

            // hideSheet hides in a coroutine, and commitmentSheetHidden is called on completion
            // with the cause, so it also runs when the hide is cancelled.
            CommitmentField(
                focusRequester = focusRequester,
                staticBottomSheetState = commitmentBottomSheetState,
                onCommitmentClicked = {
                    commitmentFieldClicked(isAlertDialogVisible, stateDelegate, isCommitmentDropDownVisible)
                },
                hideSheet = {
                    scope.launch { commitmentBottomSheetState.hide() }.invokeOnCompletion { cause: Throwable? ->
                        commitmentSheetHidden(commitmentBottomSheetState, isCommitmentDropDownVisible, cause)
                    }
                },
                onSelectedItem = {
                    commitmentSelected(
                        viewModel = viewModel,
                        scope = scope,
                        onValueChanged = onValueChanged,
                        displayItem = cliDisplayItem,
                        sheetState = commitmentBottomSheetState,
                        dropDownVisible = isCommitmentDropDownVisible,
                        choice = it
                    )
                },
                isDetailsVisible = { isDetailsVisible.value = true },
                selectedItemContentText = selectedItemText,
                commitmentItems = commitmentItems,
                isCommitmentDropDownVisible = commitmentDropDownVisibleOf(isCommitmentDropDownVisible),
                isCommitmentSelected = commitmentViewState(stateDelegate).selectedCommitment != null,
                fieldErrorMessage = cliDisplayItem.errorText,
                shouldShowFieldError = errorOrRequiredVisibility.value,
                isReadOnlyView = cliDisplayItem.isReadOnlyView,
                mandatory = cliDisplayItem.mandatory
            )
            // Line items are only listed once a commitment is selected.
            if (commitmentViewState(stateDelegate).selectedCommitment != null) {
                LineItemList(
                    viewModel = viewModel,
                    scope = scope,
                    attributeUiState = attributeUiState,
                    state = commitmentViewState(stateDelegate),
                    isLineItemsToCreateVisible = isLineItemsToCreateVisible,
                    isCreatingNewValue = isCreatingNewValue,
                    isMoreActionsVisible = isMoreActionsVisible,
                    toggleBottomSheet = { lineItemDisplayItem ->
                        onLineItemClick(viewModel, isEditorVisible, isCreatingNewValue, parentAttributes, lineItemDisplayItem)
                    }
                )
            }
        } // column

        // Always composed; whether the details sheet shows is left to isDetailsVisible.
        CommitmentDetailsBottomsheet(
            commitment = commitmentViewState(stateDelegate),
            sheetState = detailsSheetState,
            isVisible = isDetailsVisible,
            scope = scope
        )

        // The editor needs both the visible flag and loaded editor attributes; while the
        // attributes are null it stays hidden even if the flag is set.
        if (isEditorVisible.value && editorAttributesOf(attributesState) != null) {
            CreateNewItemBottomSheet(
                attributeUiState,
                editorAttributesOf(attributesState),
                saveButtonState,
                onUiEventCreator,
                viewModel,
                editorSheetState,
                isEditorVisible,
                isCreatingNewValue.value,
                cliDisplayItem.isReadOnlyView,
                scope
            ) { editorAttributes ->
                editorAttributesSubmitted(
                    viewModel = viewModel,
                    parentAttributes = parentAttributes,
                    isCreatingNewValue = isCreatingNewValue,
                    onAttributeEditorUiEvent = onUiEventCreator,
                    dynamicValue = cliDisplayItem.value,
                    onValueChanged = onValueChanged,
                    displayItem = cliDisplayItem,
                    scope = scope,
                    state = stateDelegate,
                    sheetState = editorSheetState,
                    isEditorVisible = isEditorVisible,
                    editorAttributes = editorAttributes!!
                )
            }
        }

        if (isLineItemsToCreateVisible.value) {
            LineItemsToCreateList(
                commitment = commitmentViewState(stateDelegate),
                viewModel = viewModel,
                sheetState = lineItemsToCreateBottomSheetState,
                attributeUiState = attributeUiState,
                parentAttributes = parentAttributes,
                isLineItemsToCreateVisible = isLineItemsToCreateVisible,
                onAttributeEditorUiEvent = onUiEventCreator,
                isEditorVisible = isEditorVisible,
                scope = scope
            )
        }

        if (isMoreActionsVisible.value) {
            MoreActionsBottomSheet(
                sheetState = moreActionsSheetState,
                isMoreActionsVisible = isMoreActionsVisible,
                scope = scope
            ) { action ->
                onMoreAction(
                    moreActionsVisible = isMoreActionsVisible,
                    editorVisible = isEditorVisible,
                    isCreatingNewValue = isCreatingNewValue,
                    viewModel = viewModel,
                    parentAttributes = parentAttributes,
                    displayItem = cliDisplayItem,
                    scope = scope,
                    state = stateDelegate,
                    onAttributeEditorUiEvent = onUiEventCreator,
                    sheetState = editorSheetState,
                    action = action
                )
            }
        }

        // Confirm goes through alertConfirmed with the dropdown flag, while dismiss only closes
        // the dialog.
        if (isAlertDialogVisible.value) {

            ShowAlertDialog(
                onConfirm = {
                    alertConfirmed(isAlertDialogVisible, isCommitmentDropDownVisible)
                },
                onDismiss = { isAlertDialogVisible.value = false }
            )
        }
    }
}
