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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.parentAttributes as LocalParentAttributes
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
    // Keyed by column name, so each cost line item attribute on the same screen gets its own view
    // model and state.
    val model: CommitmentViewModel = koinViewModel(CommitmentViewModel::class, key = attributeUiState.columnName)
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    val saveNewButtonState = remember { mutableStateOf(true) }
    // These flags survive configuration changes. The save button state and focus requester above
    // are rebuilt instead.
    val editorVisible = rememberSaveable { mutableStateOf(false) }
    val isCreatingNew = rememberSaveable { mutableStateOf(true) }
    var commitmentDropDownVisible by rememberSaveable { mutableStateOf(false) }
    val lineItemsToCreateListVisible = rememberSaveable { mutableStateOf(false) }
    val isAlertDialogVisible = rememberSaveable { mutableStateOf(false) }

    // Re-enables the save button, unless the attribute is read-only, before forwarding every
    // editor event.
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit = { event ->
        saveNewButtonState.value = !attributeUiState.isReadOnly
        onUiEvent(event)
    }

    val parentAttributes = LocalParentAttributes.current

    val attributes by model.editorAttributes.collectAsState()
    val state by model.state.collectAsState()

    val createNewItemBottomSheetState =
        rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
    val commitmentFieldBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val lineItemsToCreateListBottomSheetState =
        rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
    val commitmentDetailsBottomsheetState =
        rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )

    val detailsBottomsheetVisible = rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so init runs once per entry into composition. Later changes to
    // attributeUiState do not re-run it.
    LaunchedEffect(Unit) {
        model.init(attributeUiState)
    }

    val displayItem = createCostLineItemsListDisplayItem(attributeUiState)
    // Holds only the first value. The effect below keeps it current.
    val showError = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }

    // Rebuilds the line item display items and refreshes the error and save button state whenever
    // the attribute value changes.
    LaunchedEffect(displayItem.value) {
        model.createLineItemDisplayItems(displayItem.value)
        showError.value = displayItem.showError && !displayItem.isReadOnlyView
        saveNewButtonState.value = !attributeUiState.isReadOnly
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier =
            Modifier.padding(
                all = 12.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CommitmentField(
                focusRequester,
                commitmentFieldBottomSheetState,
                {
                    // Replacing an already selected commitment has to be confirmed first
                    if (state.selectedCommitment != null) {
                        isAlertDialogVisible.value = true
                    } else {
                        commitmentDropDownVisible = true
                    }
                },
                {
                    // Hiding can be cancelled, so the dropdown flag is cleared only if the sheet
                    // really ended up hidden.
                    scope.launch { commitmentFieldBottomSheetState.hide() }.invokeOnCompletion {
                        if (!commitmentFieldBottomSheetState.isVisible) {
                            commitmentDropDownVisible = false
                        }
                    }
                },
                { selectedCommitment ->
                    scope.launch {
                        // The model records the selection and reports the new value before the
                        // sheet closes. The flag below is reset only once the sheet is no longer
                        // visible.
                        model.onCommitmentSelected(selectedCommitment, displayItem, onValueChanged)
                        commitmentFieldBottomSheetState.hide()
                    }.invokeOnCompletion {
                        if (!commitmentFieldBottomSheetState.isVisible) {
                            commitmentDropDownVisible = false
                        }
                    }
                },
                { detailsBottomsheetVisible.value = true },
                getStructuredDataSelectionText(state.selectedCommitment) ?: text(SharedRes.strings.please_select),
                state.commitments?.map { commitment ->
                    BottomSheetChoiceListItemData(
                        commitment.description,
                        commitment.id,
                        commitment.id == state.selectedCommitment?.id,
                        commitment.values_json
                    )
                },
                commitmentDropDownVisible,
                state.selectedCommitment != null,
                displayItem.errorText,
                showError.value,
                displayItem.isReadOnlyView,
                displayItem.mandatory
            )

            // Line items are only listed once a commitment has been chosen.
            if (state.selectedCommitment != null) {
                LineItemList(
                    scope,
                    attributeUiState,
                    state,
                    lineItemsToCreateListVisible,
                    isCreatingNew,
                    { item: LineItemDisplayItem ->
                        isCreatingNew.value = false
                        model.showLineItemEditor(item, parentAttributes)
                        editorVisible.value = true
                    },
                    { item: LineItemDisplayItem ->
                        isCreatingNew.value = true
                        model.showLineItemEditor(item, parentAttributes)
                        editorVisible.value = true
                    },
                    { _: LineItemDisplayItem ->
                        if (!displayItem.isReadOnlyView) {
                            // Opens the editor in edit mode and expands its sheet. This does
                            // nothing in a read-only view.
                            isCreatingNew.value = false
                            editorVisible.value = true
                            scope.launch { createNewItemBottomSheetState.show() }
                        }
                    }
                )
            }
        }

        CommitmentDetailsBottomsheet(
            state,
            commitmentDetailsBottomsheetState,
            detailsBottomsheetVisible,
            scope
        )

        // A visible flag alone is not enough. The editor also needs loaded attributes from the
        // model.
        if (editorVisible.value && attributes != null) {
            // Captured when this branch composes, so the save uses the attribute value that was
            // current while the editor was shown.
            val attributeValue = displayItem.value
            CreateNewItemBottomSheet(
                attributeUiState,
                attributes,
                saveNewButtonState,
                onAttributeEditorUiEvent,
                model,
                createNewItemBottomSheetState,
                editorVisible,
                isCreatingNew.value,
                displayItem.isReadOnlyView,
                scope,
                { values ->
                    scope.launch {
                        model.saveLineItem(
                            values,
                            parentAttributes,
                            isCreatingNew.value,
                            attributeValue,
                            state.selectedCommitment,
                            onAttributeEditorUiEvent
                        ).onSuccess {
                            // The changed value is reported only when the save succeeds. The sheet
                            // below is hidden either way.
                            model.onValueChanged(
                                updatedEditorModel = model.getValuesModelFromAttributeUiState(displayItem),
                                onValueChanged = onValueChanged
                            )
                        }
                        createNewItemBottomSheetState.hide()
                    }.invokeOnCompletion {
                        // The editor stays composed until the hide animation finishes, and stays
                        // open if the hide was interrupted.
                        if (!createNewItemBottomSheetState.isVisible) {
                            editorVisible.value = false
                        }
                    }
                }
            )
        }

        if (lineItemsToCreateListVisible.value) {
            LineItemsToCreateList(
                state,
                model,
                lineItemsToCreateListBottomSheetState,
                attributeUiState,
                parentAttributes,
                lineItemsToCreateListVisible,
                onAttributeEditorUiEvent,
                editorVisible,
                scope
            )
        }

        if (isAlertDialogVisible.value) {
            ShowAlertDialog(
                {
                    // Confirming replacement opens the commitment dropdown. Dismissing leaves the
                    // current selection untouched.
                    isAlertDialogVisible.value = false
                    commitmentDropDownVisible = true
                },
                {
                    isAlertDialogVisible.value = false
                }
            )
        }
    }
}
