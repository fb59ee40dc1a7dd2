/*
 * Shows an attribute whose value is a list of map entries as a focusable, labelled column of
 * cards, with an add button and a bottom-sheet editor for adding or editing entries. A view model
 * keyed by the attribute's column name holds the editor attributes. Helper jobs launched on a
 * remembered coroutine scope drive the sheet and the saved editorShown, editorMode and
 * editorEnabled state. An editorMode of -1 means the editor is adding a row. Any other value is
 * treated as an edit. Deleting a row marks it rather than removing it, and entries whose "_status"
 * value is "DELETED" are skipped when the cards are drawn.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.DomainItemTypeId
import com.welvavex.kmp.compose.ui.screens.ParentAttributes
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel

/**
 * Every editor event goes out through onUiEvent by way of a wrapper. onValueChanged is used only
 * when the editor submits.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun TypeViewJsonComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged:(AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The domain item type is read from the composition local and handed to the helpers that
    // initialise, add and edit.
    val domainItemTypeId: String = DomainItemTypeId.current
    // Passed to the editor container as its save button state
    val saveButtonState = remember { mutableStateOf(true) }
    // Sets the save button state before forwarding the event. An OnSaveChildDataEvent sets it to
    // true, and any other event, such as a row delete, sets it to false.
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit = { event ->
        saveButtonState.value = event is AttributeEditorUiEvent.OnSaveChildDataEvent
        onUiEvent(event)
    }

    // The key separates view model instances, so two list attributes with different column names
    // do not share editor state.
    val viewModel = koinViewModel(
        clazz = ChildAttributesViewModel::class,
        key = attributeUiState.columnName,
    )
    // Rebuilt from attributeUiState on every recomposition, so label, error and value flags follow
    // the latest state.
    val displayItem = createJsonDisplayItem( attributeUiState)

    // A null value means the view model has not been initialised yet. Both the add button branch
    // and the editor display check for this.
    val editorAttributesState = viewModel.editorAttributes.collectAsState()
    // Set from the container's focus changes.
    val addAttachmentIconState = remember { mutableStateOf(false) }
    // Lets a click on the field label move focus to the container below.
    val focusRequester = remember { FocusRequester() }
    // Read-only views never show the error background. The value is keyed on showError and the
    // read-only flag, so later changes to either update it.
    val errorState = remember(displayItem.showError, displayItem.isReadOnlyView) { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    // The sheet opens straight to expanded because the partial state is skipped.
    // confirmValueChange returns false for Hidden, so value changes that request Hidden are
    // refused.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { currentSheetState -> currentSheetState != SheetValue.Hidden }
    )
    // Tied to this composition so that click callbacks can launch suspending sheet work outside
    // composition.
    val scope = rememberCoroutineScope()

    // These three values are saveable, so the open editor, its mode and its enabled flag are
    // restored along with saved UI state.
    val editorShown = rememberSaveable { mutableStateOf(false) }
    val editorMode = rememberSaveable { mutableStateOf(-1) }
    val editorEnabled = rememberSaveable { mutableStateOf(true) }
    // The parent's attributes are read from the composition local and passed to every editor
    // helper.
    val parentAttributes = ParentAttributes.current

    // Order matters. The background comes before the padding so the error color also fills the
    // padded area. focusRequester and onFocusChanged come before focusable so they attach to the
    // focus target it creates.
    val container = Modifier
        .background(if (errorState.value) ModusTheme.colors.errorContainer else Color.Unspecified)
        .padding(start = 16.dp, end = 16.dp)
        .focusRequester(focusRequester)
        .onFocusChanged { focusState ->
            addAttachmentIconState.value = focusState.isFocused
        }
        .focusable()
        .kmpTestTag("typeViewJsonContainer")
    Column(
        modifier = container,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val instructions = displayItem.instructions
        Instructions(instructions,"typeViewJsonInstructions")
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The label is interactive only outside read-only views, and clicking it requests
            // focus for the container.
            FieldLabel(displayItem.label, "typeViewJsonLabel", displayItem.mandatory, !(displayItem.isReadOnlyView), { focusRequester.requestFocus() })
            // The add button is shown only for editable attributes
            if (attributeUiState.editable) {
                // The weighted spacer pushes the add button to the row's end.
                Spacer(modifier = Modifier.weight(1f))
                // adding the add button
                if (attributeUiState.config == null || attributeUiState.config?.isAddButtonVisible == true) {
                    // The view model is initialised during composition, and only while editor
                    // attributes are still null and a new value template exists. Once editor
                    // attributes are set, this branch stops running.
                    if (editorAttributesState.value == null) {
                        // Inside apply, this is the template, and it is passed as the last
                        // argument.
                        attributeUiState.newValueTemplate?.apply {
                            initViewModel(viewModel,domainItemTypeId,attributeUiState,parentAttributes,editorEnabled,editorMode,this)
                        }
                    }
                    ModusButton(
                        text = text(SharedRes.strings.add),
                        iconPainter = SharedRes.images.multi_attribute_list_add,
                        buttonSize = ButtonSize.X_SMALL,
                        buttonType = ButtonType.PILL,
                        onClick = {
                            attributeUiState.newValueTemplate?.apply {
                                // Adding runs in a coroutine so the helper can suspend while it
                                // works on the sheet state.
                                scope.launch {
                                    addEntryJob(this,onAttributeEditorUiEvent,sheetState,editorMode,editorEnabled,editorShown,viewModel,domainItemTypeId,attributeUiState, parentAttributes)
                                }
                            }
                        },
                    )
                }
            }
        }
        val items = displayItem.value
        Column(
            modifier = Modifier
                .fillMaxSize()
                .kmpTestTag("multiAttributeListContainer-${attributeUiState.columnName}"),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The index counts every entry, hidden ones included, so edit and delete always refer
            // to the entry's position in the full list.
            items.forEachIndexed { index, mapObject ->
                val key = mapObject.keys.firstOrNull { it == "_status" } ?: ""
                // An entry is hidden only when its status value equals "DELETED". For example,
                // {"_status": "DELETED", ...} is skipped, while {"_status": "NEW"} or a map with
                // no status is drawn.
                if (mapObject[key]?.value != "DELETED") {
                    val summaryDisplayFields = attributeUiState.config?.summaryDisplayFields
                    // The delete button defaults to visible when config or the flag is missing.
                    val isDeleteRemoveButtonVisible = (attributeUiState.config?.isDeleteButtonVisible?:true)
                    JsonCard(
                        summaryDisplayFields = summaryDisplayFields,
                        mapObject = mapObject,
                        deleteRemoveButtonVisible = isDeleteRemoveButtonVisible,
                        onDetailsClick = {
                            val isCanViewFieldsSummaryScreen = (attributeUiState.config?.isCanViewDetailScreen?:true)
                            val isEditButtonVisible = attributeUiState.editable && (attributeUiState.config?.isEditButtonVisible?:true)
                            val isOpenEditorShown = isEditButtonVisible || isCanViewFieldsSummaryScreen
                            if (isOpenEditorShown) {
                                // The editor opens when editing is allowed or detail viewing is
                                // allowed. The editable argument carries only the edit flag, so a
                                // non-editable attribute with default config (detail view true)
                                // opens with editable false.
                                scope.launch {
                                    val editAction = editEntryJob(
                                        index = index, editable = isEditButtonVisible,
                                        entry = mapObject, sheetState = sheetState, editorMode = editorMode, editorEnabled = editorEnabled, editorShown = editorShown, viewModel = viewModel, domainItemTypeId = domainItemTypeId, attributeUiState = attributeUiState, parentAttributes = parentAttributes
                                    )
                                    editAction
                                }
                            }
                        },
                        onDeleteRowClick = {
                            onAttributeEditorUiEvent(AttributeEditorUiEvent.OnDeleteRowEvent(
                                    columnName = displayItem.attributeColumnName,
                                    value = markItemAsDeleted(items, index)
                                ))
                        },
                        onUiEvent = {}
                    )
                }
            }
        }
        // Add and Edit screen
        if (editorShown.value && editorAttributesState.value != null) {
            // A missing alias leaves the title text without a hint.
            val hintValue = attributeUiState.aliasName ?: ""
            // Add mode is chosen when editorMode is -1. For example, after an add it is -1 and the
            // add title is used, while an edit gives the edit title.
            val addRowTitle = editorMode.value == -1
            var title: String = if (addRowTitle) {
                text(SharedRes.strings.multi_attribute_list_add, hintValue)
            } else {
                text(SharedRes.strings.multi_attribute_list_edit, hintValue)
            }
            // Paged editors take the title of their first page when one is configured
            if (attributeUiState.config?.pagingSupported == true) {
                // The title comes from the label of page "1", chosen by add or edit mode. The
                // default title is kept when that page or its label is missing.
                title = attributeUiState.config?.pageTitle?.get("1")?.getLabel(addRowTitle) ?: title
            }
            // Passed to the container, which runs it before moving between pages. The helper reads
            // the view model, the parent attributes and the editor mode.
            val applyFilterBeforeNavigation: () -> Unit = {
                applyFilterBeforePageTransistion(viewModel,parentAttributes,editorMode)
            }
            // Receives the edited attribute states keyed by name and hands them, with the current
            // items and the display item, to onSubmit, which also gets the sheet and the editor
            // flags.
            val onSubmitFunction: (Map<String, AttributeUiState>) -> Unit = { event ->
                onSubmit(
                    viewModel = viewModel,
                    onAttributeEditorUiEvent = onAttributeEditorUiEvent,
                    items = items,
                    onValueChanged = onValueChanged,
                    displayItem = displayItem,
                    scope = scope,
                    editorMode = editorMode,
                    sheetState = sheetState,
                    editorShown = editorShown,
                    event = event
                )
            }
            // Dismissing runs toggleEditorJob on the sheet and editorShown in a coroutine rather
            // than changing the state directly.
            val onDismissFunction: () -> Unit = {
                scope.launch {
                    toggleEditorJob(sheetState,editorShown)
                }
            }
            // isCreate uses the same -1 test as the title, so the container and the title always
            // agree on add versus edit.
            ChildAttributesEditorContainer(
                viewModel = viewModel,
                applyFilterBeforeNavigation = applyFilterBeforeNavigation,
                attributeUiState = attributeUiState,
                sheetState = sheetState,
                onUiEvent = onAttributeEditorUiEvent,
                title = title,
                saveButtonState = saveButtonState,
                isCreate = editorMode.value == -1,
                onSubmit = onSubmitFunction,
                onDismiss = onDismissFunction
            )
        }
    }
}
