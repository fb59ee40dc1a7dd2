/*
 * Edits a cost line items attribute: a commitment picker field and, once a commitment is selected,
 * a list of line item cards with a running total, all backed by a CommitmentViewModel keyed by the
 * attribute's column name. The top composable collects the view model's state and editor
 * attributes and owns the MutableState flags that decide which sheet is composed: the editor, the
 * line-items-to-create list, more actions or commitment details, or else the change-commitment
 * dialog. Adding an item runs from the add button to the to-create choice list, then to editor
 * attribute preparation, then to the editor sheet; editing an existing item raises
 * SelectLineItemToEdit, loads that item's attributes and opens the same editor. The sheet close
 * helpers launch hide() on the sheet state and clear the matching flag in invokeOnCompletion only
 * if the sheet is no longer visible. Plain helpers merge a saved editor value into a child
 * attribute list or mark one entry as deleted.
 */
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import com.welvavex.kmp.compose.MR.strings
import com.welvavex.kmp.compose.theme.ModusIcons
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.ui.common.H6Bold
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.util.formatCurrency
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.explode
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.updateChildAttributesForStockItemList
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import kotlinx.serialization.json.jsonPrimitive
import tables.forms.DomainValue
import androidx.compose.runtime.State
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.ValuesJson
import androidx.compose.foundation.layout.ColumnScope
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyItemScope
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import androidx.compose.foundation.lazy.LazyColumn
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton

/**
 * Entry composable for one cost line items attribute. attributeUiState supplies the current value,
 * the editable and read-only flags and the config. onUiEvent receives editor events after they
 * pass through the local wrapper built below. onValueChanged is handed to the commitment selection
 * and editor submit handlers, which report the new attribute value through it. The sheets and the
 * dialog are siblings of the main column inside one Box, so they overlay the field instead of
 * taking space in the column.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TypeViewCostLineItemsList(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The key is the column name, so two cost line item attributes on the same screen get separate
    // view model instances instead of sharing selection and line item state.
    val viewModel: CommitmentViewModel =
        koinViewModel(CommitmentViewModel::class, key = attributeUiState.columnName)

    // Tied to this composition and cancelled when it leaves. Every sheet hide() animation and the
    // editor preparation coroutine are launched here.
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }

    // Plain remember, unlike the flags below, so it returns to true after a configuration change
    // while the saveable visibility flags keep their values.
    val saveButtonState = remember { mutableStateOf(true) }
    val isEditorVisible = rememberSaveable { mutableStateOf(false) }
    val isMoreActionsVisible = rememberSaveable { mutableStateOf(false) }
    // True selects the "add line item" title in the editor sheet. The add button sets it back to
    // true, and onLineItemEdit clears it when an existing item is opened.
    val isCreatingNewValue = rememberSaveable { mutableStateOf(true) }
    val isCommitmentDropDownVisible = rememberSaveable { mutableStateOf(false) }
    val isLineItemsToCreateVisible = rememberSaveable { mutableStateOf(false) }
    // Controls the change-commitment confirmation dialog composed at the end of the Box.
    val isAlertDialogVisible = rememberSaveable { mutableStateOf(false)}

    // Not remembered, so a new lambda is built on each recomposition. Each editor event is passed
    // together with the save button state and the attribute state to handleEditorUiEvent. The same
    // wrapper goes to the editor sheet, the to-create list and the more-actions handler.
    val onUiEventCreator = { event: AttributeEditorUiEvent ->
        handleEditorUiEvent(saveButtonState, attributeUiState, onUiEvent, event)
    }

    // Read from a composition local, so it reflects the nearest provider above this composable. It
    // is passed to the editor-loading paths as parentAttributes.
    val parentAttributes = parentAttributesLocal.current
    // collectAsState subscribes this composable, so every emission of editorAttributes or state
    // triggers a recomposition with the new snapshot.
    val attributesState = viewModel.editorAttributes.collectAsState()
    val stateDelegate = viewModel.state.collectAsState()

    // skipPartiallyExpanded = true makes each sheet open fully expanded, and hide() goes straight
    // to hidden. Each sheet has its own state, so their animations and isVisible checks stay
    // independent.
    val editorSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val commitmentBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val lineItemsToCreateBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val detailsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val isDetailsVisible = rememberSaveable { mutableStateOf(false) }

    // The Unit key runs init once each time this composable enters composition. A later
    // attributeUiState for the same column does not run init again; value changes are handled by
    // the effect keyed on dynamicValue.
    LaunchedEffect(Unit) {
        viewModel.init(attributeUiState)
    }

    // Rebuilt from attributeUiState on every recomposition. Its value, error, read-only and
    // mandatory fields drive the field and the effects below.
    val cliDisplayItem = createCostLineItemsListDisplayItem(attributeUiState)

    // Keyed on the error and read-only flags, so it is recomputed when either changes; the effect
    // below also updates it when the value changes.
    val errorOrRequiredVisibility =
        remember(cliDisplayItem.showError, cliDisplayItem.isReadOnlyView) {
            mutableStateOf(cliDisplayItem.showError && !cliDisplayItem.isReadOnlyView)
        }
    val dynamicValue = cliDisplayItem.value

    // Re-runs only when the value changes: it rebuilds the line item display items and resets
    // error visibility and the save button. A change in showError alone, with the same value, is
    // picked up by the keyed remember above.
    LaunchedEffect(dynamicValue) {
        // This rebuilds the card list in the view model from the new value. Because the state is
        // collected above, the list recomposes when the view model publishes the result.
        viewModel.createLineItemDisplayItems(cliDisplayItem.value)
        errorOrRequiredVisibility.value = cliDisplayItem.showError && !cliDisplayItem.isReadOnlyView
        // Every new value re-enables saving unless the attribute is read-only. The editor can then
        // switch it off again through EnableSaveButtonEvent.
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
            // Shows the line1 entry of the selected commitment's values_json. The "please select"
            // text is used when no commitment is selected or the line1 entry is missing. If line1
            // holds a JSON null, jsonPrimitive.content returns the text "null" rather than null,
            // so the fallback is not used.
            val selectedItemText = getStructuredDataSelectionText(
                commitmentViewState(stateDelegate).selectedCommitment
            ) ?: text(SharedRes.strings.please_select)

            // Null when the view model has no commitment list yet, because the map is applied
            // through a safe call. Each choice is keyed by commitment id, is marked selected only
            // when its id equals the selected commitment's id, and carries the commitment's
            // values_json as extraData.
            val commitmentItems =
                commitmentViewState(stateDelegate).commitments?.map { commitment ->
                    BottomSheetChoiceListItemData(
                        title = commitment.description,
                        key = commitment.id,
                        isSelected = commitment.id == commitmentViewState(stateDelegate).selectedCommitment?.id,
                        extraData = commitment.values_json
                    )
                }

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
            // Line items are shown only after a commitment is chosen, so the add button cannot be
            // reached while no commitment is selected.
            if (commitmentViewState(stateDelegate).selectedCommitment != null) {
                LineItemList(
                    viewModel = viewModel,
                    scope = scope,
                    attributeUiState = attributeUiState,
                    state = commitmentViewState(stateDelegate),
                    lineItemsToCreateListVisible = isLineItemsToCreateVisible,
                    isCreatingNewValue = isCreatingNewValue,
                    isMoreActionsVisible = isMoreActionsVisible,
                    onCardClick = { lineItemDisplayItem ->
                        onLineItemClick(viewModel, isEditorVisible, isCreatingNewValue, parentAttributes, lineItemDisplayItem)
                    }
                )
            }
        } // column

        // Always composed. Whether the sheet is shown depends on isDetailsVisible, which the
        // field's details callback sets to true.
        CommitmentDetailsBottomsheet(
            state = commitmentViewState(stateDelegate),
            bottomSheetState = detailsSheetState,
            detailsVisible = isDetailsVisible,
            scope = scope
        )

        // Both conditions are needed: setting the flag before the view model has produced editor
        // attributes renders nothing, and attributes without the flag stay hidden.
        if (isEditorVisible.value && editorAttributesOf(attributesState) != null) {
            // Arguments are positional, so their order must match CreateNewItemBottomSheet's
            // parameter list. isCreatingNewValue.value and isReadOnlyView are both Booleans, so
            // swapping them would still compile but would pick the wrong title. The trailing
            // lambda is onSave; the editor attributes it receives are asserted non-null.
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

        // This list sheet is composed only while the flag is set. The sheet itself is told it is
        // always visible, so closing it means clearing this flag.
        if (isLineItemsToCreateVisible.value) {
            LineItemsToCreateList(
                state = commitmentViewState(stateDelegate),
                viewModel = viewModel,
                lineItemsToCreateListBottomSheetState = lineItemsToCreateBottomSheetState,
                attributeUiState = attributeUiState,
                parentAttributes = parentAttributes,
                lineItemsToCreateListVisible = isLineItemsToCreateVisible,
                onAttributeEditorUiEvent = onUiEventCreator,
                editorVisible = isEditorVisible,
                scope = scope
            )
        }

        // The chosen LineItemAction goes to onMoreAction along with the editor flags and
        // editorSheetState, not the more-actions sheet state, so an action can open the editor.
        if (isMoreActionsVisible.value) {
            MoreActionsBottomSheet(
                moreActionsState = moreActionsSheetState,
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

        // Confirming goes to alertConfirmed with both the dialog flag and the picker flag.
        // Dismissing only hides the dialog, so the commitment and its line items stay unchanged.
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

/**
 * One line item row: the title in a weighted box and a 40 dp circular slot for the more-actions
 * button. The click lambdas are remembered with the item as a key, so the card's onClick stays the
 * same object across recompositions until the item or callback changes. When showMoreActions is
 * false the slot is still laid out but empty, so titles line up in editable and read-only lists.
 */
@Composable
private fun LineItemCard(
    lineItemDisplayItem: LineItemDisplayItem,
    showMoreActions: Boolean = true,
    onMoreActionsClick: (LineItemDisplayItem) -> Unit,
    onClick: (LineItemDisplayItem) -> Unit,
) {
    val cardColorElevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    val cardShape = RoundedCornerShape(10.dp)
    val cardColor = CardDefaults.cardColors(containerColor = ModusTheme.colors.surface)
    val cardBorder = BorderStroke(1.dp, borderStrokeNormalColor)
    Card(
        onClick = remember(onClick, lineItemDisplayItem) { { onClick(lineItemDisplayItem) } },
        shape = cardShape,
        colors = cardColor,
        elevation = cardColorElevation,
        border = cardBorder
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .weight(weight = 1f),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier
                        .padding(all = 4.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                    ) {

                        H6Bold(text = lineItemDisplayItem.lineItemTitle)
                    }
                }
            }
            Spacer(modifier = Modifier.width(13.dp))
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(shape = CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (showMoreActions) {
                    ElevatedCard(
                        onClick = remember(lineItemDisplayItem, onMoreActionsClick) { { onMoreActionsClick(lineItemDisplayItem) } },
                        colors = CardDefaults.elevatedCardColors(containerColor = ModusTheme.colors.secondaryButtonEnabledBackgroundColor)
                    ) {
                        Icon(
                            modifier = Modifier
                                .size(24.dp)
                                .align(alignment = Alignment.CenterHorizontally),
                            painter = painterResource(ModusIcons.More),
                            tint = ModusTheme.colors.secondaryButtonIconColor,
                            contentDescription = stringResource(strings.more_actions),
                        )
                    }
                }
            }
        }
    }
}

// Lays out the cost line items section: header with add button, item cards and total.
@Composable
private fun LineItemList(
    viewModel: CommitmentViewModel,
    scope: CoroutineScope,
    attributeUiState: AttributeUiState,
    state: CommitmentViewState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    isMoreActionsVisible: MutableState<Boolean>,
    onCardClick: (LineItemDisplayItem) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(color = ModusTheme.colors.surface, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModusText(
                text = text(SharedRes.strings.commitment_line_item),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )

            // The add button appears when there is no config, or the config leaves
            // isAddButtonVisible unset or true, and only if the attribute is editable. For
            // example: config null and editable shows it; isAddButtonVisible false hides it;
            // editable false hides it whatever the config says.
            if ((attributeUiState.config?.isAddButtonVisible == null || attributeUiState.config?.isAddButtonVisible == true) && attributeUiState.editable) {
                val onAddItem = remember(
                    attributeUiState,
                    scope,
                    lineItemsToCreateListVisible,
                    isCreatingNewValue
                ) {
                    {
                        // Without a newValueTemplate the button is shown but a tap does nothing.
                        // With one, the tap opens the to-create list and marks the next editor
                        // session as a new item.
                        if (attributeUiState.newValueTemplate != null) {
                            scope.launch {
                                lineItemsToCreateListVisible.value = true
                                isCreatingNewValue.value = true
                            }
                        }
                    }
                }
                IconButton(onClick = onAddItem) {
                    Icon(Icons.Filled.Add, contentDescription = "Add Cost Line Item")
                }
            }
        }

        // A null list renders no cards, but the total line below is still shown.
        state.currentLineItemsDisplayItems?.forEach { item ->
            // Edit is allowed based on the attribute's editable flag.
            val isEditable = attributeUiState.editable

            LineItemCard(
                lineItemDisplayItem = item,
                showMoreActions = isEditable,
                onMoreActionsClick = remember(viewModel, isMoreActionsVisible) {
                    { given ->
                        viewModel.setSelectedLineItemDisplayItem(
                            given
                        )
                        isMoreActionsVisible.value = true
                    }
                },
                onClick = remember(onCardClick) {
                    { given ->
                        onCardClick(given)
                    }
                }
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The "Total:" prefix is a literal, not a resource string. The amount comes from
        // state.totalPrice through formatCurrency.
        ModusText(
            text = "Total: ${state.totalPrice.formatCurrency()}",
            color = ModusTheme.colors.onSurface,
            modifier = Modifier.padding(bottom = 5.dp)
        )
    }
}

/**
 * Shown while detailsVisible is true. The close listener passes the sheet state and the flag to
 * CommitmentDetailsBottomsheetOnClose, and the content lambda's argument is forwarded unchanged to
 * the content composable.
 */
@Composable
private fun CommitmentDetailsBottomsheet(state: CommitmentViewState, bottomSheetState: SheetState, detailsVisible: MutableState<Boolean>, scope: CoroutineScope) {
    ResponsiveBottomSheetDialog(
        bottomSheetVisible = detailsVisible.value,
        sheetState = bottomSheetState,
        titleText = text(SharedRes.strings.details),
        onBottomSheetCloseListener = {
            CommitmentDetailsBottomsheetOnClose(scope, bottomSheetState, detailsVisible)
        }
    ) {
        CommitmentDetailsBottomsheetContent(state, it)
    }
}

@Composable
private fun CreateNewItemBottomSheet(
    attributeUiState: AttributeUiState,

    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    viewModel: CommitmentViewModel,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    isCreateNewItem: Boolean,
    isReadOnly: Boolean,
    scope: CoroutineScope,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    // The title depends first on whether the item is new, then on read-only. New gives the add
    // title even when read-only; an existing read-only item gives the plain line item title; an
    // existing editable item gives the edit title.
    val dragHandleTitle = if (isCreateNewItem)
        text(SharedRes.strings.commitment_add_line_item)
    else if(isReadOnly)
        text(SharedRes.strings.commitment_line_item)
    else
        text(SharedRes.strings.commitment_edit_line_item)

    ResponsiveBottomSheetDialog(
        bottomSheetVisible = editorVisible.value,
        sheetState = bottomSheetState,
        titleText = dragHandleTitle,
        onBottomSheetCloseListener = {
            CreateNewItemBottomSheetOnClose(scope, bottomSheetState, editorVisible)
        }
    ) {
        CreateNewItemBottomSheetContent(
            editorAttributes,
            attributeUiState,
            saveButtonState,
            onUiEvent,
            viewModel,
            { values -> onSave(values as Map<String, AttributeUiState>) },
            scope,
            bottomSheetState,
            editorVisible
        )
    }
}

@Composable
private fun LineItemsToCreateList(
    state: CommitmentViewState,
    viewModel: CommitmentViewModel,
    lineItemsToCreateListBottomSheetState: SheetState,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    editorVisible: MutableState<Boolean>,
    scope: CoroutineScope
) {
    val displayName = text(SharedRes.strings.commitment_add_line_item)
    // Each line item type the view model offers to create becomes a single-choice entry: its
    // description is shown and its id is the coded value, with nothing preselected. A null
    // lineItemsToCreate gives an empty list. hasNoneValue is set on the content data.
    val bottomSheetContentData = BottomSheetChoiceListContentData(
        choiceDisplayNames = "",
        displayName = displayName,
        multiple = false,
        items = state.lineItemsToCreate?.map {
            BottomSheetChoiceListItemData(
                displayName = it.description,
                codedValue = it.id,
                isSelected = false
            )
        } ?: emptyList(),
        hasNoneValue = true
    )
    val content = BottomSheetContent.CodedValueChoiceListContent(bottomSheetContentData)

    ResponsiveBottomSheetDialog(
        bottomSheetVisible = true,
        sheetState = lineItemsToCreateListBottomSheetState,
        titleText = bottomSheetContentData.displayName,
        onBottomSheetCloseListener = {
            LineItemsToCreateListOnClose(scope, lineItemsToCreateListBottomSheetState, lineItemsToCreateListVisible)
        }
    ) {
        LineItemsToCreateListContent(
            content,
            scope,
            lineItemsToCreateListBottomSheetState,
            lineItemsToCreateListVisible,
            viewModel,
            onAttributeEditorUiEvent,
            attributeUiState,
            parentAttributes,
            editorVisible
        )
    }
}

/**
 * Composable function to display a bottom sheet with a list of actions.
 *
 * This function constructs the bottom sheet with the provided actions on the list
 * and handles actions when clicked,
 *
 * @param moreActionsState The state of the bottom sheets to
 * manage its expanded/collapsed behavior.
 * @param scope The scope in which the bottom sheet operations will be performed.
 * @param onActionClick A callback function to handle the click action.
 */
@Composable
private fun MoreActionsBottomSheet(
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    onActionClick: (LineItemAction) -> Unit,
) {
    // One SettingsItem per LineItemAction constant, in declaration order. The id is what
    // onMoreActionItemClick later maps back with LineItemAction.from, so ids must stay unique.
    val actions = LineItemAction.values().map { action ->
        SettingsItem(action.id, action.icon, action.title)
    }

    ResponsiveBottomSheetDialog(
        isVisible = isMoreActionsVisible.value,
        sheetState = moreActionsState,
        title = text(SharedRes.strings.more_actions),
        onClose = remember(scope, moreActionsState, isMoreActionsVisible) {
            {
                MoreActionsBottomSheetOnClose(scope, moreActionsState, isMoreActionsVisible)
            }
        }
    ) { visible ->
        MoreActionsBottomSheetContent(
            actions,
            onActionClick,
            scope,
            moreActionsState,
            isMoreActionsVisible
        )
    }
}

/**
 * Public read-only display of a labelled value. A null value is passed on as an empty string, and
 * the trailing callback does nothing.
 */
@Composable
fun ReadOnlyViewComposable(
    label: String,
    value: String?
) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = label,
        value = value ?: "",
        0
    ) {}
}

/**
 * Composable function to display an alert dialog.
 *
 * This function handles the display and actions of an alert dialog. It will display a confirmation message
 * along with confirm and cancel buttons. If the user confirms the action, the onConfirm callback is invoked;
 * otherwise, the onDismiss callback is invoked.
 *
 * @param onConfirm Callback to be invoked when the user confirms the action.
 * @param onDismiss Callback to be invoked when the user dismisses the dialog.
 */
@Composable
private fun ShowAlertDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back press and outside taps are disabled, so the dialog closes only through its own close,
    // confirm and cancel buttons.
    Dialog(
        onDismiss,
        DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        showAlertDialogContent(onConfirm, onDismiss)
    }
}

/**
 * Marks a specified item in the given list of attributes as deleted.
 *
 * This function updates the `_status` attribute of the item to be deleted
 * to "DELETED" and replaces it in the list.
 *
 * @param childAttributeList The list of attribute maps.
 * @param itemToDelete The attribute map representing the item to be marked as deleted.
 * @return A new list of attribute maps with the item marked as deleted.
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    itemToDelete: Map<String, AttributeUiState>
): List<Map<String, AttributeUiState>> {
    // Works on copies, so neither the passed list nor the passed map is changed.
    val mutableChildAttributeList = childAttributeList.toMutableList()
    val mutableSelectedItem = itemToDelete.toMutableMap()

    // Update the parent selected item with the status of "_status" as DELETED
    val selectedItemIndex = mutableChildAttributeList.indexOf(itemToDelete)
    mutableChildAttributeList.removeAt(selectedItemIndex)
    // The entry is removed before the status check. If the map has no "_status" key, or that key
    // maps to null, the early returns give back the list without the entry. Example: [A, B, C]
    // with B lacking "_status" returns [A, C]; with "_status" present it returns [A, B', C], where
    // B' carries status "DELETED" at the same index.
    val statusAttributeKey =
        mutableSelectedItem.keys.firstOrNull { it == "_status" } ?: return mutableChildAttributeList
    mutableSelectedItem[statusAttributeKey] =
        mutableSelectedItem[statusAttributeKey]?.copy(status = "DELETED")
            ?: return mutableChildAttributeList
    mutableChildAttributeList.add(selectedItemIndex, mutableSelectedItem)
    return mutableChildAttributeList
}

/**
 * Processes the given value for saving, either adding it as a new item or updating an existing item.
 *
 * This function handles the creation of new items and updating existing items based on the `isCreateNewItem`
 * flag and the selected item index.
 *
 * @param isCreateNewItem A flag indicating whether to create a new item.
 * @param childAttributeList The list of child attribute maps.
 * @param newValue The new value to be added or updated.
 * @param indexOfSelectedItem The index of the selected item to be updated.
 */
private fun processForSave(
    isCreateNewItem: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: MutableMap<String, AttributeUiState>,
    indexOfSelectedItem: Int
) {
    // Changes the passed list in place. A new item appends whatever
    // newValue.explode().updateChildAttributesForStockItemList() returns, and indexOfSelectedItem
    // is ignored. An existing item replaces the entry at that index, which must be within 0 until
    // size or set throws IndexOutOfBoundsException.
    if (isCreateNewItem) {
        childAttributeList += newValue.explode()
            .updateChildAttributesForStockItemList()
    } else {
        childAttributeList[indexOfSelectedItem] = newValue
    }
}

/**
 * Retrieves the selected structured data item for a given domain value.
 *
 * This function navigates through the nested structure of a DomainValue to extract the value
 * associated with the "line1" key.
 *
 * @param commitment The DomainValue representing the commitment, which may contain nested JSON data.
 * @return A string representing the selected structured data item, or null if the data cannot be found.
 */
private fun getStructuredDataSelectionText(commitment: DomainValue?): String? {
    // A null commitment, a missing values_json or values map, or a missing line1 key all give
    // null. A line1 that is an object or array makes jsonPrimitive throw IllegalArgumentException.
    // A JSON null gives the text "null".
    return commitment?.values_json?.valuesMap?.get("line1")?.jsonPrimitive?.content
}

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
        // A missing entry becomes "0.00" for numeric fields, so a currency row always shows an
        // amount, and becomes an empty string otherwise.
        val rawValue = valuesMap?.get(columnName)?.jsonPrimitive?.content
            ?: if (formatNumber) "0.00" else ""
        // Only text that parses as a Double is formatted. Example: "1250.5" is passed through
        // formatCurrency, while "n/a" is shown as it is. With formatNumber false no parsing is
        // tried.
        val displayValue = if (formatNumber) {
            rawValue.toDoubleOrNull()?.formatCurrency() ?: rawValue
        } else rawValue

        TextInputCommonComposable.TextInputReadOnlyViewComposable(
            label,
            displayValue,
            0,
            false
        ) {}
    }
}

/**
 * Thin accessors over the picker flag, so the callers below read and write it in one place.
 */
private fun isCommitmentDropDownVisible(commitmentDropDownVisible: MutableState<Boolean>): Boolean {
    return commitmentDropDownVisible.value
}

private fun setCommitmentDropDownVisible(commitmentDropDownVisible: MutableState<Boolean>, visible: Boolean) {
    commitmentDropDownVisible.value = visible
}

/**
 * EnableSaveButtonEvent is handled here and not forwarded; every other event goes to onUiEvent
 * unchanged. Saving stays disabled on read-only attributes whatever the event asks. Example:
 * enable = true with isReadOnly = true sets false; enable = true with isReadOnly = false sets
 * true.
 */
private fun onEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    when (event) {
        is AttributeEditorUiEvent.EnableSaveButtonEvent -> {
            saveButtonState.value = event.enable && !attributeUiState.isReadOnly
        }

        else -> onUiEvent(event)
    }
}

/**
 * Reading .value inside a composable subscribes that composable; when called from a callback it
 * only takes the current snapshot.
 */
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
    // A null list counts as zero items, so the picker opens directly. Any existing item routes
    // through the confirmation dialog first, because changing the commitment reports an empty line
    // item list.
    val hasCurrentItems = (readCommitmentState(state).currentLineItemsDisplayItems?.size ?: 0) > 0
    if (hasCurrentItems) {
        isAlertDialogVisible.value = true
    } else {
        setCommitmentDropDownVisible(commitmentDropDownVisible, true)
    }
}

/**
 * The flag is cleared only when the sheet really ended hidden. If hide() was cancelled and the
 * sheet is still visible, the flag stays true, so state and sheet agree. The throwable is not
 * used.
 */
private fun onCommitmentSheetClosed(
    commitmentFieldBottomSheetState: SheetState,
    commitmentDropDownVisible: MutableState<Boolean>,
    throwable: Throwable?
) {
    if (!commitmentFieldBottomSheetState.isVisible) {
        setCommitmentDropDownVisible(commitmentDropDownVisible, false)
    }
}

/**
 * Same check as onCommitmentSheetClosed; onCommitmentSelected uses this one after hiding the
 * picker.
 */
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
    // commitmentId must be a non-null String: a null or other type throws at the cast, before any
    // state changes.
    viewModel.raiseEvent(CommitmentViewEvent.SelectCommitment(commitmentId as String))
    // The hide runs asynchronously, so onValueChanged below is reported before the sheet finishes
    // closing.
    scope.launch { commitmentFieldBottomSheetState.hide() }.invokeOnCompletion {
        onCommitmentSheetHidden(commitmentFieldBottomSheetState, commitmentDropDownVisible, it)
    }
    // The id is read from the view model state at call time, not from commitmentId, and falls back
    // to an empty string when no commitment is selected. The line item list is always reported
    // empty, so picking a commitment drops the existing items from the value.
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

/**
 * The order matters: the item is selected in the view model first, then the editor is flagged
 * visible in edit mode, then its attributes are loaded. The editor block renders only once the
 * view model exposes editor attributes, so it appears after loading.
 */
private fun onLineItemEdit(
    viewModel: CommitmentViewModel,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    parentAttributes: Map<String, Any?>,
    item: LineItemDisplayItem
) {
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(item))
    editorVisible.value = true
    isCreatingNewValue.value = false
    viewModel.loadAttributes(parentAttributes, item.attributesMap, false)
}

/**
 * Same hidden-only rule as the other sheets, for the editor's visibility flag.
 */
private fun onEditorSheetHidden(
    editorBottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    throwable: Throwable?
) {
    if (!editorBottomSheetState.isVisible) {
        editorVisible.value = false
    }
}

// Card body: title, description, and a row with the total price and an optional more-actions button.
@Composable
private fun ColumnScope.lineItemCardContent(
    lineItemDisplayItem: LineItemDisplayItem,
    showMoreActions: Boolean,
    onMoreActionsClick: (LineItemDisplayItem) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        ModusText(
            modifier = Modifier.fillMaxWidth(),
            text = lineItemDisplayItem.title,
            color = ModusTheme.colors.onSurface,
        )
        ModusText(
            modifier = Modifier.fillMaxWidth(),
            text = lineItemDisplayItem.description,
            color = ModusTheme.colors.onSurface,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 5.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            ModusText(
                text = lineItemDisplayItem.totalPrice.formatCurrency(),
                color = ModusTheme.colors.onSurface,
            )
            if (showMoreActions) {
                RoundedImageButton(
                    contentDescription = stringResource(SharedRes.strings.more_actions),
                    imageRes = painterResource(SharedRes.images.ic_more_vertical),
                    imageSize = 32.dp,
                    onClicked = remember(onMoreActionsClick, lineItemDisplayItem) {
                        {
                            onMoreActionsClick(lineItemDisplayItem)
                        }
                    },
                )
            }
        }
    }
}

// Selects the line item for editing and opens the more-actions sheet.
private fun selectLineItemForEdit(
    viewModel: CommitmentViewModel,
    isMoreActionsVisible: MutableState<Boolean>,
    item: LineItemDisplayItem,
) {
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(item))
    isMoreActionsVisible.value = true
}

/**
 * Forwards the click unchanged.
 */
private fun handleCardClick(
    onCardClick: (LineItemDisplayItem) -> Unit,
    item: LineItemDisplayItem,
) {
    onCardClick(item)
}

/**
 * Hosts the coded value list in a box filling the width and 95 percent of the available height.
 * The visible argument is not read.
 */
@Composable
private fun commitmentFieldCodedValueChoiceContent(
    content: BottomSheetContent.CodedValueChoiceListContent,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    visible: Boolean,
) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.95f),
        contentAlignment = Alignment.TopStart,
    ) {
        CodedValueChoiceListView(
            content = content,
            onCloseDropDown = onCloseDropDown,
            onValueSelected = onValueSelected,
        )
    }
}

// Recomposes the commitment field with the same arguments.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun commitmentFieldRecompose(
    focusRequester: FocusRequester,
    commitmentFieldBottomSheetState: SheetState,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    onDetailsClick: () -> Unit,
    label: String,
    dropdownItems: List<Any?>,
    dropdownVisible: Boolean,
    detailsVisible: Boolean,
    errorText: String,
    errorState: Boolean,
    isReadOnly: Boolean,
    isMandatory: Boolean,
) {
    // Forwards each argument under the same name to CommitmentField.
    CommitmentField(
        focusRequester = focusRequester,
        commitmentFieldBottomSheetState = commitmentFieldBottomSheetState,
        onClick = onClick,
        onCloseDropDown = onCloseDropDown,
        onValueSelected = onValueSelected,
        onDetailsClick = onDetailsClick,
        label = label,
        dropdownItems = dropdownItems,
        dropdownVisible = dropdownVisible,
        detailsVisible = detailsVisible,
        errorText = errorText,
        errorState = errorState,
        isReadOnly = isReadOnly,
        isMandatory = isMandatory,
    )
}

// Hides the sheet, then clears the visibility flag once it is no longer visible.
@OptIn(ExperimentalMaterial3Api::class)
private fun commitmentDetailsBottomsheetOnClose(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>,
) {
    // invokeOnCompletion runs on normal completion and on cancellation alike. The flag is
    // therefore decided by the sheet's actual isVisible, not by whether hide() finished without
    // error.
    scope.launch {
        bottomSheetState.hide()
    }.invokeOnCompletion {
        if (!bottomSheetState.isVisible) {
            detailsVisible.value = false
        }
    }
}

/**
 * Each of the following five row helpers renders one values_json field of the selected commitment
 * and renders nothing when no commitment or values_json exists. The LazyItemScope is only used as
 * the receiver for with.
 */
@Composable
private fun commitmentDetailsCommitmentItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment),
            "line1",
        )
    }
}

@Composable
private fun commitmentDetailsCommitmentTypeItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_type),
            "type",
        )
    }
}

@Composable
private fun commitmentDetailsCompanyItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_company),
            "company",
        )
    }
}

@Composable
private fun commitmentDetailsAmountRetainedItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        // The only one of the five rows here rendered as currency, so a missing amountRetained
        // shows the formatted form of "0.00".
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_amount_retained),
            "amountRetained",
            true,
        )
    }
}

@Composable
private fun commitmentDetailsCreatedItem(
    state: CommitmentViewState,
    item: LazyItemScope,
) {
    with(item) {
        state.selectedCommitment?.values_json?.RenderReadOnlyField(
            text(SharedRes.strings.commitment_created),
            "created",
        )
    }
}

// This file shows part of the TypeViewCostLineItemsList top-level declarations.
// This part covers the content of the commitment details bottom sheet, its read-only
// field list, and the helpers that close and update the create-new-item bottom sheet.
// Used here, declared in other parts:
// @Composable private fun ValuesJson.RenderReadOnlyField(label: String, columnName: String, formatNumber: Boolean = false)
// @Composable private fun commitmentDetailsItem91(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem92(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem93(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem94(state: CommitmentViewState, item: LazyItemScope)
// @Composable private fun commitmentDetailsItem95(state: CommitmentViewState, item: LazyItemScope)
// ── Commitment details bottom sheet content ─────────────────────────────────────────

@Composable
private fun commitmentDetailsContent(state: CommitmentViewState, it: Boolean) {
    LazyColumn(
        modifier =
            Modifier
                .fillMaxHeight()
                .background(ModusTheme.colors.surface)
                .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        // The five numbered helpers are called in order with this item scope as their second
        // argument.
        item { commitmentDetailsItem91(state, this) }

        item { commitmentDetailsItem92(state, this) }

        item { commitmentDetailsItem93(state, this) }

        item { commitmentDetailsItem94(state, this) }

        item { commitmentDetailsItem95(state, this) }

            // The last four rows render inline. Only currentValue is formatted as currency;
            // unitCostOptions, status and companyNumber are shown as raw text or empty when
            // missing.
            item {
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(
                        text(SharedRes.strings.commitment_unit_cost_options),
                        "unitCostOptions",
                        formatNumber = false,
                    )
                }
            }
            item {
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(text(SharedRes.strings.commitment_status), "status", formatNumber = false)
                }
            }
            item {
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(text(SharedRes.strings.commitment_current_value), "currentValue", formatNumber = true)
                }
            }
            item {
                state.selectedCommitment?.values_json?.let { valuesJson ->
                    valuesJson.RenderReadOnlyField(text(SharedRes.strings.commitment_company_number), "companyNumber", formatNumber = false)
                }
            }
    }
}

// ── Create new item bottom sheet helpers ────────────────────────────────────────────

private fun createNewItemBottomSheetOnClose(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
) {
    scope.launch {
        bottomSheetState.hide()
    }.invokeOnCompletion {
        if (!bottomSheetState.isVisible) {
            editorVisible.value = false
        }
    }
}

private fun createNewItemBottomSheetOnValueChanged(
    viewModel: CommitmentViewModel,
    it: AttributeEditorUiEvent.ValueChangedEvent,
) {
    // Sends each edited field to the view model by column name, so the editor state lives in the
    // view model and not in this composable.
    viewModel.updateField(it.columnName, it.value)
}

private fun createNewItemBottomSheetOnCompletion(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    it: Throwable?,
) {
    // Decided by isVisible, so a cancelled hide that left the sheet showing keeps the flag set.
    // The throwable is not used.
    if (!bottomSheetState.isVisible) {
        editorVisible.value = false
    }
}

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
    // Null attributes render an empty sheet; the caller already composes the sheet only when
    // attributes exist.
    if (editorAttributes == null) return

    val onValueChanged = remember(viewModel) {
        { event: AttributeEditorUiEvent.ValueChangedEvent ->
            onAttributeValueChanged(viewModel, event)
        }
    }
    // The values are read from the view model when Save is tapped, not when this composable runs,
    // so the most recent field edits are included.
    val onSaveClick: () -> Unit = remember(onSave, viewModel) {
        {
            onSave(viewModel.getEditorAttributesValue())
        }
    }
    // Close hides the editor sheet and passes the completion cause to onEditorDismissed, so the
    // editor flag follows the actual sheet visibility.
    val onDismiss: () -> Unit = remember(scope, bottomSheetState, editorVisible) {
        {
            scope.launch {
                bottomSheetState.hide()
            }.invokeOnCompletion {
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

/**
 * Hides the list sheet, then lets onLineItemsToCreateListClosed clear its flag, which removes the
 * list from composition.
 */
private fun closeLineItemsToCreateList(
    scope: CoroutineScope,
    sheetState: SheetState,
    visible: MutableState<Boolean>,
) {
    scope.launch {
        sheetState.hide()
    }.invokeOnCompletion {
        onLineItemsToCreateListClosed(sheetState, visible, it)
    }
}

private fun onLineItemsToCreateListClosed(
    sheetState: SheetState,
    visible: MutableState<Boolean>,
    throwable: Throwable?,
) {
    // Cleared only when the sheet ended hidden, so a cancelled hide leaves the list composed.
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
    // selectedDomainCode must be a non-null String id from the choice list; otherwise the cast
    // throws before the list closes.
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToCreate(selectedDomainCode as String))
    closeLineItemsToCreateList(
        scope = scope,
        sheetState = lineItemsToCreateListBottomSheetState,
        visible = lineItemsToCreateListVisible,
    )
    // The list close and the editor preparation both run in the same scope, so they proceed
    // concurrently. The event to the parent is sent before the editor is prepared.
    onAttributeEditorUiEvent(AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem)

    // Open the editor for this to-be-created row.
    scope.launch {
        // The flag is set only after prepareEditorAttributes returns, so the editor opens with its
        // attributes in place. If the scope is cancelled first, the editor never opens.
        viewModel.prepareEditorAttributes(attributeUiState, parentAttributes)
        editorVisible.value = true
    }
}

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
        // Both callbacks are remembered on everything they capture, so they keep their identity
        // only while all keys are unchanged; a new key value rebuilds them.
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

private fun closeMoreActionsIfHidden(
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    if (!moreActionsState.isVisible) {
        isMoreActionsVisible.value = false
    }
}

// Hides the sheet, then clears the visibility flag once the sheet is no longer shown.
private fun moreActionsOnClose(
    scope: kotlinx.coroutines.CoroutineScope,
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    scope.launch { moreActionsState.hide() }.invokeOnCompletion {
        closeMoreActionsIfHidden(moreActionsState, isMoreActionsVisible)
    }
}

private fun onMoreActionItemClick(
    onActionClick: (LineItemAction) -> Unit,
    item: SettingsItem,
    scope: kotlinx.coroutines.CoroutineScope,
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    // The action runs before the sheet starts hiding, so a handler that opens another sheet does
    // so while this one is still closing.
    onActionClick(LineItemAction.from(item.id))
    moreActionsOnClose(scope, moreActionsState, isMoreActionsVisible)
}

@Composable
private fun MoreActionsBottomSheetContent(
    actions: List<SettingsItem>,
    onActionClick: (LineItemAction) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    moreActionsState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // One row per action. The Int the row passes to onClick is ignored; the item comes from
        // the captured SettingsItem.
        actions.forEach { item ->
            val onClick = remember(onActionClick, item, scope, moreActionsState, isMoreActionsVisible) {
                { _: Int ->
                    onMoreActionItemClick(onActionClick, item, scope, moreActionsState, isMoreActionsVisible)
                }
            }
            SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                data = item,
                onClick = onClick,
                text = item.title
            )
        }
    }
}

// Content of the change-commitment confirmation dialog: a title row with a
// close button, a message, and the confirm and cancel buttons inside a styled column.
@Composable
private fun showAlertDialogContent(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Box {
        // Main Dialog Box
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
                    style = ModusTheme.typography.h3,
                    color = ModusTheme.colors.onSurface
                )
                // The close icon calls the same onDismiss as the cancel button, so both leave the
                // commitment unchanged.
                IconButton(onClick = onDismiss, modifier = Modifier) {
                    androidx.compose.material3.Icon(
                        imageVector = androidx.compose.material.icons.Icons.Default.Cancel,
                        contentDescription = null
                    )
                }

            }

            ModusText(
                text = text(SharedRes.strings.commitment_change_commitment_message),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
                modifier = Modifier.padding(5.dp)
            )

            // Confirm Button
            ModusButton(
                onClick = onConfirm,
                text = text(SharedRes.strings.commitment_change_commitment),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                style = ButtonStyle.ERROR_SOLID
            )

            // Cancel Button
            ModusButton(
                onClick = onDismiss,
                text = text(SharedRes.strings.cancel),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(5.dp),
                style = ButtonStyle.OUTLINE_SECONDARY
            )
        }
    }

}
