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
    val domainItemTypeId = DomainItemTypeId.current
    val saveButtonEnabled = remember { mutableStateOf(true) }
    // Wraps onUiEvent so handleEditorUiEvent can also update saveButtonEnabled. Keying remember on
    // onUiEvent keeps the same lambda until the callback changes, so the remember blocks below
    // that key on it stay valid.
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit =
        remember(onUiEvent) {
            { attributeEditorUiEvent: AttributeEditorUiEvent ->
                handleEditorUiEvent(saveButtonEnabled, onUiEvent, attributeEditorUiEvent)
            }
        }
    // Keyed by column name, so each multi attribute list on a screen gets its own
    // ChildAttributesViewModel and its own editor state.
    val childAttributeViewModel = koinViewModel<ChildAttributesViewModel>(
        key = attributeUiState.columnName,
    )

    val typeViewJson = createJsonDisplayItem(attributeUiState)

    val attributeListState = childAttributeViewModel.editorAttributes.collectAsState()
    val addAttachmentIconVisibilityState = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // The initial value is computed only on first composition, and errors are never highlighted in
    // a read-only view.
    val isError = remember { mutableStateOf(typeViewJson.showError && !typeViewJson.isReadOnlyView) }
    // The sheet opens fully expanded with no half-height stop, and sheetStateChangeAllowed decides
    // whether each requested state change is accepted.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = ::sheetStateChangeAllowed,
    )
    val coroutineScope = rememberCoroutineScope()
    val showEditor = rememberSaveable { mutableStateOf(false) }
    // -1 means no existing row is selected, so the editor opens as a new entry. It is saveable, so
    // the choice survives configuration changes together with showEditor.
    val selectedEditIdx = rememberSaveable { mutableStateOf(-1) }
    val editingEnabled = rememberSaveable { mutableStateOf(true) }
    val savedFilter = parentAttributes.current

    val surfaceColor = if (isError.value) {
        ModusTheme.colors.errorContainer
    } else {
        Color.Unspecified
    }

    Column(
        modifier = Modifier.background(surfaceColor)
            .padding(start = 16.dp, end = 16.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                // The add icon is shown only while this container has focus.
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
            typeViewJson.apply {
                FieldLabel(
                    labelText = label,
                    testTag = "typeViewJsonLabel",
                    mandatory = mandatory,
                    editable = !isReadOnlyView,
                    mandatoryClickAction = { focusRequester.requestFocus() },
                )
            }
            if (attributeUiState.editable) {
                // Right align the "+ Add" button
                Spacer(modifier = Modifier.weight(1f))
                // A missing config or a missing flag shows the button; only an explicit false
                // hides it.
                if (attributeUiState.config?.isAddButtonVisible != false) {
                    // This runs during composition but only while editorAttributes is still null,
                    // so the view model is seeded once. Without a template nothing is seeded, and
                    // the editor below can never open.
                    if (attributeListState.value == null) {
                        @Suppress("UNCHECKED_CAST")
                        val addNewValueTemplate = attributeUiState.newValueTemplate as Map<String, AttributeUiState>?
                        addNewValueTemplate?.let { transientEntity ->
                            // No editor entity exists yet, so create it from the new value template.
                            initViewModel(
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
                            // The template is read when the button is clicked, not when this
                            // lambda was remembered. A null template makes the click do nothing.
                            @Suppress("UNCHECKED_CAST")
                            val newValueTemplate = attributeUiState.newValueTemplate as Map<String, AttributeUiState>?
                            newValueTemplate?.let { transientEntity ->
                                coroutineScope.launch {
                                    // Runs in the composable's scope, so it is cancelled if this
                                    // view leaves the composition.
                                    launchAddEditor(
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
                        iconResource = SharedRes.images.multi_attribute_list_add,
                        size = ButtonSize.X_SMALL,
                        type = ButtonType.PILL,
                        onClick = launchEditor,
                    )
                }
            }
        }

        // A value that is not a List fails here with ClassCastException. Element types are not
        // checked by this cast.
        @Suppress("UNCHECKED_CAST")
        val itemList = typeViewJson.value as List<Map<String, AttributeUiState>>
        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag("multiAttributeListContainer-${attributeUiState.columnName}"),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Rows marked DELETED stay in itemList and keep their index. Index therefore points
            // into the full list, matching what markItemAsDeleted and the row editor receive.
            itemList.forEachIndexed { index, item ->
                val key = item.keys.firstOrNull { it == "_status" } ?: ""
                val value = item[key]
                if (value?.value != "DELETED") {
                    // Missing config shows the delete button.
                    val deleteButtonVisible = attributeUiState.config?.isDeleteButtonVisible ?: true
                    val launchEditor = remember(attributeUiState, coroutineScope, selectedEditIdx, index, editingEnabled, showEditor, childAttributeViewModel, domainItemTypeId, savedFilter, item, sheetState) {
                        {
                            // Details are viewable unless config explicitly forbids it. Editing
                            // also requires the attribute itself to be editable.
                            val canShowDetails = attributeUiState.config?.isCanViewDetailScreen != false
                            val canEdit = attributeUiState.editable && attributeUiState.config?.isEditButtonVisible != false
                            // Open the editor only when the row can be edited or its details can be viewed
                            if (canEdit || canShowDetails) {
                                coroutineScope.launch {
                                    launchRowEditor(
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
                    // The event is built on click, from itemList with the row at index marked as
                    // deleted.
                    val onDelete = remember(onAttributeEditorUiEvent, typeViewJson, itemList, index) {
                        {
                            onAttributeEditorUiEvent(
                                AttributeEditorUiEvent.OnDeleteRowEvent(
                                    typeViewJson.attributeColumnName,
                                    markItemAsDeleted(itemList, index),
                                ),
                            )
                        }
                    }
                    JsonCard(
                        attributeUiState.config?.summaryDisplayFields,
                        item,
                        deleteButtonVisible,
                        launchEditor,
                        onDelete,
                        {},
                    )
                }
            }
        }

        // Both flags are needed: showEditor alone is not enough until the view model holds editor
        // attributes.
        if (showEditor.value && attributeListState.value != null) {
            val newEntry = selectedEditIdx.value == -1
            val title = if (newEntry) {
                text(SharedRes.strings.multi_attribute_list_add, attributeUiState.aliasName ?: "")
            } else {
                text(SharedRes.strings.multi_attribute_list_edit, attributeUiState.aliasName ?: "")
            }
            // With paging, the labels for page "1" replace the generic add/edit title. It falls
            // back to the generic title when they are missing or are not AddEditLabels.
            @Suppress("UNCHECKED_CAST")
            val editorTitle = if (attributeUiState.config?.pagingSupported == true) {
                (attributeUiState.config?.pageTitle?.get("1") as? AddEditLabels)?.getLabel(newEntry)
                    ?: title
            } else {
                title
            }

            val onEditorDismiss = remember(childAttributeViewModel, savedFilter, selectedEditIdx) {
                {
                    applyFilterBeforePageTransistion(childAttributeViewModel, savedFilter, selectedEditIdx)
                    // Forces the lambda type to () -> Unit whatever the called function returns.
                    Unit
                }
            }

            // The order matters. The view model is updated first, then the change is reported
            // using selectedEditIdx.value read at save time (-1 for a new row), and only then is
            // the sheet closed.
            val onEditorSelect = remember(childAttributeViewModel, onAttributeEditorUiEvent, itemList, selectedEditIdx, onValueChanged, typeViewJson, coroutineScope, sheetState, showEditor) {
                { updatedAttributes: Map<String, AttributeUiState> ->
                    childAttributeViewModel.updateEditorAttributes(updatedAttributes)
                    createMapUpdateEvent(
                        onAttributeEditorUiEvent,
                        itemList,
                        updatedAttributes,
                        onValueChanged,
                        typeViewJson,
                        selectedEditIdx.value,
                    )
                    handleEditorSelected(coroutineScope, sheetState, showEditor)
                }
            }

            val onEditorClosed: () -> Unit = remember(coroutineScope, sheetState, showEditor) {
                {
                    coroutineScope.launch {
                        // The sheet is hidden before showEditor is cleared. Clearing it first
                        // would remove ChildAttributesEditorContainer from composition before the
                        // hide animation finishes.
                        sheetState.hide()
                        showEditor.value = false
                    }
                }
            }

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
