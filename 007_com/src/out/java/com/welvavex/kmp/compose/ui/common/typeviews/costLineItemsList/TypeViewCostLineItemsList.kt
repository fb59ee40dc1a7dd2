/*
 * Renders a form field for picking a commitment and managing its cost line items, backed by a
 * Koin-provided CommitmentViewModel whose state is read as Compose state. The entry composable
 * holds one saveable visibility flag for each sheet and dialog and passes those flags down to
 * helper composables, which flip them. The attribute's display item goes into the view model
 * through init and createLineItemDisplayItems, and edits go back out through onValueChanged and
 * onUiEvent. The editor, add-list and more-actions sheets share one SheetState, so each hide or
 * show on it is paired with the matching flag. The details sheet has its own state. Plain helper
 * functions handle tap selection, validation before saving, more-actions choices and the alert
 * dialog.
 */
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.formatCurrency
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.BottomSheet
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.runtime.State
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.Surface
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.lazy.LazyColumn
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyListScope
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem

/**
 * Entry composable. It decides from the view model's state and its own flags which of these are
 * composed: the commitment field, the line item list, the details sheet, the editor, the add-list,
 * the more-actions sheet and the alert dialog.
 */
@Composable
fun TypeViewCostLineItemsList(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The view model is keyed by the attribute's column name, so each cost line items attribute on
    // a screen gets its own instance. Two attributes with the same column name would share one
    // instance.
    val viewModel = koinViewModel(CommitmentViewModel::class, key = attributeUiState.columnName)
    val focusRequester = remember { FocusRequester() }
    // Starts enabled. The wrapped event handler sets it false on dismiss. A save event or a change
    // of value sets it to the inverse of isReadOnly.
    val saveButtonState = remember { mutableStateOf(true) }
    // rememberSaveable keeps this flag and the ones below across saved-state restoration, so an
    // open sheet is composed again afterwards.
    val editorVisible = rememberSaveable { mutableStateOf(false) } // To handle the visibility of the bottom sheet
    val isMoreActionsVisible = rememberSaveable { mutableStateOf(false) } // To handle the visibility of more actions menu
    // Set false when a card is tapped, true when the add button is pressed, and to whatever
    // onMoreAction reports before the editor opens.
    val isCreatingNewValue = rememberSaveable { mutableStateOf(true) } // To handle whether it is updating the value for the existing cost or creating a new value
    // Toggled by taps on the field while no commitment is selected. It is set true after the
    // replace-commitment alert is confirmed, and false when a choice is made or the drop-down
    // closes.
    var commitmentDropDownVisible by rememberSaveable { mutableStateOf(false) }
    // Flipped by the add button in LineItemList. LineItemsToCreateList clears it after a pick or a
    // dismiss.
    val lineItemsToCreateListVisible = rememberSaveable { mutableStateOf(false) }
    // Raised only when the field is tapped while a commitment is already selected.
    val isAlertDialogVisible = rememberSaveable { mutableStateOf(false) }

    // Wraps onUiEvent so the save button state is updated before the event is forwarded. It is
    // re-created when attributeUiState changes, so isReadOnly is read from the current state.
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit = remember(attributeUiState, onUiEvent) {
        {
            // A dismiss disables saving. A save re-enables it unless the attribute is read-only.
            // Other events leave the flag alone.
            when (it) {
                is AttributeEditorUiEvent.DismissAttributeEditor -> saveButtonState.value = false
                is AttributeEditorUiEvent.SaveAttribute -> saveButtonState.value = !attributeUiState.isReadOnly()
                else -> {}
            }
            // Every event is forwarded, including the two handled above.
            onUiEvent(it)
        }
    }
    // Parent attributes from the composition local. They are handed to the view model when a line
    // item is selected, saved, created or acted on.
    val parentAttributes = parentAttributes.current
    // The editor sheet is composed only while this is non-null and editorVisible is true.
    val editorAttributes by viewModel.editorAttributes.collectAsState()

    val state by viewModel.state.collectAsState()
    // confirmValueChange refuses any requested change to SheetValue.Hidden. This one state object
    // is shared by the editor, add-list and more-actions sheets and is read by LineItemList.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true, confirmValueChange = { it != SheetValue.Hidden })
    // A separate state, so the details sheet opens and closes independently of the shared sheet.
    val detailsBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val detailsVisible = rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time this composable enters composition. Later changes
    // to attributeUiState do not call init again.
    LaunchedEffect(Unit) {
        viewModel.init(attributeUiState)
    }

    // Rebuilt on every recomposition from the current attributeUiState.
    val displayItem = attributeUiState.createCostLineItemsListDisplayItem()
    // Keyed on the error and read-only flags, so it is recomputed when either changes; the effect
    // below also updates it when the value changes.
    var errorState = remember(displayItem.showError, displayItem.isReadOnlyView) { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }

    // Runs again whenever the stored value changes. For example, after a save replaces two items
    // with three, the new value is handed to createLineItemDisplayItems, and the error and
    // save-button flags are reset from the new display item.
    LaunchedEffect(key1 = displayItem.value) {
        viewModel.createLineItemDisplayItems(displayItem.value)
        errorState.value = displayItem.showError && !displayItem.isReadOnlyView
        saveButtonState.value = !attributeUiState.isReadOnly()
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The commitment field and, once a commitment is chosen, the line item list are stacked
        // here. The sheets and dialog below sit outside this column in the Box.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Scope used only to show the details sheet from a click handler.
            val detailsScope = rememberCoroutineScope()
            // Null when the view model has no commitments. The field then receives no items, and
            // its tap never calls onClick.
            val commitmentList = state.commitments?.map {
                // Exactly the commitment whose id equals the selected one is marked as selected.
                // Its values_json is carried as info text.
                BottomSheetChoiceListItemData(
                    choiceText = it.description,
                    key = it.id,
                    isSelected = it.id == state.selectedCommitment?.id,
                    infoText = it.values_json
                )
            }
            // Selecting a choice closes the drop-down first, then passes the choice, the display
            // item and onValueChanged to the view model.
            CommitmentField(
                focusRequester = focusRequester,
                onValueSelected = { choice ->
                    commitmentDropDownVisible = false
                    viewModel.commitmentSelected(choice, displayItem, onValueChanged)
                },
                onClick = {
                    // An already selected commitment is only replaced after confirming the alert dialog
                    if (state.selectedCommitment != null) {
                        // With a commitment already chosen, the alert dialog asks first.
                        // Confirming it opens the drop-down (see the dialog block below).
                        isAlertDialogVisible.value = true
                    } else {
                        // With no selection, each tap toggles the drop-down.
                        commitmentDropDownVisible = !commitmentDropDownVisible
                    }
                },
                label = getStructuredDataSelectionText(state.selectedCommitment)
                    ?: text(SharedRes.strings.please_select),
                onCloseDropDown = { commitmentDropDownVisible = false },
                dropdownItems = commitmentList,
                detailsVisible = state.selectedCommitment != null,
                errorState = errorState.value,
                errorText = displayItem.errorText ?: "",
                onDetailsClick = {
                    detailsVisible.value = true
                    detailsScope.launch { detailsBottomSheetState.show() }
                },
                dropdownVisible = commitmentDropDownVisible,
                isReadOnly = displayItem.isReadOnlyView,
                isMandatory = displayItem.mandatory,
            )

            // Line items belong to a commitment, so the list is hidden until one is selected.
            if (state.selectedCommitment != null) {
                // The trailing lambda runs when a card is tapped. The view model is told about the
                // selection before the flags change.
                LineItemList(
                    viewModel = viewModel,
                    displayItem = displayItem,
                    attributeUiState = attributeUiState,
                    state = state,
                    lineItemsToCreateListVisible = lineItemsToCreateListVisible,
                    isCreatingNewValue = isCreatingNewValue,
                    isMoreActionsVisible = isMoreActionsVisible,
                    bottomSheetState = bottomSheetState
                ) { lineItem: LineItemDisplayItem ->
                    viewModel.onLineItemSelected(lineItem, parentAttributes)
                    // Marks the editor as editing an existing item, not creating one.
                    isCreatingNewValue.value = false
                    // The editor only appears once editorAttributes is also non-null.
                    editorVisible.value = true
                }
            }
        }
        // Always composed. It draws a sheet only while detailsVisible is true.
        CommitmentDetailsBottomsheet(
            state = state,
            bottomSheetState = detailsBottomSheetState,
            detailsVisible = detailsVisible
        )
        // Both the flag and loaded editor attributes are needed before the editor sheet is
        // composed.
        if (editorVisible.value && editorAttributes != null) {
            // Captured at composition, so onSave works on the value that was current when the
            // sheet was composed.
            val dynamicCommitmentValue = displayItem.value
            // Scope tied to this editor block, used to hide the sheet after a save.
            val editorScope = rememberCoroutineScope()
            // The onSave lambda hands the edited attributes, parent attributes, create/edit mode,
            // captured value and current state to viewModel.saveLineItem, then hides the shared
            // sheet.
            CreateNewItemBottomSheet(
                attributeUiState = attributeUiState,
                editorAttributes = editorAttributes,
                saveButtonState = saveButtonState,
                onUiEvent = onAttributeEditorUiEvent,
                viewModel = viewModel,
                bottomSheetState = bottomSheetState,
                editorVisible = editorVisible,
                isCreateNewItem = isCreatingNewValue.value,
                isReadOnly = displayItem.isReadOnlyView,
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
                        // Runs after the hide job completes, or is cancelled, so the sheet is
                        // removed from composition only after it has been hidden.
                        editorVisible.value = false
                    }
                }
            )
        }
        // The list of line item kinds that can be added. It is opened by the add button in
        // LineItemList.
        if (lineItemsToCreateListVisible.value) {
            LineItemsToCreateList(
                state = state,
                viewModel = viewModel,
                attributeUiState = attributeUiState,
                parentAttributes = parentAttributes,
                lineItemsToCreateListVisible = lineItemsToCreateListVisible,
                onAttributeEditorUiEvent = onAttributeEditorUiEvent,
                bottomSheetState = bottomSheetState,
                editorVisible = editorVisible
            )
        }
        // Opened from a card's more-actions handler, and only when the shared sheet was not
        // already visible.
        if (isMoreActionsVisible.value) {
            // This scope lives only while the more-actions block is composed.
            val moreActionsScope = rememberCoroutineScope()
            // The sheet reports the chosen LineItemAction through onActionClick.
            MoreActionsBottomSheet(
                bottomSheetState = bottomSheetState,
                isMoreActionsVisible = isMoreActionsVisible,
                onActionClick = { action: LineItemAction ->
                    moreActionsScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                        // The action is handled only after the hide finishes, so the sheet's flag
                        // is cleared first.
                        isMoreActionsVisible.value = false
                        // The view model runs the action. If it calls back, the callback sets
                        // create or edit mode and opens the editor.
                        viewModel.onMoreAction(action, state, displayItem, parentAttributes, onAttributeEditorUiEvent) { creatingNewValue ->
                            isCreatingNewValue.value = creatingNewValue
                            editorVisible.value = true
                        }
                    }
                }
            )
        }
        // Confirming sets the drop-down visible, so the user can pick a replacement commitment.
        // Dismissing only closes the dialog.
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

// A bordered card that shows one cost line item and calls onClick with it when tapped.
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun LineItemCard(
    lineItemDisplayItem: LineItemDisplayItem,
    showMoreActions: Boolean = true,
    onMoreActionsClick: (LineItemDisplayItem) -> Unit,
    onClick: (LineItemDisplayItem) -> Unit,
) {
    // The same radius is used for the card shape.
    val cornerRadius = 10.dp
    // The click handler is remembered per callback and item, so the lambda is re-created only when
    // either changes.
    Card(
        shape = RoundedCornerShape(cornerRadius),
        border = BorderStroke(1.dp, borderStrokeNormalColor),
        elevation = 3.dp,
        onClick = remember(onClick, lineItemDisplayItem) { { onClick.invoke(lineItemDisplayItem) } },
    ) {
        // The top border takes the item's status colour. It is transparent when the item has no
        // status.
        Box(
            modifier = Modifier
                .topBorderHighlight(color = lineItemDisplayItem.status?.color ?: Color.Transparent)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
        }
    }
}

// Draws the line item list for the commitment view: a header row with an add
// button, the item cards, and the running total.
@Composable
private fun LineItemList(
    viewModel: CommitmentViewModel,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    attributeUiState: AttributeUiState,
    state: CommitmentViewState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    isMoreActionsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState,
    onCardClick: (LineItemDisplayItem) -> Unit
) {
    // Used to change sheet-related flags from click handlers.
    val scope = rememberCoroutineScope()

    // The header row, one card per line item and the total are stacked on a rounded surface.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 5.dp)
    ) {
        // The title sits at the start and the add button at the end.
        Row(horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()) {

            ModusText(
                text = SharedRes.strings.commitment_line_item.text(),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface
            )

            // The add button shows unless the config hides it explicitly
            if (attributeUiState.config?.isAddButtonVisible ?: true && attributeUiState.editable) {
                // The press does nothing when the attribute has no newValueTemplate.
                IconButton(onClick = {
                    attributeUiState.newValueTemplate?.let {
                        // The flags are changed inside a coroutine on this composable's scope.
                        scope.launch {
                            // The list flag flips on each press, so a second press closes the list.
                            lineItemsToCreateListVisible.value = !lineItemsToCreateListVisible.value
                            // Anything opened from this list counts as a new item.
                            isCreatingNewValue.value = true
                        }
                    }
                },
                    content = { Icon(
                        imageVector = Icons.Filled.AddCircleOutline,
                        contentDescription = "Add",
                        tint = ModusTheme.colors.onSurface
                    ) }
                )
            }
        }

        // With no display items, only the header and the total are drawn.
        state.currentLineItemsDisplayItems?.forEach { lineItemsDisplayItem ->

            LineItemCard(
                lineItemDisplayItem = lineItemsDisplayItem,
                showMoreActions = attributeUiState.editable,
                onMoreActionsClick = {
                    scope.launch {
                        // The view model marks this card's item as the one to edit, before the
                        // menu decides anything.
                        viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(it))
                        // The flag becomes the inverse of the shared sheet's visibility. If the
                        // sheet is hidden, the menu opens. If another sheet is showing, the flag
                        // is set false.
                        isMoreActionsVisible.value = bottomSheetState.isVisible.not()
                    }
                },
                onClick = {
                    onCardClick.invoke(it)
                }
            )
            // An 8 dp gap after every card, including the last.
            Spacer(modifier = Modifier.height(8.dp))
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Shows the literal "Total: " followed by state.totalPrice passed through formatCurrency.
        ModusText(
            text = "Total: ${formatCurrency(state.totalPrice)}",
            modifier = Modifier.padding(bottom = 5.dp),
            color = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Public variant. It drives CommitmentField from a plain label, items and menu data instead of
 * CommitmentViewModel, and shows its own generic bottom sheet.
 */
@Composable
fun CostLineItemsListTypeView(
    label: String?,
    errorText: String?,
    focusRequester: FocusRequester,
    isReadOnly: Boolean,
    isMandatory: Boolean,
    displayType: DisplayType,
    displayTypeMap: Map<DisplayType, String?>? = null,
    onValueSelected: ((String?, Any?) -> Unit)?,
    fieldUiData: FieldUiData?,
    dropdownItems: List<BottomSheetChoiceListItemData>?,
    menuItems: List<MenuData>?,
    dropDownHintText: String? = null,
    contextDependentHintData : ResourceHintData?,
    errorState: Boolean,
    groupObjects: ObservableMap<String?, Any>?
) {
    // Holds the errorState passed in on first composition, kept across restoration. It is
    // overwritten when dropdownItems changes and cleared on a selection.
    val isFormErrorState = rememberSaveable { mutableStateOf(errorState) }
    // The drop-down error is set when there are no items, the strategy is ENFORCE and the field is
    // mandatory. For example, an empty list with ENFORCE on a mandatory field starts in error.
    var isDDErrorState by remember {
        mutableStateOf(
            dropdownItems.isNullOrEmpty() &&
                    contextDependentHintData?.dynamicLinkedQueriesStrategy == DynamicLinkedQueriesStrategy.ENFORCE
                    && isMandatory
        )
    }
    // The checks run in this order: the stored drop-down error, the same condition recomputed from
    // current arguments, the stored form error, and finally the errorState argument.
    val uiState = remember(dropdownItems, errorState, isDDErrorState, isFormErrorState) {
        derivedStateOf {
            when {
                isDDErrorState -> true
                dropdownItems.isNullOrEmpty() &&
                        contextDependentHintData?.dynamicLinkedQueriesStrategy == DynamicLinkedQueriesStrategy.ENFORCE
                        && isMandatory ->  true
                isFormErrorState.value -> true
                else -> errorState
            }
        }
    }
    // Re-syncs both flags from the current arguments each time the item list changes, so a new
    // non-empty list clears a drop-down error.
    LaunchedEffect(dropdownItems) {
        isFormErrorState.value = errorState
        isDDErrorState = dropdownItems.isNullOrEmpty() &&
                contextDependentHintData?.dynamicLinkedQueriesStrategy == DynamicLinkedQueriesStrategy.ENFORCE
                && isMandatory
    }
    val dropdownVisible = rememberSaveable { mutableStateOf(false) }
    // Details start visible when groupObjects has entries. Being saveable, the value is not
    // re-read from groupObjects afterwards.
    val detailsVisible =
        rememberSaveable { mutableStateOf(groupObjects?.isNotEmpty() ?: false) }

    // For initial content update on modal
    val text = text(SharedRes.strings.commitment)
    // Re-captured only when dropdownItems changes.
    val bottomSheetList = remember(dropdownItems) { dropdownItems }
    // With a list, the given hint is used, or else the count and the label. For example, 3 items
    // with label "Cost" give "3 Cost". With no list, the hint is the given hint or "".
    val dropDownHint : String? = bottomSheetList?.let { list ->
        dropDownHintText ?: (list.size.toString() + " " + label)
    } ?: run {
        dropDownHintText ?: ""
    }
    // End for initial content update on modal
    val errorText = if (errorText.isNullOrEmpty()) {
        errorText
    } else {
        stringArgsResourceResolver(errorText, text)
    }

    /** Generic Bottom Sheet **/
    if (dropdownVisible.value) {
        // The menu items are converted, with the empty-list message supplied as text.
        val item = convertToBSMenuItems(
            menuItems,
            text(SharedRes.strings.commitments_dropdownlist_emptyList)
        )
        // No sheet is shown when the conversion yields nothing.
        if(item.isNotEmpty()) {
            // The callback clears both error flags, then reports the value under bsDefaultId.
            GenericBottomSheet(
                bottomSheetItems = item,
                showBottomSheet = dropdownVisible,
                callbackValueSelected = { item ->
                    isFormErrorState.value = false
                    isDDErrorState = false
                    onValueSelected?.invoke(bsDefaultId, item.value)
                },

                )
        }
    }

    // The field opens and closes this variant's dropdownVisible flag. A value picked from
    // CommitmentField's own sheet is also reported under bsDefaultId.
    CommitmentField(
        // For Context Data
        focusRequester = focusRequester,
        onClick = { dropdownVisible.value = true },
        onCloseDropDown = { dropdownVisible.value = false },
        onValueSelected = { value ->
            onValueSelected?.invoke(bsDefaultId, value)
        },
        onDetailsClick = {
            detailsVisible.value.let { visible ->
                if (visible) {
                    // fieldUiData's details handler is called only while detailsVisible is true.
                    fieldUiData?.onDetailsClick?.invoke()
                }
            }
        },

        // For initial content update on modal
        label = label.takeIf {
            // The label shows only when it is non-empty and the field is editable. Otherwise
            // DEFAULT_BOTTOM_SHEET_TEXT is shown.
            it.isNullOrEmpty().not() && isReadOnly.not()
        } ?: DEFAULT_BOTTOM_SHEET_TEXT,

        // To display items on bottom sheet
        dropdownItems = dropdownItems,

        dropdownVisible = dropdownVisible.value,
        detailsVisible = detailsVisible.value,
        errorText = errorText ?: "",
        errorState = uiState.value,
        isReadOnly = isReadOnly,
        isMandatory = isMandatory,
    )
}

/**
 * The shared field. It shows a read-only row, or a labelled clickable box, plus an error/details
 * row and, when dropdownVisible is true, a choice bottom sheet built from dropdownItems.
 */
@Composable
private fun CommitmentField(
    // For Context Data
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any?) -> Unit,
    onDetailsClick: () -> Unit,
    // For initial content update on modal
    label: String?,
    // To display items on bottom sheet
    dropdownItems: List<BottomSheetChoiceListItemData>?,
    dropdownVisible: Boolean,
    detailsVisible: Boolean,
    errorText: String,
    errorState: Boolean,
    isReadOnly: Boolean,
    isMandatory: Boolean,
) {

    // The same header is used as the field label and as the title of the choice sheet.
    val headerText = text(SharedRes.strings.commitment)
    Column(modifier = Modifier.fillMaxWidth()) {
        when {
            // In read-only mode, the header and current label are shown as read-only text, with no
            // clickable box.
            isReadOnly -> Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ReadOnlyViewComposable(label = headerText, value = label)
            }
            else -> {
                // In this branch isReadOnly is false, so isEnabled is always true here.
                FieldLabel(
                    text = headerText,
                    testTag = "typeViewFileLabel",
                    isMandatory = isMandatory,
                    isEnabled = isReadOnly.not(),
                    onClick = { },
                )

                // A red-style border while in error, the variant colour otherwise.
                val borderColor = when (errorState) {
                    true -> ModusTheme.colors.onError
                    false -> ModusTheme.colors.onSurfaceVariant
                }

                val boxModifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                    .background(ModusTheme.colors.surface)
                    .height(48.dp)


                // The whole 48 dp box is the tap target and takes focus.
                Row(
                    modifier = boxModifier
                        .clickable {
                            // Focus is requested on every tap, so the field is focused even when
                            // there is nothing to choose.
                            focusRequester.requestFocus()
                            // onClick is called only when there are items to show.
                            if (dropdownItems.isNullOrEmpty().not()) onClick()
                        }
                        .focusRequester(focusRequester)
                        .focusable()
                        .kmpTestTag("choiceViewBottomSheetTriggerButton"),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    ModusText(
                        text = label ?: "",
                        style = ModusTheme.typography.body2,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 5.dp, end = 16.dp)
                            .kmpTestTag("choiceViewListText"),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start
                    )
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "DropdownArrow",
                        tint = ModusTheme.colors.onSurface
                    )
                }
            }

        }
        // The error text, or a placeholder, sits at the start and the optional details button at
        // the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The error text needs both the flag and a non-empty message. A flagged error with
            // empty text shows only the border colour.
            if (errorState && errorText.isNotEmpty()) {
                FieldErrorText(
                    errorText = errorText,
                    accessibilityTag = "typeViewDoubleErrorText",
                    errorState = errorState
                )
            } else {
                // The placeholder keeps a first child in the row, so SpaceBetween still places the
                // details button at the end.
                Spacer(modifier = Modifier)
            }
            // Shown only when the caller says details exist. In the entry composable, that means a
            // commitment is selected.
            if (detailsVisible) {
                ModusButton(
                    style = ButtonStyle.TEXT_ONLY,
                    size = ButtonSize.DEFAULT,
                    type = ButtonType.STANDARD,
                    text = text(SharedRes.strings.details),
                    onClick = onDetailsClick,
                    modifier = Modifier
                        .padding(start = 5.dp, end = 5.dp, top = 5.dp, bottom = 5.dp)
                        .kmpTestTag("detailsButtonText")
                )
            }
        }
    }

    // The choice sheet is drawn after the field while the caller's flag is set.
    if (dropdownVisible) {
        // With no items, this leaves the composable, so no sheet is drawn even though the flag is
        // set.
        if (dropdownItems.isNullOrEmpty()) return

        // Each item's displayName, value, checked flag and additionalDisplayName are copied into a
        // new list.
        val displayItemList = ArrayList<BottomSheetChoiceListItemData>()
        dropdownItems.forEach { codedValue ->
            displayItemList.add(
                BottomSheetChoiceListItemData(
                    displayName = codedValue.displayName,
                    value = codedValue.value,
                    isChecked = codedValue.isChecked,
                    additionalDisplayName = codedValue.additionalDisplayName
                )
            )
        }
        // The sheet uses the header as its title, shows checkboxes and has search turned off.
        val data = BottomSheetChoiceListContentData(
            key = "Commitmentcoded_value",
            title = headerText,
            searchEnabled = false,
            options = displayItemList,
            showCheckBox = true
        )

        // A close request goes to onCloseDropDown. The picked value goes to onValueSelected.
        BottomSheet(
            modalBottomSheetData = data,
            onClose = onCloseDropDown,
            onValueSelected = onValueSelected
        )
    }


}

// Modal bottom sheets: the commitment details sheet and the create-new-item sheet.

@Composable
private fun CommitmentDetailsBottomsheet(
    state: CommitmentViewState,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>,
    
) {
    // Scope for hiding the sheet from its dismiss and drag-handle callbacks.
    val scope = rememberCoroutineScope()

    // Nothing is composed while the details flag is false.
    if (detailsVisible.value) {
        // Dismissal and the drag handle both use scope and detailsVisible. The dismiss lambda is
        // remembered against the scope, flag and sheet state.
        ModalBottomSheet(
            onDismissRequest = remember(scope, detailsVisible, bottomSheetState) {
                {
                    scope.launch {
                        // Hiding runs in a coroutine because it animates the sheet state.
                        hideCommitmentDetails(detailsVisible, bottomSheetState)
                    }
                }
            },
            modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
            sheetState = bottomSheetState,
            scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
            dragHandle = {
                commitmentDetailsDragHandle(scope, detailsVisible, bottomSheetState)
            },
            contentWindowInsets = { commitmentDetailsWindowInsets() },
        ) {
            // The ColumnScope receiver is passed along explicitly for the content helper.
            commitmentDetailsContent(state, this)
        }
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
    isCreateNewItem:Boolean,
    isReadOnly: Boolean,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    // Scope used by dismissal, the drag handle and the content helpers to hide the sheet.
    val scope = rememberCoroutineScope()

        // There is no visibility check here. The caller composes this only while the editor flag
        // is set and attributes are loaded.
        ModalBottomSheet(
            onDismissRequest = remember(scope, bottomSheetState, editorVisible) {
                {
                    scope.launch {
                        // Dismissal hides the shared sheet state and clears the editor flag
                        // through hideCreateNewItem.
                        hideCreateNewItem(bottomSheetState, editorVisible)
                    }
                }
            },
            modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
            sheetState = bottomSheetState,
            scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
            dragHandle = {
                createNewItemDragHandle(attributeUiState,isCreateNewItem, isReadOnly, scope, bottomSheetState, editorVisible)
            },
            contentWindowInsets = { createNewItemWindowInsets() }
        ) {
            // The content helper gets the editor attributes, save-button state, handlers, save
            // callback and the objects it needs to close the sheet.
            createNewItemContent(editorAttributes,attributeUiState,saveButtonState,onUiEvent,
                viewModel,onSave,scope,bottomSheetState,editorVisible,this)
        }
}

@Composable
private fun LineItemsToCreateList(
    state: CommitmentViewState,
    viewModel: CommitmentViewModel,
    attributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
) {
    // Scope for the work done after an item is picked.
    val scope = rememberCoroutineScope()
    val lineItemsToCreateListTitle =
        text(SharedRes.strings.commitment_add_line_item)
    // One single-choice row per creatable line item, titled by its description and valued by its
    // id. A null list gives an empty sheet.
    val bottomSheetContentData = BottomSheetChoiceListContentData(
        searchBarHint = "",
        title = lineItemsToCreateListTitle,
        isThreeDots = false,
        itemsList = state.lineItemsToCreate?.map {
            BottomSheetChoiceListItemData(
                title = it.description,
                value = it.id,
                false,
            )
        } ?: emptyList(),
        isSingleChoiceList = true
    )

    // Dismissal only clears the list flag.
    val closeBottomSheet = remember(lineItemsToCreateListVisible) {
        { lineItemsToCreateListVisible.value = false }
    }

    // The click handler is rebuilt when any captured object changes, so it never uses a stale view
    // model, state or sheet.
    val onItemClick = remember(
        viewModel,
        lineItemsToCreateListVisible,
        onAttributeEditorUiEvent,
        scope,
        attributeUiState,
        parentAttributes,
        editorVisible,
        bottomSheetState
    ) {
        { item: Any? ->
            viewModel.raiseEvent(
                CommitmentViewEvent.SelectLineItemToCreate(
                    selectedLineItemToCreateId = item as String
                )
            )
            // The list is closed before the editor opens.
            lineItemsToCreateListVisible.value = false
            // The parent is told that a new multi-attribute list item is being created.
            onAttributeEditorUiEvent(
                AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem
            )
            scope.launch {
                // The created records' attributes are mapped against the parent attributes. On
                // success, the view model gets the map and then resets its editable
                // multi-attribute.
                with(attributeUiState.multiAttributeState) {
                    createdRecordsAttributes
                        .toAttributesMap(parentAttributes)
                        .onSuccess {
                            viewModel.updateEditableMultiAttributeList(it)
                            viewModel.resetEditableMultiAttribute()
                        }
                    // The editor flag is set and the shared sheet shown whether or not the mapping
                    // succeeded.
                    editorVisible.value = true
                    bottomSheetState.show()
                }
            }
        }
    }

    BottomSheet(
        data = bottomSheetContentData,
        onDismiss = closeBottomSheet,
        onItemClick = onItemClick
    )
}

@Composable
private fun MoreActionsBottomSheet(
    bottomSheetState: SheetState,
    isMoreActionsVisible: MutableState<Boolean>,
    onActionClick: (LineItemAction) -> Unit
) {
    // Scope for hiding the sheet from dismissal and the drag handle.
    val scope = rememberCoroutineScope()

    // One row per LineItemAction entry, in declaration order. The entry's id is stored as the
    // row's onClick so the entry can be found again.
    val actions = LineItemAction.entries.map {
        SettingsItem(
            text = it.title,
            imageVector = it.icon,
            onClick = it.id
        )
    }

    // Only the top corners are rounded.
    val topShape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp,
    )

    ModalBottomSheet(
        onDismissRequest = remember(scope, isMoreActionsVisible, bottomSheetState) {
            {
                scope.launch {
                    // The flag is cleared before the hide animation starts.
                    isMoreActionsVisible.value = false
                    bottomSheetState.hide()
                }
            }
        },
        modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
        sheetState = bottomSheetState,
        shape = topShape,
        scrimColor = ModusTheme.colors.onSurface.copy(alpha = .32f),
        dragHandle = {
            BottomSheetDefaults.DragHandle(
                modifier = Modifier.clickable {
                    // Tapping the drag handle closes the menu the same way as dismissing it.
                    scope.launch {
                        isMoreActionsVisible.value = false
                        bottomSheetState.hide()
                    }
                }
            )
        },
        contentWindowInsets = { WindowInsets.navigationBars },
    ) {
        // Each row shows the action's icon and title.
        for (action in actions) {
            ListItem(
                modifier = Modifier.clickable {
                    // Looks up the first entry whose id matches the row. The ids come from the
                    // same entries list, so a match is found.
                    onActionClick(LineItemAction.entries.first { it.id == action.onClick })
                },
                headlineContent = {
                    Text(
                        text = action.text,
                        style = ModusTheme.typography.body2Bold,
                    )
                },
                leadingContent = {
                    Icon(
                        modifier = Modifier.size(ModusTheme.iconSize),
                        painter = painterResource(action.imageVector),
                        contentDescription = action.text
                    )
                }
            )
        }
    }
}

/**
 * Draws a read-only text field. A null value is shown as an empty string.
 */
@Composable
fun ReadOnlyViewComposable(label: String, value: String?) {
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label,
        value.orEmpty(),
        0,
        onValueChange = {}
    )
}

// Opens the editor for the line item that was tapped.
private fun onLineItemSelected(
    viewModel: CommitmentViewModel,
    editorVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    parentAttributes: Map<String, AttributeUiState>,
    lineItem: LineItemDisplayItem
) {
    // The view model is told which item is being edited before the editor opens.
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(lineItem))
    editorVisible.value = true
    // Set before loadAttributes reads it, so false is passed in and the editor loads in edit mode.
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
    // Set true as soon as any field fails.
    var invalidFieldExists = false
    val validatedValues = newValue.mapValues { attribute ->
        val newChildAttributeUiState = attribute.value
        // Basic validity is checked against all the new values, then uniqueness, but only for
        // fields that passed the basic rules.
        var validationResult = isAttributeFieldValid(newValue, newChildAttributeUiState)
        if (validationResult == ValidationResult.Valid) {
            // Only fields that pass the basic rules are checked for uniqueness
            validationResult = viewModel.validateUniquenessOfAttribute(newChildAttributeUiState)
        }
        // A failing field gets its error message attached. A passing field has any earlier error
        // cleared, so fixed fields stop showing errors.
        if (validationResult is ValidationResult.Invalid) {
            invalidFieldExists = true
            newChildAttributeUiState.copy(errorMessage = validationResult.errorMessage)
        } else {
            newChildAttributeUiState.copy(errorMessage = null)
        }
    }
    if (invalidFieldExists) {
        // When any field fails, the editor is reloaded with the annotated values, passing false as
        // the last argument. Nothing is saved.
        viewModel.loadAttributes(parentAttributes, validatedValues, isCreatingNewValue.value, false)
    } else {
        // Saving is disabled while the value is written.
        onAttributeEditorUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        val itemsMap = dynamicCommitmentValue.items
        // The cast yields null when the items are not a mutable list, and the code then starts
        // from an empty list.
        val updatedItems = itemsMap as? MutableList<Map<String, AttributeUiState>>
        // The position of the selected item's attribute map in the list, or -1 when nothing is
        // selected or the map is not found. For example, editing the second of three items gives
        // 1.
        val indexOfSelectedItem =
            commitmentViewStateOf(stateDelegate).selectedLineItem?.attributesMap?.let {
                updatedItems?.indexOf(it)
            } ?: -1

        // A copy, so processForSave changes this list rather than the stored value.
        val itemList = updatedItems?.toMutableList() ?: mutableListOf()
        // Decimal fields are rounded by the view model before saving.
        val finalNewValue = viewModel.roundDecimalFields(newValue)
        // processForSave receives the create/edit mode, the copied list, the rounded value and the
        // index of the selected item.
        processForSave(
            isCreateNewItem = isCreatingNewValue.value,
            itemList,
            finalNewValue,
            indexOfSelectedItem
        )

        // The new value pairs the selected commitment's id, or "" when none is selected, with the
        // updated item list.
        val updatedEvent =
            AttributeEditorUiEvent.ValueChangedEvent(
                displayItem.attributeColumnName,
                DynamicCommitmentValue(
                    viewModel.state.value.selectedCommitment?.id ?: "",
                    itemList
                )
            )
        // The new value is reported before analytics run and before the sheet closes.
        onValueChanged(updatedEvent)
        viewModel.trackAnalytics(isCreatingNewValue.value)
        // The sheet is hidden first, and the editor flag is cleared once the hide returns.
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
    // The menu flag is cleared even when no item is selected.
    isMoreActionsVisible.value = false
    // Without a selected line item there is nothing to act on.
    val lineItem = commitmentViewStateOf(stateDelegate).selectedLineItem ?: return
    when (action) {
        // Edit loads the selected item's attributes into the editor in edit mode.
        LineItemAction.Edit -> {
            editorVisible.value = true
            isCreatingNewValue.value = false
            viewModel.loadAttributes(
                parentAttributes,
                lineItem.attributesMap,
                isCreatingNewValue.value
            )
        }
        // Delete reports the list with the selected item marked as deleted, but only when the
        // items can be read as attribute maps. The sheet is hidden in either case.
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
    // The drop-down is shown before the dialog closes.
    setCommitmentDropDownVisible(commitmentDropDownVisible, true)
    isAlertDialogVisible.value = false
}

/**
 * Public overload that takes the scope and sheet state from the caller and lists the commitment's
 * values_json fields.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommitmentDetailsBottomsheet(
    state: CommitmentViewState,
    scope: CoroutineScope,
    detailsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState
) {
    // Dismissal only clears the flag and does not call hide.
    ModalBottomSheet(
        onDismissRequest = {
            detailsVisible.value = false
        },
        sheetState = bottomSheetState,
        dragHandle = {
            val detailsPeekTitle = text(SharedRes.strings.details)
            val closeDetails = remember(scope, detailsVisible, bottomSheetState) {
                {
                    // Hide the sheet and mark the details as closed
                    scope.launch {
                        // Hides first, then marks the details as closed.
                        bottomSheetState.hide()
                        detailsVisible.value = false
                    }
                    // Makes the lambda return Unit instead of the launched Job.
                    Unit
                }
            }

            DragHandleWithTitleAndClose(
                title = detailsPeekTitle,
                isCloseButton = true,
                onClose = closeDetails
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
    ) {
        // One row per field read from values_json under the given key. With no selected
        // commitment, each item composes nothing.
        LazyColumn {
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment), "line1")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_type), "type")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_company), "company")
            }
            item {
                // Only the two amount fields pass true as the third argument.
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_amount_retained),
                    "amountRetained",
                    true
                )
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_created), "created")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_unit_cost_options),
                    "unitCostOptions"
                )
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(text(SharedRes.strings.commitment_status), "status")
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_current_value),
                    "currentValue",
                    true
                )
            }
            item {
                state.selectedCommitment?.values_json?.RenderReadOnlyField(
                    text(SharedRes.strings.commitment_company_number),
                    "companyNumber"
                )
            }
        }
    }
}

/**
 * Adds the nine detail sections as separate lazy items, in order.
 */
private fun LazyListScope.CommitmentDetailsItems(
    state: CommitmentViewState
) {
    item { CommitmentDetailsSection1(state) }
    item { CommitmentDetailsSection2(state) }
    item { CommitmentDetailsSection3(state) }
    item { CommitmentDetailsSection4(state) }
    item { CommitmentDetailsSection5(state) }
    item { CommitmentDetailsSection6(state) }
    item { CommitmentDetailsSection7(state) }
    item { CommitmentDetailsSection8(state) }
    item { CommitmentDetailsSection9(state) }
}

@Composable
private fun ColumnScope.CommitmentDetailsSheetContent(
    state: CommitmentViewState
) {
    // The list fills the column's height on a surface background.
    LazyColumn(
        modifier = Modifier
            .fillMaxHeight()
            .background(ModusTheme.colors.surface)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        content = {
            CommitmentDetailsItems(state = state)
        }
    )
}

// ---------------------------------------------------------------------------
// Create New Item / Edit Existing Item Bottom Sheet
// Uses ChildAttributesEditorStateless for the fields.
// ---------------------------------------------------------------------------

/**
 * Drag handle + title for the create-new-item / edit-item bottom sheet.
 * Nothing is shown when the attribute config supports paging.
 */
@Composable
private fun CreateNewItemBottomSheetContent(
    attributeUiState: AttributeUiState,
    isCreateNewItem: Boolean,
    isReadOnly: Boolean,
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    // When the config is null, the drag handle and title are still shown.
    val config = attributeUiState.config
    if (config?.pagingSupported != true) {
        // Create mode wins over read-only, and read-only over edit. For example, a new item in a
        // read-only view still gets the add title.
        val titleRes = when {
            isCreateNewItem -> SharedRes.strings.commitment_add_line_item
            isReadOnly -> SharedRes.strings.commitment_line_item
            else -> SharedRes.strings.commitment_edit_line_item
        }

        DragHandleWithTitleAndClose(
            title = text(titleRes),
            expandable = true,
            onClose = {
                scope.launch {
                    // Closing hides the sheet and clears the editor flag through
                    // closeEditorBottomSheet.
                    closeEditorBottomSheet(bottomSheetState, editorVisible)
                }
            },
        )
    }
}

@Composable
private fun CreateNewItemBottomSheetInsets(): WindowInsets {
    // Returns the window insets provided by the composition local.
    return modalBottomSheetWindowInsetsHack.current
}

private fun onValueChangedEvent(
    viewModel: CommitmentViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent
) {
    // Field edits in the editor are written into the view model by column name.
    viewModel.updateField(event.columnName, event.value)
}

@Composable
private fun ColumnScope.CreateNewItemBottomSheetBody(
    editorAttributes: Map<String, String>?,
    attributeUiState: AttributeUiState,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    viewModel: CommitmentViewModel,
    onSave: (Map<String, String>) -> Unit,
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    // Nothing is drawn until editor attributes are loaded.
    if (editorAttributes == null) return
    // On save, the view model's current editorAttributesValue is read and handed to onSave.
    // Discarding cancels and closes the sheet in a coroutine.
    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeUiState.attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = { event -> onValueChangedEvent(viewModel, event) },
        onSaved = { onSave(viewModel.editorAttributesValue) },
        onDiscard = {
            scope.launch {
                cancelEditorBottomSheet(bottomSheetState, editorVisible)
            }
        }
    )
}

