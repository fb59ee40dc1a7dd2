/*
 * Renders a cost line item attribute tied to a commitment: a commitment picker, the line item
 * cards with a total, and modal sheets for commitment details, for choosing a line item to add,
 * for editing a line item and for confirming a commitment change. TypeViewCostLineItemsList owns
 * the visibility flags and sheet states and passes them down. Dismissing a sheet hides its sheet
 * state in a coroutine and clears the flag only once the sheet is no longer visible. Data comes
 * from a CommitmentViewModel keyed on the column name: its state supplies commitments, the
 * selected commitment, line item display items and the total, and its editor attributes feed the
 * edit sheet. Adding runs from the add button to the choice list, which loads the new-value
 * template and opens the editor; saving calls saveLineItem and, on success, reports the value
 * through onValueChanged.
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.util.formatCurrency
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.explode
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.TextInputCommonComposable
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import tables.forms.DomainValue
import androidx.compose.foundation.layout.ColumnScope
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.semantics.semantics
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import androidx.compose.foundation.layout.PaddingValues
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.CodedValueChoiceListView
import com.welvavex.kmp.compose.ui.screens.AttributesPage
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TypeViewCostLineItemsList(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Keyed on the column name, so each cost line item attribute gets its own view model instance
    // and two such attributes on one screen do not share commitments, selection or editor state.
    val model: CommitmentViewModel = koinViewModel(CommitmentViewModel::class, key = attributeUiState.columnName)
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    // Enables the editor's Save button. It is plain remember, so unlike the flags below it is not
    // saved across recreation. It is recomputed as the negation of isReadOnly() on every event
    // passed through the wrapper below and whenever the attribute value changes.
    val saveNewButtonState = remember { mutableStateOf(true) }
    // These flags use rememberSaveable, so which sheets and dialogs are open survives
    // configuration changes.
    val editorVisible = rememberSaveable { mutableStateOf(false) }
    // True while the editor adds a line item and false while it edits or views an existing one; it
    // picks the sheet title and tells saveLineItem whether to add or update.
    val isCreatingNew = rememberSaveable { mutableStateOf(true) }
    var commitmentDropDownVisible by rememberSaveable { mutableStateOf(false) }
    val lineItemsToCreateListVisible = rememberSaveable { mutableStateOf(false) }
    val isAlertDialogVisible = rememberSaveable { mutableStateOf(false) }

    // Events from the editor sheet, from the delete action and from saveLineItem pass through this
    // wrapper, which re-enables Save for editable attributes before forwarding the event.
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit = { event ->
        saveNewButtonState.value = !attributeUiState.isReadOnly()
        onUiEvent(event)
    }

    // Attributes of the enclosing record, read from a composition local; they go to the view model
    // when an editor is opened and when a line item is saved.
    val parentAttributes = LocalParentAttributes.current

    // Until the view model has loaded editor attributes this is null, and the edit sheet is only
    // composed while it is non-null.
    val attributes by model.editorAttributes.collectAsState()
    val state by model.state.collectAsState()

    // skipPartiallyExpanded makes each of these sheets open fully rather than stopping at half
    // height.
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

    // Set by the details callback of the commitment field and cleared by the details sheet's own
    // close handler.
    val detailsBottomsheetVisible = rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so it runs once when this composable enters composition and not again when
    // attributeUiState changes.
    LaunchedEffect(Unit) {
        model.init(attributeUiState)
    }

    // Rebuilt on every recomposition from the current attribute state; its value, error text,
    // read-only and mandatory fields drive everything below.
    val displayItem = attributeUiState.createCostLineItemsListDisplayItem()
    // Keyed on the error and read-only flags, so a later validation resets it; the effect below
    // also refreshes it when the value changes.
    val showError = remember(displayItem.showError, displayItem.isReadOnlyView) { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }

    // Restarts whenever the attribute value changes: the line item cards are rebuilt from the new
    // value, the error flag is re-derived and Save is re-enabled unless the attribute is
    // read-only.
    LaunchedEffect(displayItem.value) {
        model.createLineItemDisplayItems(displayItem.value)
        showError.value = displayItem.showError && !displayItem.isReadOnlyView
        saveNewButtonState.value = !attributeUiState.isReadOnly()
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
            // The lambdas passed here, in order, open the picker, dismiss it, apply a selection
            // and show the details sheet. The label falls back to the please-select text when the
            // selected commitment has no line1, and each commitment becomes a choice item marked
            // selected when its id matches the current selection.
            CommitmentField(
                focusRequester,
                commitmentFieldBottomSheetState,
                {
                    // Replacing an already selected commitment has to be confirmed first
                    if (state.selectedCommitment != null) {
                        // Confirming in that dialog then opens the picker, so the picker is never
                        // reached directly while a commitment is set.
                        isAlertDialogVisible.value = true
                    } else {
                        commitmentDropDownVisible = true
                    }
                },
                {
                    // Hides the sheet with its animation, then clears the flag only if the sheet
                    // really ended up hidden, so an interrupted hide leaves the sheet composed
                    // instead of removing it mid-animation.
                    scope.launch { commitmentFieldBottomSheetState.hide() }.invokeOnCompletion {
                        if (!commitmentFieldBottomSheetState.isVisible) {
                            commitmentDropDownVisible = false
                        }
                    }
                },
                { selectedCommitment ->
                    scope.launch {
                        // Runs before hide() in the same coroutine, so the sheet stays open until
                        // the view model has handled the selection; the display item and
                        // onValueChanged are handed over for it to report the change.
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
                        commitment.values_json?.let(ValuesJson::parse)
                    )
                },
                commitmentDropDownVisible,
                state.selectedCommitment != null,
                displayItem.errorText,
                showError.value,
                displayItem.isReadOnlyView,
                displayItem.mandatory
            )

            // Line items appear only once a commitment is selected; with none, only the picker is
            // shown.
            if (state.selectedCommitment != null) {
                LineItemList(
                    scope,
                    attributeUiState,
                    state,
                    lineItemsToCreateListVisible,
                    isCreatingNew,
                    { item: LineItemDisplayItem ->
                        isCreatingNew.value = false
                        // Card click and edit do the same thing: switch the editor to
                        // existing-item mode, load the item into the view model, then raise the
                        // flag. The sheet appears only once the view model's editor attributes are
                        // non-null.
                        model.showLineItemEditor(item, parentAttributes)
                        editorVisible.value = true
                    },
                    { item: LineItemDisplayItem ->
                        isCreatingNew.value = false
                        model.showLineItemEditor(item, parentAttributes)
                        editorVisible.value = true
                    },
                    { item: LineItemDisplayItem ->
                        if (!displayItem.isReadOnlyView) {
                            // Hands on the list with this item marked as deleted. This does
                            // nothing in a read-only view.
                            (displayItem.value.items as? List<Map<String, AttributeUiState>>)?.let { items ->
                                onAttributeEditorUiEvent(
                                    AttributeEditorUiEvent.OnDeleteRowEvent(
                                        displayItem.attributeColumnName,
                                        markItemAsDeleted(items, item.attributesMap)
                                    )
                                )
                            }
                        }
                    }
                )
            }
        }

        // Stays composed while its flag is true; the sheet's own close handler clears it.
        if (detailsBottomsheetVisible.value) {
            CommitmentDetailsBottomsheet(
                state = state,
                bottomSheetState = commitmentDetailsBottomsheetState,
                detailsVisible = detailsBottomsheetVisible,
                scope = scope
            )
        }

        // Copied to a local because a delegated property cannot be smart cast to non-null.
        val editorAttributes = attributes
        if (editorVisible.value && editorAttributes != null) {
            // Captured at composition; the save coroutine below uses this value, not one read when
            // it runs.
            val attributeValue = displayItem.value
            CreateNewItemBottomSheet(
                attributeUiState,
                editorAttributes,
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
                        // Adds or updates according to isCreatingNew; on success the values model
                        // rebuilt from displayItem is sent up through onValueChanged. The sheet is
                        // hidden after saveLineItem returns whether or not it succeeded, and the
                        // flag is cleared once the sheet is hidden.
                        model.saveLineItem(
                            values,
                            parentAttributes,
                            isCreatingNew.value,
                            attributeValue,
                            state.selectedCommitment,
                            onAttributeEditorUiEvent
                        ).onSuccess {
                            model.onValueChanged(
                                updatedEditorModel = model.getValuesModelFromAttributeUiState(displayItem),
                                onValueChanged = onValueChanged
                            )
                        }
                        createNewItemBottomSheetState.hide()
                    }.invokeOnCompletion {
                        if (!createNewItemBottomSheetState.isVisible) {
                            editorVisible.value = false
                        }
                    }
                }
            )
        }

        // Opened by the add button; choosing an entry there closes this list and opens the editor
        // with the new-value template.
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

        // Confirming closes the dialog and opens the commitment picker; cancelling only closes it
        // and keeps the current commitment.
        if (isAlertDialogVisible.value) {
            ShowAlertDialog(
                {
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

/**
 * Shadow depth shared by every line item card.
 */
private val LINE_ITEM_CARD_ELEVATION = 3.dp

/**
 * Displays a single line item as a styled card.
 *
 * @param lineItemDisplayItem The line item data to display
 * @param showActions Whether the edit and delete actions are shown
 * @param onEditClick Callback when edit button is clicked
 * @param onDeleteClick Callback when delete button is clicked
 * @param onClick Callback when the card is clicked
 */
@Composable
private fun LineItemCard(
    lineItemDisplayItem: LineItemDisplayItem,
    showActions: Boolean = true,
    onEditClick: (LineItemDisplayItem) -> Unit,
    onDeleteClick: (LineItemDisplayItem) -> Unit,
    onClick: (LineItemDisplayItem) -> Unit,
) {
    // The click lambda is remembered per item and callback, so the card keeps the same lambda
    // across recompositions while neither changes.
    val moduleTheme = ModusTheme
    Card(
        elevation = CardDefaults.cardElevation(defaultElevation = LINE_ITEM_CARD_ELEVATION),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = moduleTheme.colors.surface),
        border = BorderStroke(1.dp, borderStrokeNormalColor),
        onClick = remember(lineItemDisplayItem, onClick) { { onClick(lineItemDisplayItem) } },
    ) {
        LineItemCardContent(lineItemDisplayItem, showActions, onEditClick, onDeleteClick)
    }
}

// Lays out the line items section: the header with its add button, the line item cards and the total.
@Composable
private fun LineItemList(
    scope: CoroutineScope,
    attributeUiState: AttributeUiState,
    state: CommitmentViewState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    onCardClick: (LineItemDisplayItem) -> Unit,
    onCardEdit: (LineItemDisplayItem) -> Unit,
    onCardDelete: (LineItemDisplayItem) -> Unit,
) {

    // Surface-colored block with the same 10 dp corner radius as the cards, holding the header
    // row, the cards and the total.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surface, RoundedCornerShape(10.dp))
                .padding(horizontal = 12.dp, vertical = 5.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModusText(
                text = SharedRes.strings.commitment_line_item.text(),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )

            // A missing config or a null isAddButtonVisible counts as visible; only an explicit
            // false hides the button, and a non-editable attribute never shows it.
            if (attributeUiState.config?.isAddButtonVisible != false && (attributeUiState.editable)) {
                // Add button
                IconButton(
                    onClick = remember(attributeUiState, scope, lineItemsToCreateListVisible, isCreatingNewValue) {
                        {
                            // add new line item
                            if (attributeUiState.newValueTemplate != null) {
                                // Without a new-value template the click does nothing. Both flags
                                // are set together, so the choice list opens and the editor that
                                // follows it is in add mode.
                                scope.launch {
                                    lineItemsToCreateListVisible.value = true
                                    isCreatingNewValue.value = true
                                }
                            }
                        }
                    },
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        tint = ModusTheme.colors.onSurface,
                        contentDescription = "",
                        modifier = Modifier.background(Color.Transparent).size(24.dp),
                    )
                }
            }
        }

        // One card per display item, each followed by an 8 dp gap; a null list draws no cards.
        // Edit and delete actions are shown only for editable attributes.
        state.currentLineItemsDisplayItems?.forEach { lineItemMap ->
            LineItemCard(
                lineItemDisplayItem = lineItemMap,
                showActions = attributeUiState.editable,
                onEditClick =
                    remember(onCardEdit, lineItemMap) {
                        {
                            // The remember keys include the item, so each card keeps its own
                            // stable callbacks.
                            onCardEdit(it)
                        }
                    },
                onDeleteClick =
                    remember(onCardDelete, lineItemMap) {
                        { onCardDelete(it) }
                    },
                onClick =
                    remember(onCardClick) {
                        {
                            onCardClick(it)
                        }
                    },
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The total is read from the view model state rather than summed from the cards here.
        ModusText(
            text = "Total: ${state.totalPrice.formatCurrency()}",
            modifier = Modifier.padding(bottom = 5.dp),
            color = ModusTheme.colors.onSurface,
        )
    }
}

@Composable
fun ReadOnlyViewComposable(
    label: String,
    value: String?
) {
    // A null value is shown as an empty string, with no attachments and a no-op attachment click.
    TextInputCommonComposable.TextInputReadOnlyViewComposable(
        label = label,
        value = value ?: "",
        attributeAttachmentCount = 0,
        onAttachmentPhotoPresentIconClick = {},
    )

}

/**
 * Alert dialog shown inside a Dialog wrapper
 */
@Composable
private fun ShowAlertDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back press and outside taps do not dismiss; the dialog closes only through its close and
    // cancel buttons, which call onDismiss, or through confirm, whose handler also clears the
    // flag.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        AlertDialogContent(
            onConfirm = onConfirm,
            onDismiss = onDismiss
        )
    }
}

/**
 * Helper function to mark an item as deleted by setting its _status to "DELETED"
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    itemToDelete: Map<String, AttributeUiState>
): MutableList<Map<String, AttributeUiState>> {
    // Create new mutable list to avoid modifying original
    val updatedList = childAttributeList.toMutableList()
    // Create mutable map of the item to delete
    val updatedItem = itemToDelete.toMutableMap()

    // Remove the item from the list
    val index = updatedList.indexOf(itemToDelete)
    // itemToDelete must be an element of the list; entries are compared by map equality, so the
    // first entry with equal keys and values is removed.
    updatedList.removeAt(index)

    // Find the _status key in the item's attributes
    val statusKey = updatedItem.keys.find { it == "_status" }

    // Only an item with a non-null _status entry is put back; without one the item is dropped
    // outright. For example, deleting B from [A, B, C] gives [A, B', C] with B' marked DELETED
    // when B has a status, and [A, C] when it does not.
    if (statusKey != null) {
        // Mark it as deleted
        val currentStatus = updatedItem[statusKey]
        if (currentStatus != null) {
            // copy replaces only the value, so the status entry keeps its other fields, and the
            // caller's map is untouched because updatedItem is a separate map.
            val deletedStatus = currentStatus.copy(value = "DELETED")
            updatedItem[statusKey] = deletedStatus

            // Add back to the list with DELETED status at the same index
            updatedList.add(index, updatedItem)
        }
    }

    // The delete handler sends this list as the whole new row list in OnDeleteRowEvent.
    return updatedList
}

/**
 * Helper function to process item for save
 * Consolidates the logic for adding or updating items
 */
internal fun processForSave(
    isCreateNewItem: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>,
    indexOfSelectedItem: Int
) {
    // Mutates the caller's list in place. Adding appends everything explode returns for newValue
    // at the end; updating replaces the entry at indexOfSelectedItem, which must be a valid index
    // of the list.
    if (isCreateNewItem) {
        // Add new item(s)
    val newItems = explode(newValue)
        childAttributeList.addAll(newItems)
    } else {
        // Update existing item
    childAttributeList[indexOfSelectedItem] = newValue
    }
}

/**
 * Extract displayable text from selected item
 * Uses line1 from ValuesJson
 */
private fun getStructuredDataSelectionText(
    commitment: DomainValue?,
): String? {
    // Parses values_json and returns its line1 entry as text. The return inside let leaves the
    // function, so a parsed value without line1 gives null just as a null commitment, a null
    // values_json or a null parse result do, and the caller then shows the please-select label.
    commitment?.values_json?.let(ValuesJson::parse)?.let { valuesJson ->
        val line1 = valuesJson.valuesMap?.get("line1")?.jsonPrimitive?.content
        return line1
    }

    return null
}

/**
 * Reusable composable for rendering read-only fields
 *
 * @receiver Source data containing the fields
 * @param label Display label for the field
 * @param columnName Key name in valuesMap
 * @param formatNumber If true, formats as currency using formatCurrency(); if false, shows raw string
 */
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
        verticalAlignment = Alignment.Top
    ) {
        // contentOrNull treats a JSON null like a missing key. A missing currency value falls back
        // to 0.00 so it still goes through formatting; other fields fall back to an empty string.
        val rawValue = valuesMap?.get(columnName)?.jsonPrimitive?.contentOrNull ?: if(formatNumber) "0.00" else ""
        val displayValue = if (formatNumber)
            rawValue.toDoubleOrNull()?.formatCurrency() ?: rawValue
        else
            rawValue
        TextInputCommonComposable.TextInputReadOnlyViewComposable(
            label = label,
            value = displayValue,
            attributeAttachmentCount = 0,
            onAttachmentPhotoPresentIconClick = {},
        )
    }
}

// Card content for a single line item: its title, description,
// total price and, when actions are shown, the edit and delete image buttons.
@Composable
private fun ColumnScope.LineItemCardContent(
    lineItemDisplayItem: LineItemDisplayItem,
    showActions: Boolean,
    onEditClick: (LineItemDisplayItem) -> Unit,
    onDeleteClick: (LineItemDisplayItem) -> Unit
) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        ModusText(
            text = lineItemDisplayItem.title,
            modifier = Modifier.fillMaxWidth(),
            color = ModusTheme.colors.onSurface
        )
        ModusText(
            text = lineItemDisplayItem.description,
            modifier = Modifier.fillMaxWidth(),
            color = ModusTheme.colors.onSurface
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ModusText(
                text = lineItemDisplayItem.totalPrice.formatCurrency(),
                color = ModusTheme.colors.onSurface
            )
            if (showActions) {
                // The weighted spacer pushes the edit and delete buttons to the far end of the
                // row, away from the price.
                Spacer(modifier = Modifier.weight(1f))

                // Each button's click is remembered per item and callback and passes this card's
                // item on.
                RoundedImageButton(
                    modifier = Modifier.padding(end = 8.dp),
                    buttonImage = painterResource(SharedRes.images.ic_edit),
                    buttonSize = 32.dp,
                    contentDescription = stringResource(SharedRes.strings.edit),
                    onClick = remember(onEditClick, lineItemDisplayItem) { { onEditClick(lineItemDisplayItem) } }
                )

                RoundedImageButton(
                    buttonImage = painterResource(SharedRes.images.delete_outline),
                    buttonSize = 32.dp,
                    contentDescription = stringResource(SharedRes.strings.delete),
                    onClick = remember(onDeleteClick, lineItemDisplayItem) { { onDeleteClick(lineItemDisplayItem) } }
                )
            }
        }
    }

}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommitmentDetailsBottomsheet(
    scope: CoroutineScope,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>,
    state: CommitmentViewState
) {
    // Hides the sheet and removes it from composition once it is no longer visible
    fun onClose() {
        // Clears the flag only after hide finishes with the sheet hidden, which removes the sheet
        // from the caller's composition.
        scope.launch { bottomSheetState.hide() }.invokeOnCompletion {
            if (!bottomSheetState.isVisible) {
                detailsVisible.value = false
            }
        }
    }

    ModalBottomSheet(
        sheetState = bottomSheetState,
        onDismissRequest = { onClose() }
    ) {
        Column {
            LazyColumn {
                item {
                    // Each row parses values_json again; with no selected commitment or a null
                    // parse result the row renders nothing. The four rows read line1, type,
                    // company and amountRetained, and only the amount is formatted as currency.
                    state.selectedCommitment?.values_json?.let(ValuesJson::parse)?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment),
                            columnName = "line1"
                        )
                    }
                }

                item {
                    state.selectedCommitment?.values_json?.let(ValuesJson::parse)?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment_type),
                            columnName = "type"
                        )
                    }
                }

                item {
                    state.selectedCommitment?.values_json?.let(ValuesJson::parse)?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment_company),
                            columnName = "company"
                        )
                    }
                }

                item {
                    state.selectedCommitment?.values_json?.let(ValuesJson::parse)?.let { json ->
                        json.RenderReadOnlyField(
                            label = text(SharedRes.strings.commitment_amount_retained),
                            columnName = "amountRetained",
                            formatNumber = true
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AlertDialogContent(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Box {
        Column(modifier = Modifier.background(ModusTheme.colors.surface).padding(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ModusText(
                    text = SharedRes.strings.commitment_change_commitment_question.text(),
                    style = ModusTheme.typography.h3,
                    color = ModusTheme.colors.onSurface,
                )
                // Closes the dialog the same way as the Cancel button.
                IconButton(onClick = onDismiss, modifier = Modifier) {
                    Icon(
                        modifier = Modifier.padding(5.dp).semantics(mergeDescendants = true) {},
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                    )
                }
            }
            ModusText(
                text = SharedRes.strings.commitment_change_commitment_message.text(),
                style = ModusTheme.typography.body1,
                modifier = Modifier.padding(5.dp),
                color = ModusTheme.colors.onSurface,
            )
            // Styled as an error action because confirming leads to choosing a different
            // commitment.
            ModusButton(
                text = SharedRes.strings.commitment_change_commitment.text(),
                modifier =
                    Modifier.fillMaxWidth().padding(5.dp),
                // explicitly no icon
                style = ButtonStyle.ERROR_SOLID,
                onClick = onConfirm,
            )

            ModusButton(
                text = SharedRes.strings.cancel.text(),
                modifier =
                    Modifier.fillMaxWidth().padding(5.dp),
                // explicitly no icon
                style = ButtonStyle.OUTLINE_SECONDARY,
                onClick = onDismiss,
            )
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
    isCreateNewItem: Boolean,
    isReadOnly: Boolean,
    scope: CoroutineScope,
    onSave: (Map<String, AttributeUiState>) -> Unit,
) {
    fun onClose() {
        scope.launch { bottomSheetState.hide() }.invokeOnCompletion {
            if (!bottomSheetState.isVisible) {
                editorVisible.value = false
            }
        }
    }
    // Creating always shows the add title whatever isReadOnly is; otherwise read-only items get
    // the plain line item title and editable ones the edit title.
    val dragHandleTitle = if (isCreateNewItem) text(SharedRes.strings.commitment_add_line_item) else {
        if (isReadOnly) {
            text(SharedRes.strings.commitment_line_item)
        } else {
            text(SharedRes.strings.commitment_edit_line_item)
        }
    }
    // The sheet lists the editor attributes; Save hands them to onSave, which is offered only
    // while the editor is not read-only.
    ResponsiveBottomSheetDialog(
        shouldShow = editorVisible.value,
        sheetState = bottomSheetState,
        sheetDragHandleTitle = dragHandleTitle,
        onDismissRequest = { onClose() },
    ) { _ ->
        Column(modifier = Modifier.fillMaxWidth()) {
            // weight with fill = false lets the attribute list take at most the space left above
            // the Save button, so a long list scrolls instead of pushing Save off the sheet.
            Row(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
                // Every editor attribute is shown, in the map's key order. Edits go to the view
                // model through updateField, not to the outer onValueChanged; Save later reads
                // them back through getEditorAttributesValue.
                AttributesPage(
                    attributes = editorAttributes,
                    fields = editorAttributes.keys.toList(),
                    isScrollable = true,
                    actionsAvailable = false,
                    onValueChanged = { event -> viewModel.updateField(event.columnName, event.value) },
                    onUiEvent = onUiEvent,
                    contentPadding = PaddingValues(bottom = 16.dp),
                )
            }
            if (!isReadOnly) {
                ModusButton(
                    text = text(SharedRes.strings.save),
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    enabled = saveButtonState.value,
                    onClick = { onSave(viewModel.getEditorAttributesValue()) },
                )
            }
        }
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
    // Only the dismiss paths go through hide(); picking an entry below clears the flag directly.
    fun onClose() {
        scope.launch { lineItemsToCreateListBottomSheetState.hide() }.invokeOnCompletion {
            if (!lineItemsToCreateListBottomSheetState.isVisible) {
                lineItemsToCreateListVisible.value = false
            }
        }
    }
    val addLineItemTitle = text(SharedRes.strings.commitment_add_line_item)

    // Single-select list built from state.lineItemsToCreate, each entry shown by description and
    // identified by id; none starts selected, no parsed values are attached, and a null list gives
    // an empty sheet.
    val bottomSheetContentData = BottomSheetChoiceListContentData(
        columnName = attributeUiState.columnName,
        displayName = addLineItemTitle,
        isMultiSelect = false,
        displayItem = state.lineItemsToCreate?.map {
            BottomSheetChoiceListItemData(
                displayName = it.description,
                value = it.id,
                false,
            )
        } ?: emptyList(),
    )
    val content = BottomSheetContent.CodedValueChoiceListContent(bottomSheetContentData)
    // Picking an item selects it in the view model, loads the new-value template into the editor
    // and opens it; the list is hidden in the same step.
    ResponsiveBottomSheetDialog(
        shouldShow = true,
        sheetState = lineItemsToCreateListBottomSheetState,
        sheetDragHandleTitle = bottomSheetContentData.displayName ?: "",
        onDismissRequest = { onClose() },
    ) { _ ->
        CodedValueChoiceListView(
            currentScreen = content,
            closeSheet = { onClose() },
            onValueSelected = { id ->
                viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToCreate(id.toString()))
                lineItemsToCreateListVisible.value = false
                // A missing template leaves the editor closed.
                (attributeUiState.newValueTemplate as? Map<String, AttributeUiState>)?.let { template ->
                    viewModel.loadAttributes(parentAttributes, template, isCreateNewRecord = true)
                    // Raised only after loadAttributes has been called with the template; the edit
                    // sheet still waits until the view model's editor attributes are non-null.
                    editorVisible.value = true
                }
            },
        )
    }
}
