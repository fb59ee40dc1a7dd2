/*
 * Renders a list field whose rows are maps from column name to attribute state. Each row becomes a
 * card unless its _status value is DELETED, and the field has an add button and a modal bottom
 * sheet that edits one row held in a ChildAttributesViewModel keyed by the column name. The sheet
 * is composed only while showEditor is true and the view model has editor attributes.
 * selectedEditIdx, -1 for a new row, decides whether saving appends or replaces. Saving updates
 * the view model, rebuilds the list through processForSave, sends it as a ValueChangedEvent and
 * hides the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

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
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.AddEditLabels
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
import com.welvavex.kmp.compose.ui.screens.parentAttributes
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.util.warn
import androidx.compose.material3.DropdownMenu
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.module.ui.MoreActionsSheet
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.ui.isUseMetricValue
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.rememberNavigator
import androidx.compose.runtime.getValue
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.screens.AttributesPage
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.modus.ButtonStyle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import com.welvavex.kmp.util.info
import androidx.compose.foundation.layout.WindowInsets
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

/**
 * Shows a multi attribute list as a column of JSON cards with an add button and
 * a bottom sheet editor for creating or editing a row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TypeViewJsonComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // Item type id from the surrounding composition; it is handed to the view model as the parent
    // item type whenever the editor is initialised.
    val domainItemTypeId = DomainItemTypeId.current
    // Shared with the editor's save button. It starts enabled, EnableSaveButtonEvent sets it, and
    // createMapUpdateEvent turns it off as soon as a row is saved.
    val saveButtonEnabled = remember { mutableStateOf(true) }
    // Wraps onUiEvent so EnableSaveButtonEvent is caught here instead of going up. It is
    // remembered on onUiEvent, so the same lambda instance reaches the editor and the remember
    // keys below until the parent passes a new callback.
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit =
        remember(onUiEvent) {
            { attributeEditorUiEvent: AttributeEditorUiEvent ->
                handleEditorUiEvent(saveButtonEnabled, onUiEvent, attributeEditorUiEvent)
            }
        }
    // Keyed by column name, so two list fields on one screen get separate view models and separate
    // editor state.
    val childAttributeViewModel = koinViewModel<ChildAttributesViewModel>(
        key = attributeUiState.columnName,
    )

    // Display item holding the label, instructions, error flags, column name and, in value, the
    // current rows of the field.
    val typeViewJson = attributeUiState.createJsonDisplayItem()

    // Null until the view model has been given a row to edit; the editor sheet below is composed
    // only once this is non-null.
    val attributeListState = childAttributeViewModel.editorAttributes.collectAsState()
    // Mirrors whether the container holds focus; onFocusChanged below is what writes it.
    val addAttachmentIconVisibilityState = remember { mutableStateOf(false) }
    // Lets a tap on the field label move focus to the container.
    val focusRequester = remember { FocusRequester() }
    // Recomputed when showError or isReadOnlyView changes, and errors are never highlighted in a
    // read-only view.
    val isError = remember(typeViewJson.showError, typeViewJson.isReadOnlyView) { mutableStateOf(typeViewJson.showError && !typeViewJson.isReadOnlyView) }
    // skipPartiallyExpanded makes the sheet open straight to full height, and confirmValueChange
    // answers false for the Hidden value.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = ::sheetStateChangeAllowed,
    )
    // Scope bound to this composition, used for the sheet animations and for launching the add and
    // edit handlers.
    val coroutineScope = rememberCoroutineScope()
    // Saveable, so an open editor stays open across configuration changes; together with a
    // non-null editor state it decides whether the sheet is composed.
    val showEditor = rememberSaveable { mutableStateOf(false) }
    // -1 marks a new row. Any other value is the position in itemList of the row being edited,
    // rows marked DELETED included, and processForSave reads it at save time.
    val selectedEditIdx = rememberSaveable { mutableStateOf(-1) }
    // When false, typeViewJsonComposableInitViewModel copies every attribute with editable and
    // editableInEditMode turned off.
    val editingEnabled = rememberSaveable { mutableStateOf(true) }
    // Attributes of the parent item from the composition, passed to the view model on init and
    // before each page change.
    val savedFilter = parentAttributes.current

    // The error background applies only while isError is true; Color.Unspecified draws nothing
    // behind the field.
    val surfaceColor = if (isError.value) {
        ModusTheme.colors.errorContainer
    } else {
        Color.Unspecified
    }

    // background comes before padding, so the error colour also covers the 16dp side padding.
    // onFocusChanged sits before focusable, so it observes this node's own focus.
    Column(
        modifier = Modifier.background(surfaceColor)
            .padding(start = 16.dp, end = 16.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                addAttachmentIconVisibilityState.value = it.isFocused
            }
            .focusable()
            .kmpTestTag("typeViewJsonContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Instructions(typeViewJson.instructions, "typeViewJsonInstructions")

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // apply exposes the display item's label, mandatory and isReadOnlyView to FieldLabel.
            typeViewJson.apply {
                // The label's click requests focus for the container, which flips
                // addAttachmentIconVisibilityState through onFocusChanged.
                FieldLabel(
                    text = label,
                    testTag = "typeViewJsonLabel",
                    isMandatory = mandatory,
                    isEnabled = !isReadOnlyView,
                    onClick = { focusRequester.requestFocus() },
                )
            }
            // Add controls are composed only for editable attributes; the weighted Spacer pushes
            // the button to the end of the row.
            if (attributeUiState.editable) {
                // Right align the "+ Add" button
                Spacer(modifier = Modifier.weight(1f))
                // != false treats a missing config or a null flag as visible; only an explicit
                // false hides the button.
                if (attributeUiState.config?.isAddButtonVisible != false) {
                    // While the view model holds no row, it is seeded from the new value template
                    // during composition, on every composition that still finds it null. A null
                    // template leaves it null, and the sheet then stays hidden.
                    if (attributeListState.value == null) {
                        @Suppress("UNCHECKED_CAST")
                        val addNewValueTemplate = attributeUiState.newValueTemplate as Map<String, AttributeUiState>?
                        addNewValueTemplate?.let { transientEntity ->
                            // No editor entity exists yet, so create it from the new value template.
                            typeViewJsonComposableInitViewModel(
                                childAttributeViewModel,
                                domainItemTypeId,
                                attributeUiState,
                                savedFilter,
                                selectedEditIdx,
                                editingEnabled,
                                transientEntity,
                            )
                        }
                    }

                    val addButtonText = text(SharedRes.strings.add)

                    // Click handler for the add button, rebuilt only when one of the listed keys
                    // changes, such as a new attributeUiState or a new callback wrapper.
                    val launchEditor: () -> Unit = remember(
                        attributeUiState,
                        coroutineScope,
                        selectedEditIdx,
                        editingEnabled,
                        showEditor,
                        childAttributeViewModel,
                        domainItemTypeId,
                        savedFilter,
                        onAttributeEditorUiEvent,
                        sheetState,
                    ) {
                        {
                            // The template is read again at click time; with no template the click
                            // does nothing.
                            @Suppress("UNCHECKED_CAST")
                            val newValueTemplate = attributeUiState.newValueTemplate as Map<String, AttributeUiState>?
                            newValueTemplate?.let { transientEntity ->
                                coroutineScope.launch {
                                    // Runs in a coroutine on the composition scope and receives
                                    // the template plus every editor state holder, so the editor
                                    // can be prepared and the sheet driven from there.
                                    typeViewJsonComposableCreateNewItem(
                                        transientEntity,
                                        onAttributeEditorUiEvent,
                                        sheetState,
                                        selectedEditIdx,
                                        editingEnabled,
                                        showEditor,
                                        childAttributeViewModel,
                                        domainItemTypeId,
                                        attributeUiState,
                                        savedFilter,
                                    )
                                }
                            }
                        }
                    }
                    ModusButton(
                        text = addButtonText,
                        leadingIcon = SharedRes.images.multi_attribute_list_add,
                        size = ButtonSize.X_SMALL,
                        type = ButtonType.PILL,
                        onClick = launchEditor,
                    )
                }
            }
        }

        // Rows of the field, each a map from column name to attribute state; the cast is not
        // checked.
        @Suppress("UNCHECKED_CAST")
        val itemList = typeViewJson.value as List<Map<String, AttributeUiState>>
        // The test tag carries the column name, so each list field's container can be told apart.
        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag("multiAttributeListContainer-${attributeUiState.columnName}"),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // index counts every row, deleted ones included, so edit and delete indexes match
            // positions both in itemList and in the list sent back.
            itemList.forEachIndexed { index, item ->
                val key = item.keys.firstOrNull { it == "_status" } ?: ""
                // value is the row's _status attribute when the row has one.
                val value = item[key]
                // Rows whose status value is DELETED stay in the list but get no card. Example:
                // rows [A, B(DELETED), C] show cards for A and C, and C keeps index 2.
                if (value?.value != "DELETED") {
                    // The delete control defaults to visible when there is no config or no flag.
                    val deleteButtonVisible = attributeUiState.config?.isDeleteButtonVisible ?: true
                    // Per-row edit handler, keyed on index and item, so each card captures its own
                    // row.
                    val launchEditor = remember(attributeUiState, coroutineScope, selectedEditIdx, index, editingEnabled, showEditor, childAttributeViewModel, domainItemTypeId, savedFilter, item, sheetState) {
                        {
                            // Details default to viewable unless config sets isCanViewDetailScreen
                            // to false.
                            val canShowDetails = attributeUiState.config?.isCanViewDetailScreen != false
                            // Editing needs both an editable attribute and an edit button that
                            // config does not hide. Example: editable false with no config gives
                            // canEdit false and canShowDetails true, so the editor still opens,
                            // with canEdit passed as false.
                            val canEdit = attributeUiState.editable && attributeUiState.config?.isEditButtonVisible != false
                            // Open the editor only when the row can be edited or its details can be viewed
                            if (canEdit || canShowDetails) {
                                coroutineScope.launch {
                                    // Launched the same way as the add handler, and it receives
                                    // the row, its index and canEdit together with the editor
                                    // state holders.
                                    typeViewJsonComposableEditIndex(
                                        index,
                                        canEdit,
                                        item,
                                        sheetState,
                                        selectedEditIdx,
                                        editingEnabled,
                                        showEditor,
                                        childAttributeViewModel,
                                        domainItemTypeId,
                                        attributeUiState,
                                        savedFilter,
                                    )
                                }
                            }
                        }
                    }
                    // Captures itemList and index, so the delete marks the row as it was when this
                    // card was composed.
                    val onDelete = remember(onAttributeEditorUiEvent, typeViewJson, itemList, index) {
                        {
                            // The event carries the whole list with the row marked by
                            // markItemAsDeleted, not just an index; a row without _status is
                            // dropped from that list instead.
                            onAttributeEditorUiEvent(
                                AttributeEditorUiEvent.OnDeleteRowEvent(
                                    typeViewJson.attributeColumnName,
                                    markItemAsDeleted(itemList, index),
                                ),
                            )
                        }
                    }
                    // With no summaryDisplayFields configured, the card falls back to its first
                    // visible fields; the action callback is a no-op here.
                    JsonCard(
                        attributeUiState.config?.summaryDisplayFields ?: emptyList(),
                        item,
                        deleteButtonVisible,
                        launchEditor,
                        onDelete,
                        {},
                    )
                }
            }
        }

        // Both conditions are needed: showEditor alone does not compose the sheet until the view
        // model holds a row.
        if (showEditor.value && attributeListState.value != null) {
            // -1 selects the add title; any other index selects the edit title.
            val newEntry = selectedEditIdx.value == -1
            val title = if (newEntry) {
                // aliasName falls back to empty text when it is absent.
                text(SharedRes.strings.multi_attribute_list_add, attributeUiState.aliasName ?: "")
            } else {
                text(SharedRes.strings.multi_attribute_list_edit, attributeUiState.aliasName ?: "")
            }
            // With paging, page 1's AddEditLabels supply the title through getLabel(newEntry). A
            // missing page 1 entry, a value of another type or a null label falls back to the
            // plain title.
            @Suppress("UNCHECKED_CAST")
            val editorTitle = if (attributeUiState.config?.pagingSupported == true) {
                (attributeUiState.config?.pageTitle?.get("1") as? AddEditLabels)?.getLabel(newEntry)
                    ?: title
            } else {
                title
            }

            // Passed to the editor as applyFilter. pagingRoutes calls it before moving to the next
            // page, telling the view model whether the row is new.
            val onEditorDismiss = remember(childAttributeViewModel, savedFilter, selectedEditIdx) {
                {
                    applyFilterBeforePageTransistion(childAttributeViewModel, savedFilter, selectedEditIdx)
                    // Makes the lambda's result Unit, so it fits the () -> Unit parameter.
                    Unit
                }
            }

            // Save handler: it stores the edited map in the view model, sends the rebuilt list,
            // then starts hiding the sheet, in that order.
            val onEditorSelect = remember(childAttributeViewModel, onAttributeEditorUiEvent, itemList, selectedEditIdx, onValueChanged, typeViewJson, coroutineScope, sheetState, showEditor) {
                { updatedAttributes: Map<String, AttributeUiState> ->
                    childAttributeViewModel.updateEditorAttributes(updatedAttributes)
                    // selectedEditIdx is read when saving, so a row opened for editing is replaced
                    // and a new row is appended.
                    createMapUpdateEvent(
                        onAttributeEditorUiEvent,
                        itemList,
                        updatedAttributes,
                        onValueChanged,
                        typeViewJson,
                        selectedEditIdx.value,
                    )
                    // Hides the sheet in a coroutine; showEditor turns false only after the hide
                    // animation.
                    handleEditorSelected(coroutineScope, sheetState, showEditor)
                }
            }

            // Close handler shared by the sheet's drag handle, dismissal and the editor pages.
            val onEditorClosed: () -> Unit = remember(coroutineScope, sheetState, showEditor) {
                {
                    coroutineScope.launch {
                        // hide() suspends until the sheet has slid out, so the flag is cleared
                        // afterwards and the sheet leaves the composition only once it is off
                        // screen.
                        sheetState.hide()
                        showEditor.value = false
                    }
                }
            }

            // Editor events pass through onAttributeEditorUiEvent, so save-enable events from
            // inside the sheet reach saveButtonEnabled.
            ChildAttributesEditorContainer(
                childAttributeViewModel,
                onEditorDismiss,
                attributeUiState,
                sheetState,
                onAttributeEditorUiEvent,
                editorTitle,
                saveButtonEnabled,
                newEntry,
                onEditorSelect,
                onEditorClosed,
            )
        }
    }
}

// EnableSaveButtonEvent only sets the save button; every other event goes on to onUiEvent.
private fun handleEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    // Example: EnableSaveButtonEvent(false) sets saveButtonState to false and is not forwarded to
    // onUiEvent.
    if (event is AttributeEditorUiEvent.EnableSaveButtonEvent) {
        saveButtonState.value = event.enable
    } else {
        onUiEvent.invoke(event)
    }
}

// A swipe or a tap outside never closes the editor sheet; only its own buttons do.
@OptIn(ExperimentalMaterial3Api::class)
private fun sheetStateChangeAllowed(newState: SheetValue): Boolean = isNotHidden(newState)

// Hands the rows to the view model: a new entry (editorIndex -1) gets the default values, and a
// row opened only to view its details is made read-only.
internal fun typeViewJsonComposableInitViewModel(
    viewModel: ChildAttributesViewModel,
    domainItemTypeId: String?,
    rootAttributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    mapObject: Map<String, AttributeUiState>,
) {
    // isCreateNewRecord is true only when editorIndex is -1, so callers set the index before
    // calling this.
    viewModel.init(
        isCreateNewRecord = editorIndex.value == -1,
        parentDomainItemTypeId = domainItemTypeId,
        parentAttributeId = rootAttributeUiState.attributeDefinitionId,
        parentAttributes = parentAttributes,
        initialState = if (editorEditingEnabled.value) {
            mapObject
        } else {
            // Read-only path: every attribute of the row is copied with both edit flags off, and
            // the map passed in is not changed.
            mapObject.mapValues { (_, attr) -> attr.copy(editable = false, editableInEditMode = false) }
        },
    )
}

/**
 * Asks the view model to apply its filter for the parent attributes; the flag tells it whether the
 * row is new, meaning its index is -1.
 */
private fun applyFilterBeforePageTransistion(
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>
) {
    viewModel.applyFilterBeforePageTransistion(parentAttributes, editorIndex.value == -1)
}

// Sends the list with the saved row added (exploded when it holds several values) or replaced.
@OptIn(ExperimentalMaterial3Api::class)
private fun createMapUpdateEvent(
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    childAttributeList: List<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    displayItem: TypeViewJsonDisplayItem,
    editorIndex: Int,
) {
    // Through the handler wrapper this disables the save button as the save starts. The editor's
    // LaunchedEffect enables it again when the editor next enters the composition or its attribute
    // definition id changes.
    onAttributeEditorUiEvent.invoke(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
    // Works on a copy, so the list the field currently shows is not changed in place.
    val newValues = childAttributeList.toMutableList()
    // explodeOnCreate is true here, so every new row is split per exploding attribute.
    processForSave(editorIndex, true, newValues, newValue)
    // The whole rebuilt list is sent under the field's column name.
    onValueChanged.invoke(AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, newValues))
}

// The sheet slides away before the editor leaves the composition.
@OptIn(ExperimentalMaterial3Api::class)
private fun handleEditorSelected(scope: CoroutineScope, sheetState: SheetState, editorVisible: MutableState<Boolean>) {
    scope.launch { typeViewJsonComposableHideEditor(sheetState, editorVisible) }
}

// Used during save. A new entry (childItemIndex == -1) is either exploded into one entry per
// value of its exploding attributes and then adjusted for stock item lists, or added as it is.
// An existing entry is adjusted for stock item lists and replaces the entry at childItemIndex.
private fun processForSave(
    childItemIndex: Int,
    explodeOnCreate: Boolean,
    childAttributeList: MutableList<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>
) {
    // Example: an index of -1 with a row holding three selected coded values appends three rows,
    // while index 2 replaces the third row with one adjusted row.
    if (childItemIndex == -1) {
        // New entry: split attributes holding several values into separate entries if requested.

        if (explodeOnCreate) {
            val newValues = explode(newValue)
            val updatedValues = updateChildAttributesForStockItemList(newValues)
            // Exploded rows are appended after every existing row, including deleted ones.
            childAttributeList.addAll(updatedValues)
        } else {
            // Without exploding, the row is appended as it is, with no stock item adjustment.
            childAttributeList.add(newValue)
        }
    } else {
        // Existing entry being edited.
        val updatedValue = updateChildAttributesForStockItemListEdit(newValue)
        // set throws IndexOutOfBoundsException when the index is not a valid position in the list.
        childAttributeList.set(childItemIndex, updatedValue)
    }
}

/**
 * Returns a copy of the list where the "_status" attribute of the entry at [index] is set to
 * "DELETED". If the entry has no such attribute, the entry is removed from the returned list.
 */
private fun markItemAsDeleted(
    childAttributeList: List<Map<String, AttributeUiState>>,
    index: Int
): List<Map<String, AttributeUiState>> {
    // Copying both the list and the row leaves the caller's list and row map untouched; an index
    // outside the list throws.
    val mutableList = childAttributeList.toMutableList()
    val deletedItem = mutableList[index].toMutableMap()
    // The row is removed first and then put back at the same index, so the other rows keep their
    // positions. Example: [A, B, C] with index 1 gives [A, B', C] with B' set to DELETED; without
    // _status it gives [A, C].
    mutableList.removeAt(index)
    val statusKey = deletedItem.keys.find { it == "_status" }
    if (statusKey != null) {
        val state = deletedItem[statusKey]
        if (state != null) {
            deletedItem[statusKey] = state.copy(value = "DELETED")
            mutableList.add(index, deletedItem)
        }
    }

    return mutableList
}

/**
 * Splits an entry into one entry per value of each exploding attribute: multi-select coded
 * values not configured as a single child attribute value, and stock item lists.
 * For each exploding attribute, every entry produced so far is split again. Attributes configured
 * with splitChildAttributeValueByAttribute for the exploding attribute get an equal share of
 * their numeric value.
 */
fun explode(
    newValue: Map<String, AttributeUiState>,
): List<Map<String, AttributeUiState>> {
    // Starts from the single entry. For each exploding column the list is replaced by the split
    // result, so the output is the cross product of all exploding values.
    var mutableList: MutableList<Map<String, AttributeUiState>> = mutableListOf()

    // A linked set, so columns are split in the row's key order.
    val fieldsToExplode = mutableSetOf<String>()

    // Collect the names of attributes that explode
    newValue
        .forEach { (key, attributeUiState) ->
        val singleChild = attributeUiState.config?.isSingleChildAttributeValue == true
        // Example: a multi-select coded value is split unless its config marks it
        // isSingleChildAttributeValue, while a stock item list is split whatever its config says.
        val addKey = (attributeUiState.fieldType == FieldType.CODED_VALUE && attributeUiState.multiSelect && !singleChild)
            || attributeUiState.fieldType == FieldType.FieldTypeStockItemList

        if (addKey) {
            fieldsToExplode.add(key)
        }

    }
    mutableList.add(newValue)

    // Repeat for each exploding attribute
    fieldsToExplode.forEach { currentColumnNameToExpand ->
        val explodedEntries: MutableList<Map<String, AttributeUiState>> = ArrayList()

        // Iterate over the previous sets of attributes
        mutableList.forEach { childValues ->
            val attributeToExpandUiState = childValues[currentColumnNameToExpand]
            // A value that is not a Collection is handled like an empty one.
            @Suppress("UNCHECKED_CAST")
            val fieldToExpandValues = attributeToExpandUiState?.value as? Collection<Any>
            // Without values, keep the entry with a null value for the exploding attribute.
            if (fieldToExpandValues.isNullOrEmpty()) {
                // Such an entry is kept once, with the exploding column set to null.
                explodedEntries.add(childValues.mapValues {
                    if (it.key == currentColumnNameToExpand) {
                        it.value.copy(
                            value = null,
                        )
                    } else
                        it.value
                })
            } else
            fieldToExpandValues.forEach { fieldToExpandValue ->
                // Stock item values that are in error or have no value are skipped.
                val skipValue = attributeToExpandUiState?.fieldType == FieldType.FieldTypeStockItemList
                    && (fieldToExpandValue as? StoreroomMaterials).let { it?.isError == true || it?.value == null }
                // When every stock value of an entry is skipped, that entry produces no output and
                // disappears from the result.
                if (!skipValue) {
                    explodedEntries.add(
                        childValues.mapValues {
                            // Each output entry takes one element of the collection as this
                            // column's value.
                            if (it.key == currentColumnNameToExpand) {
                                it.value.copy(
                                    value = fieldToExpandValue,
                                )
                            } else if (it.value.config?.splitChildAttributeValueByAttribute == currentColumnNameToExpand) {
                                // Take splitChildAttributeValueByAttribute config into account
                                // and create an equal part of the same for each child
                                when (it.value.fieldType) {
                                    // The divisor counts every element, skipped stock values
                                    // included. Example: 10.0 split by a column with two values
                                    // gives 5.0 in each entry; a value that is not a Double
                                    // becomes null.
                                    FieldType.FieldTypeDouble -> {
                                        // Explode the value into equal quantities
                                        it.value.copy(
                                            value = (it.value.value as? Double)?.div(fieldToExpandValues.size)
                                        )
                                    }

                                    // Integers are turned into Long and divided with truncation.
                                    // Example: 7 split over 2 values gives 3 in each entry.
                                    FieldType.FieldTypeInteger -> {
                                        // Explode the value into equal quantities
                                        it.value.copy(
                                            value = (it.value.value as? Number)?.toLong()
                                                ?.div(fieldToExpandValues.size)
                                        )
                                    }

                                    else -> {
                                        // Other types keep their full value in every output entry,
                                        // and only a warning is logged.
                                        warn("Attribute ${it.value.columnName} type ${it.value.fieldType} not expected for config splitChildAttributeValueByAttribute (should be a numeric type)")
                                        it.value
                                    }
                                }
                            } else
                                it.value
                        })
                }
            }
        }
        // The next exploding column splits these entries again. Example: colours [red, blue] then
        // sizes [S, M, L] give 2 × 3 = 6 entries.
        mutableList = explodedEntries
    }

    // With no exploding columns, the result is a one-element list holding the original map.
    return mutableList
}

/**
 * For each entry holding a [StoreroomMaterials] value in "material_storeroom_stock", fills
 * "material_material", "material_storeroom", "material_storeroom_stock" and "material_units"
 * from it. Other entries are copied unchanged.
 */
fun updateChildAttributesForStockItemList(
    mutableList: List<Map<String, AttributeUiState>>
): List<Map<String, AttributeUiState>> {

    val newList: MutableList<Map<String, AttributeUiState>> = mutableListOf()
    mutableList.forEach { newValue ->

        val valuesMap = mutableMapOf<String, AttributeUiState>()
        // Only a StoreroomMaterials value triggers the update; any other value, or a missing
        // column, copies the entry unchanged.
        val stockValue = newValue["material_storeroom_stock"]?.value as? StoreroomMaterials

        if (stockValue != null) {
            // The entry must also hold material_material, material_storeroom and material_units,
            // or the !! lookups throw.
            valuesMap["material_material"] = newValue["material_material"]!!.copy(
                value = stockValue.materialSid,
            )

            // Keeps the part of storeRoom before the first "-=-" and appends "-=--1". Example:
            // "A-=-B" becomes "A-=--1".
            valuesMap["material_storeroom"] =
                newValue["material_storeroom"]!!.copy(
                    value = stockValue.storeRoom?.substringBefore("-=-") +
                            "-=--1"
                )
            // Wrapped in a one-element ArrayList, the shape that
            // updateChildAttributesForStockItemListEdit later reads back at index 0.
            valuesMap["material_storeroom_stock"] =
                newValue["material_storeroom_stock"]!!.copy(value = arrayListOf(stockValue))
            valuesMap["material_units"] = newValue["material_units"]!!.copy(
                value = stockValue.value
            )
            // The four material columns are put first, so in the new map they come before the
            // row's other columns. With no summary fields configured, the card header follows that
            // order.
            valuesMap.putAll(
                newValue.filter { entry -> entry.key !in setOf(
                        "material_material",
                        "material_storeroom",
                        "material_storeroom_stock",
                        "material_units"
                    )
                }
            )
        } else {
            valuesMap.putAll(newValue)
        }

        newList.add(valuesMap)
    }
    return newList
}

/**
 * For an edited entry whose "material_storeroom_stock" value is a list, fills "material_material",
 * "material_storeroom" and "material_units" from the first [StoreroomMaterials] of that list.
 */
fun updateChildAttributesForStockItemListEdit(newValue: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
    // Only an ArrayList value counts; any other value returns the entry unchanged.
    val stockValueList = newValue["material_storeroom_stock"]?.value as? ArrayList<*>

    return if (stockValueList != null) {
        // Throws when the list is empty or its first element is not a StoreroomMaterials; any
        // further elements are ignored.
        val stockValue: StoreroomMaterials = stockValueList[0] as StoreroomMaterials

        // mapValues keeps the key order, and material_storeroom_stock itself is left as it was.
        newValue.mapValues { entry ->
            when (entry.key) {
                "material_material" -> entry.value.copy(value = stockValue.materialSid)
                "material_storeroom" -> entry.value.copy(
                    value = stockValue.storeRoom?.substringBefore("-=-") +
                            "-=--1"
                )

                "material_units" -> entry.value.copy(value = stockValue.value)
                else -> entry.value
            }
        }
    } else newValue
}

/**
 * Card for one row: tapping the card runs onClick, and the more button opens a sheet of quick
 * actions whose EDIT and DELETE choices route back to onClick and onDelete.
 */
@Composable
private fun JsonCard(
    summaryDisplayFields: List<String>,
    displayItem: Map<String, AttributeUiState>,
    showDeleteButton: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Quick actions come from the shared config; when the list is empty, tapping the more button
    // shows nothing.
    val actions = QuickActionConfigUtil.getELMQuickActionConfig().listActions
    // Saveable, so an open actions sheet survives configuration changes.
    var showMoreActionsSheet = rememberSaveable { mutableStateOf(false) }
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    ModusCard(
        onClick = onClick,
        testTag = "domainItemListItemContainerTag",
        content = {
            JsonCardContent(
                showDeleteButton, showMoreActionsSheet, summaryDisplayFields,
                displayItem, performAction
            )
        }
    )
    // The actions sheet is composed only while it is requested and there are actions to list.
    if (showMoreActionsSheet.value && actions.isNotEmpty()) {
        // Hide the sheet before removing it from the composition
        val onClose: () -> Unit = {
            scope.launch {
                // hide() suspends until the sheet is off screen, and only then does the flag
                // remove it from the composition.
                moreActionsSheetState.hide()
                showMoreActionsSheet.value = false
            }
        }
        val onOptionsSelected = { actionName: String ->
            onActionSelected(
                onClick = onClick,
                onClose = onClose,
                onDelete = onDelete,
                actionName = actionName
            )
        }
        MoreActionsSheet(
            sheetState = moreActionsSheetState,
            onOptionsSelected = { onOptionsSelected(it) },
            moreActions = actions,
            onClose = { onClose() }
        )
    }
}

/**
 * Dropdown holding a single Delete entry, shown while expanded; dismissal is left to onDismiss.
 */
@Composable
fun ShowMoreButtonComposable(
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    expanded: Boolean
) {
    DropdownMenu(
        modifier = Modifier.background(ModusTheme.colors.surface),
        expanded = expanded, onDismissRequest = onDismiss
    ) {
        ShowMoreButtonDropdownContent(
            onDelete = onDelete
        )
    }
}

// Lays out the summary fields of a card: the first field as a heading
// and the remaining non-blank fields as rows of body text.
@Composable
private fun CardContentSummaryDisplayFields(
    summaryDisplayFields: List<String>,
    displayItem: Map<String, AttributeUiState>,
    performAction: (useCaseAction: AttributeEditorUiEvent) -> Unit
) {
    // Metric preference from the composition, passed to every display item built for the card.
    val isUseMetric = isUseMetricValue.current
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // first() needs a non-empty list, and JsonCardContent calls this only with one. The
            // first field is always shown as the heading, even when its text is blank.
            ModusText(
                text = getSummaryTextForField(
                    columnName = summaryDisplayFields.first(),
                    displayItem = displayItem,
                    title = true,
                    isUseMetric = isUseMetric
                ),
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
        }
        // Fields after the first are shown only when their text is not blank, because
        // blankIfNoValue is set for them.
        summaryDisplayFields.drop(1)
            .forEach { field ->
                val summaryTextFormatted = getSummaryTextForField(
                    columnName = field,
                    displayItem = displayItem,
                    title = false,
                    blankIfNoValue = true,
                    isUseMetric = isUseMetric
                )
                if (summaryTextFormatted.isNotBlank()) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        ModusText(
                            text = summaryTextFormatted,
                            style = ModusTheme.typography.body,
                            color = ModusTheme.colors.onSurface,
                            modifier = Modifier.padding(top = 3.dp)
                        )
                    }
                }
            }
    }
}

// Lays out the first visible attribute field of a card as a header,
// followed by up to three further visible fields.
@Composable
private fun CardContentFirstXFields(
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Metric preference from the composition, passed to every display item built for the card.
    val isUseMetric = isUseMetricValue.current

    // Keep only visible attributes
    val visibleDisplayItems = displayItem.filterValues { it.visible }

    // Example: five visible fields show the first as the header and the next three below, and the
    // fifth is left out.
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Display first attribute field
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A row with no visible attribute has no header. Which field becomes the header
            // follows the iteration order of displayItem, which filterValues keeps.
            val firstAttributeColumnName = visibleDisplayItems.keys.firstOrNull() ?: return@Row
            // The header uses valueDisplayText because title is true; the rows below use
            // cardDisplayText.
            val displayText = getSummaryTextForField(firstAttributeColumnName, visibleDisplayItems, true, isUseMetric = isUseMetric)

            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface,
            )
        }

        // Display up to three further attribute fields
        visibleDisplayItems.keys.drop(1).take(3).forEach { childAttributeColumnName ->
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                val displayText = getSummaryTextForField(childAttributeColumnName, visibleDisplayItems, false, isUseMetric = isUseMetric)

                ModusText(
                    modifier = Modifier.padding(top = 2.dp),
                    text = displayText,
                    style = ModusTheme.typography.body,
                    color = ModusTheme.colors.onSurface,
                )
            }
        }
    }
}

/**
 * Hosts the editor in a modal bottom sheet; dismissing the sheet returns a paged editor to page 1
 * before it closes.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun ChildAttributesEditorContainer(
    viewModel: ChildAttributesViewModel,
    applyFilter: () -> Unit,
    attributeUiState: AttributeUiState,
    bottomSheetState: SheetState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    title: String,
    saveButtonState: MutableState<Boolean>,
    isCreate: Boolean,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit

) {

    // Navigator for the paged editor, passed down to the sheet content.
    val navigator: Navigator = rememberNavigator("jsonPaging")

    // Runs on dismiss: with paging, it navigates to page 1 and clears the back stack, so the next
    // open starts on the first page, then it closes.
    val closeSheet = remember(attributeUiState, navigator, onClose) {
        {

            val config = attributeUiState.config
            // Navigate to first page
            if (config?.pagingSupported==true) {
                navigator.navigate("/paging/1", NavOptions(popUpTo = PopUpTo.First()))
            }
            onClose()
        }
    }
    ModalBottomSheet(
        onDismissRequest = closeSheet,
        sheetState = bottomSheetState,
        dragHandle = {
            ChildAttributesEditorDragHandle(attributeUiState, title, onClose)
        },
        contentWindowInsets = { sheetWindowInsets() }
    ) {
        // The sheet content chooses between the paged editor and the single-page editor.
        childAttributesEditorSheetContent(attributeUiState, saveButtonState, onUiEvent, applyFilter, viewModel, isCreate, navigator, onClose, onSave)
    }
}

/**
 * Paged editor with one route per page in config.pageFields, starting at /paging/1.
 */
@Composable
private fun ChildAttributesEditorPages(
    attributeDefinitionId: String,
    config: AttributeDefinitionData.Config,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    applyFilter: () -> Unit,
    viewModel: ChildAttributesViewModel,
    isCreate: Boolean,
    onClose: () -> Unit,
    navigator: Navigator,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {


    val pageFields = config.pageFields
    val pageTitles = config.pageTitle
    val pageNextButtonTitles = config.pageNextButtonTitle

    // All three page maps are required; if any of them is null, the sheet body stays empty.
    if (pageFields != null && pageTitles != null && pageNextButtonTitles != null) {


        // Navigator used by the NavHost and the routes built below.
        val navigator = rememberNavigator("jsonPaging")

        // The route builder is remembered on its inputs, so the graph is rebuilt only when one of
        // them changes.
        NavHost(navigator = navigator, initialRoute = "/paging/1", builder = remember<RouteBuilder.() -> Unit>(
            pageFields, pageNextButtonTitles, isCreate, attributeDefinitionId, viewModel, saveButtonState, onUiEvent,
            pageTitles, applyFilter, navigator, onClose, onSave
        ) {
            {
                pagingRoutes(
                    pageFields,
                    pageNextButtonTitles,
                    isCreate,
                    attributeDefinitionId,
                    viewModel,
                    saveButtonState,
                    onUiEvent,
                    pageTitles,
                    applyFilter,
                    navigator,
                    onClose,
                    onSave
                )
            }
        })
    }

}

/**
 * Text for one column of a card: title picks valueDisplayText, otherwise cardDisplayText. With
 * blankIfNoValue set, a blank valueDisplayText gives empty text even when cardDisplayText is not
 * blank.
 */
private fun getSummaryTextForField(
    columnName: String, displayItem: Map<String, AttributeUiState>, title: Boolean, blankIfNoValue: Boolean = false, isUseMetric: Boolean = false
): String {

    val attrUiState = displayItem.get(columnName);

    if (attrUiState != null) {

        // The factory may return null for types it cannot display.
        val attributeEditor =
            TypeViewDisplayItemFactory.CreateDisplayItem(attrUiState, isUseMetric)
        if (attributeEditor != null) {
            return if(blankIfNoValue && attributeEditor.valueDisplayText.isBlank())
            {
                ""
            }else  if (title) attributeEditor.valueDisplayText else attributeEditor.cardDisplayText

        } else {
            warn(
                "TypeViewJsonComposable failed to create summary text for attribute columnName: [${attrUiState.columnName}] attribute type: [${attrUiState.fieldType}] attribute id: [${attrUiState.attributeDefinitionId}]"
            )
            // This fallback text is shown on the card itself, after a warning is logged.
            return "Not supported " + attrUiState.columnName + " " + attrUiState.fieldType
        }

    } else {
        warn("TypeViewJsonComposable failed to find attribute to create summary text for attribute columnName: [$columnName]")
        // A configured column missing from the row shows this fallback text on the card.
        return "Field missing " + columnName
    }
}

// Lays out one page of the attribute editor; shows NoItemsFound when none of the page's
// attributes is visible.
@Composable
fun Page(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    totalPages: Int,
    pageIndex: Int,
    fields: List<String>,
    title: String,
    nextButtonTitle: String,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Page 1 gets a header with only a close button; later pages also get a back button.
        when {
            pageIndex > 1 ->
                DragHandleWithTitleAndBack(
                    title = title,
                    showClose = true,
                    isBackEnabled = true,
                    onBack = onBack,
                    testTag = title,
                    onClose = onClose,
                )
            else ->
                DragHandleWithTitleAndClose(
                    title = title,
                    showClose = true,
                    onClose = onClose,
                    testTag = title,
                )
        }
        // Collected here, so the page recomposes as the view model's editor attributes change.
        val editorAttributes by viewModel.editorAttributes.collectAsState()
        // A null editor state counts as no attributes at all.
        val filteredAttributes = editorAttributes ?: mapOf()
        // Filter the attributes for the current page
        val pageSpecificAttributes = filteredAttributes.filter { fields.contains(it.key) }.toMutableMap()

        // all() is true on an empty map, so a page whose fields are absent from the row also shows
        // NoItemsFound. Example: fields [a, b] that are both invisible, or both absent, give the
        // empty message.
        val allPageAttributesInvisible = pageSpecificAttributes.values.all { !(it.visible) }
        if (allPageAttributesInvisible) {
            NoItemsFound()
        } else {
            // Field edits go straight to the view model by column name.
            val onPageValueChangedRemembered = remember(viewModel) {
                { event: AttributeEditorUiEvent.ValueChangedEvent ->
                    viewModel.updateField(event.columnName, event.value)
                }
            }
            // The last page saves the current editor attributes, and earlier pages call onNext.
            // Example: with three pages, Next on page 3 saves and Next on page 2 moves to page 3.
            val onNextClick = remember(pageIndex, totalPages, onSave, viewModel, onNext) {
                {
                    when {
                        (pageIndex == totalPages) ->
                            onSave.invoke(viewModel.editorAttributesValue)
                        else ->
                            onNext()
                    }
                }
            }

            // The page's next button title takes the place of the save button text.
            ChildAttributesEditorStateless(
                attributeDefinitionId,
                pageSpecificAttributes,
                saveButtonState,
                onUiEvent,
                onPageValueChangedRemembered,
                nextButtonTitle,
                onNextClick,
                onClose,
            )
        }
    }
}

/**
 * Returns a copy holding the definition's decoded default value. With no usable default, a _status
 * attribute is set to ADDED, and otherwise the state is returned unchanged. A null or empty
 * defaultValueFiltered skips the decoding.
 */
fun setDefaultValue(attributeUiState: AttributeUiState, attribute: AttributeDefinitionData?) =
    attribute?.defaultValueFiltered?.takeIf { it.isNotEmpty() }?.let {
        // Bare strings are wrapped as JSON strings before decoding. Example: a FieldTypeString
        // default abc becomes "abc"; a FieldTypeStringArray default not starting with [ is also
        // encoded as one JSON string, not an array.
        val defaultValue =
            when {
                (attribute.originalType == "FieldTypeString" && !it.startsWith("\"")) ||
                    (
                        attribute.originalType == "FieldTypeStringArray" &&
                            !it.startsWith(
                                "[",
                            )
                    ) -> json.encodeToString(String.serializer(), it)

                else -> it
            }
        // Text that is not valid JSON makes decodeFromString throw.
        val jsonElement: JsonElement = json.decodeFromString(defaultValue)

        // The definition's base type turns the JSON element into the attribute value, flagged as a
        // default.
        val value: Any? =
            attribute.baseAbstractType.getValueWithNullCheck(
                definition = attribute,
                value = jsonElement,
                isDefault = true,
            )
        attributeUiState.copy(
            value = value,
        )
    } ?: attribute?.let {
        // Reached only when there is no usable default; a _status attribute then starts as ADDED.
        if (it.columnName == "_status") {
            attributeUiState.copy(
                value = "ADDED",
            )
        } else {
            attributeUiState
        }
    } ?: attributeUiState

// Collects the editor attributes and wires up the value-changed and save callbacks
// before delegating to the stateless editor.
@Composable
fun ChildAttributesEditor(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit,
) {
    // A null editor state is shown as an empty editor.
    val editorAttributes = viewModel.editorAttributes.collectAsState().value ?: emptyMap()
    // Remembered on the view model, so the editor keeps the same callback across recompositions.
    val valueChanged = remember(viewModel) {
        val valueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = { event ->
            viewModel.updateField(event.columnName, event.value)
        }
        valueChanged
    }
    // Reads editorAttributesValue when tapped, so the latest edits are what is saved.
    val save = remember(onSave, viewModel) {
        val save: () -> Unit = {
            onSave(viewModel.editorAttributesValue)
        }
        save
    }
    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = valueChanged,
        onSave = save,
        onClose = onClose,
    )
}

// Lays out the attribute editor page, a divider and the save button.
@Composable
fun ChildAttributesEditorStateless(
    attributeDefinitionId: String?,
    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    submitButtonText: String? = text(SharedRes.strings.save),
    onSave: () -> Unit,
    onClose: () -> Unit
) {
    // Focus target for the save button.
    val focusRequester = remember { FocusRequester() }
    // Sends EnableSaveButtonEvent(true) when the editor enters the composition and again whenever
    // attributeDefinitionId changes; callers route it to their local save state.
    LaunchedEffect(attributeDefinitionId) {
        onUiEvent.invoke(
            AttributeEditorUiEvent.EnableSaveButtonEvent(
                true
            )
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //                     Body
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Every attribute of the map is listed as a field in the map's key order. The page
            // scrolls and leaves 270dp of empty space after the last field.
            AttributesPage(
                attributes = editorAttributes,
                fields = editorAttributes.keys.toList(),
                isScrollable = true,
                actionsAvailable = false,
                onValueChanged = remember(onValueChanged) {
                    { vce: AttributeEditorUiEvent.ValueChangedEvent -> onValueChanged(vce) }
                },
                onUiEvent = onUiEvent,
                backgroundColor = ModusTheme.colors.onPrimary,
                contentPadding = PaddingValues(bottom = 270.dp)
            )
        }

        DividerLine()

        //                  Save button
        SaveButtonComposable(
            enabled = saveButtonState.value,
            submitButtonText = submitButtonText ?: "",
            focusRequester = focusRequester,
            onSave = onSave
        )
    }

}

/**
 * Full-width save button on the surface colour, enabled from the shared save state.
 */
@Composable
private fun SaveButtonComposable(
    enabled: Boolean,
    submitButtonText: String,
    focusRequester: FocusRequester,
    onSave: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ModusButton(
            text = submitButtonText,
            modifier = Modifier
                .kmpTestTag("multiAttributeListSaveButton")
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .focusable(true),
            trailingIcon = null,
            style = ButtonStyle.PRIMARY,
            enabled = enabled
        ) {
            // Focus moves to the button before onSave runs, so any focused input loses focus
            // first.
            focusRequester.requestFocus()
            onSave()
        }
    }
}

/**
 * Centred empty message shown by pages with no visible attributes.
 */
@Composable
private fun NoItemsFound() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text(SharedRes.strings.no_items_found),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2
        )
    }
}

// Save-button enable events update local state; every other event is forwarded.
private fun onEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    if (event is AttributeEditorUiEvent.EnableSaveButtonEvent) {
        saveButtonState.value = event.enable
    } else {
        onUiEvent(event)
    }
}

private fun editorAttributes(state: State<Map<String, AttributeUiState>>): Map<String, AttributeUiState> {
    return state.value
}

private fun addAttachmentIconState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setAddAttachmentIconState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun errorState(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * True for every sheet value except Hidden; the editor sheet uses it as confirmValueChange.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun isNotHidden(newState: SheetValue): Boolean {
    return newState != SheetValue.Hidden
}

private fun editorVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setEditorVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Suppress("FunctionName")
private fun editorIndex(state: MutableState<Int>): Int {
    return state.value
}

@Suppress("FunctionName")
private fun setEditorIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}


/**
 * Card body: summary or first fields on the left, filling whatever width the fixed-size more
 * button leaves.
 */
@Composable
private fun JsonCardContent(
    showDeleteButton: Boolean,
    showMoreActionsSheet: MutableState<Boolean>,
    summaryDisplayFields: List<String>?,
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Create a row containing a column on left side, and {possibly} a IconButton right-side.
    // Main column is for the overall card content.
    val width = Modifier
    Row(
        modifier = width,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {


        // A card is a column.
        // Fill remaining row with column.  Let the buttons be fixed size.
        // This means I have to use weight to fill the remaining future width.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Summary display is configured. Use the list of field identifiers
            // to display those fields.
            if (!summaryDisplayFields.isNullOrEmpty()) {
                // Show the display configured summary fields.
                CardContentSummaryDisplayFields(summaryDisplayFields, displayItem, performAction)
            } else {
                // Show all fields.
                CardContentFirstXFields(displayItem, performAction)
            }
        }

        // Show the more menu button if configured.
        if (showDeleteButton) {
            // The more button takes a fixed 56dp square.
            val deleteBtnWidth = Modifier
                .size(56.dp)
            val deleteBtnPadding = deleteBtnWidth
                .padding(0.dp)
            // Shown when showDeleteButton is true; the tap opens the more actions sheet rather
            // than deleting directly.
            IconButton(
                onClick = { showMoreActionsSheet.value = true },
                modifier = deleteBtnPadding,
                content = {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = "More Button",
                        tint = MaterialTheme.colorScheme.primary
                    )
                },
            )
        }
    }
}

/**
 * Handle the action selected
 *
 * @param actionName Name of the action to perform
 */
private fun onActionSelected(
    onClick: () -> Unit,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    actionName: String,
) {
    // Runs the action first and then starts closing the sheet; names other than EDIT and DELETE do
    // nothing, and the sheet stays open.
    when (actionName) {
        "EDIT" -> {
            onClick()
            onClose()
        }

        "DELETE" -> {
            onDelete()
            onClose()
        }
    }
}

/**
 * Forward the selected option to the callback.
 */
private fun onOptionSelected(
    onOptionsSelected: ((String) -> Unit),
    item: String,
) {
    onOptionsSelected(item)
}

/**
 * Single Delete item: the tap is logged, then onDelete runs.
 */
@Composable
private fun ColumnScope.ShowMoreButtonDropdownContent(
    onDelete: () -> Unit
) {
    DropdownMenuItem(
        modifier = Modifier.kmpTestTag("multiAttributeListDeleteButton"),
        text = {
            Text(
                text = "Delete"
            )
        },
        onClick = {
            info("Multi-attribute list Delete")
            onDelete()
        }
    )
}


/**
 * Paged editors get no sheet drag handle, since each Page draws its own header with close and
 * back; other editors get a header with the title and a close button.
 */
@Composable
private fun ChildAttributesEditorDragHandle(
    attributeUiState: AttributeUiState,
    title: String,
    onClose: () -> Unit
) {
    when (attributeUiState.config?.pagingSupported) {
        true -> {} // Nothing here
        else -> {
            DragHandleWithTitleAndClose(
                title = title,
                showClose = true,
                onClose = onClose
            )
        }
    }

}

@Composable
private fun sheetWindowInsets(): WindowInsets {
    // Window insets come from a composition local provided higher up.
    return modalBottomSheetWindowInsetsHack.current
}
/**
 * Chooses the editor body from config.pagingSupported.
 */
@Composable
private fun ColumnScope.childAttributesEditorSheetContent(
    attributeUiState: AttributeUiState,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    applyFilter: () -> Unit,
    viewModel: ChildAttributesViewModel,
    isCreate: Boolean,
    navigator: Navigator,
    onClose: () -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    if (attributeUiState.config?.pagingSupported == true) {
        // Closing and saving in the paged editor first reset navigation to page 1 with the back
        // stack cleared, so reopening starts on the first page.
        val onCloseAfterPageReset = remember(navigator, onClose) {
            {
                navigator.navigate(
                    "/paging/1",
                    NavOptions(popUpTo = PopUpTo.First())
                )
                onClose()
            }
        }
        val writeDataAfterPageReset =
            remember(navigator, onSave) {
                { data: Map<String, AttributeUiState> ->
                    navigator.navigate(
                        "/paging/1",
                        NavOptions(popUpTo = PopUpTo.First())
                    )
                    onSave(data)
                }
            }
        ChildAttributesEditorPages(
            attributeUiState.attributeDefinitionId ?: "",
            attributeUiState.config,
            saveButtonState,
            onUiEvent,
            applyFilter,
            viewModel,
            isCreate,
            onCloseAfterPageReset,
            navigator,
            writeDataAfterPageReset
        )
    } else {
        // Without paging, the single-page editor saves straight through onSave.
        ChildAttributesEditor(
            attributeUiState.attributeDefinitionId,
            viewModel,
            saveButtonState,
            onUiEvent,
            onSave,
            onClose
        )
    }
}

/**
 * Adds one scene per key of pageFields at /paging/<key>. Keys must parse as integers, and next and
 * back step by one, so pages are expected to be numbered 1 to n.
 */
private fun RouteBuilder.pagingRoutes(
    pageFields: Map<String, List<AttributeDefinitionData.Field>>,
    pageNextButtonTitles: Map<String, AddEditLabels>,
    isCreate: Boolean,
    attributeDefinitionId: String,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    pageTitles: Map<String, AddEditLabels>,
    applyFilter: () -> Unit,
    navigator: Navigator,
    onClose: () -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    //navigate between pages dynamically below
    pageFields.keys.forEach { key ->
        scene(
            route = "/paging/$key",
            content = {
                val nextButtonTitle = pageNextButtonTitles[key]?.getLabel(isCreate)
                    ?: ""
                val totalPages = pageFields.size
                val pageIndex = key.toInt()
                val fields = pageFields[key]?.map { it.columnName } ?: listOf()
                val title = pageTitles[key]?.getLabel(isCreate) ?: ""
                val onNext =
                    remember(key, pageFields, applyFilter, navigator, onClose) {
                        {
                            val pageIndex = key.toInt()
                            // Example: on page 2 with keys 1 to 3, key 3 exists, so the filter
                            // runs and page 3 opens; without a next key, onClose runs instead.
                            val canNavigateToNextPage = pageFields.containsKey((pageIndex + 1).toString())
                            if (canNavigateToNextPage) {
                                // The filter runs before the navigation call.
                                applyFilter()
                                navigator.navigate("/paging/${pageIndex + 1}")
                            } else {
                                onClose()
                            }
                        }
                    }
                val onBack =
                  remember(key, navigator) {
                        {
                            val backPageIndex = key.toInt() - 1
                            // Page 1 has no earlier page, so back does nothing there.
                            if (backPageIndex > 0) {
                                navigator.navigate("/paging/$backPageIndex")
                            }
                        }
                    }
                Page(
                    attributeDefinitionId = attributeDefinitionId,
                    viewModel = viewModel,
                    saveButtonState = saveButtonState,
                    onUiEvent = onUiEvent,
                    pageIndex = pageIndex,
                    totalPages = totalPages,
                    fields = fields,
                    title = title,
                    nextButtonTitle = nextButtonTitle,
                    onNext = onNext,
                    onBack = onBack,
                    onSave = onSave,
                    onClose = onClose
                )
            }
        )
    }
}

/**
 * Forwards a page edit to the view model by column name.
 */
private fun pageValueChanged(
    viewModel: ChildAttributesViewModel,
    attributeEditorUiEvent: AttributeEditorUiEvent.ValueChangedEvent
) {
    viewModel.updateField(
        attributeEditorUiEvent.columnName,
        attributeEditorUiEvent.value
    )
}

/**
 * Forwards an editor edit to the view model by column name.
 */
private fun editorValueChanged(viewModel: ChildAttributesViewModel, vce: AttributeEditorUiEvent.ValueChangedEvent) {
    viewModel.updateField(
        vce.columnName,
        vce.value
    )
}

private fun forwardValueChanged(
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    vce: AttributeEditorUiEvent.ValueChangedEvent
) {
    onValueChanged(vce)
}
