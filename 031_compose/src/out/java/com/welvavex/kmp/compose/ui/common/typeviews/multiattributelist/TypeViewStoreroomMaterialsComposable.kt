/*
 * Shows a multi-entry attribute as a column of cards, one per stored map, and edits entries in a
 * modal bottom sheet backed by a view model. Entries come from the attribute's JSON display item,
 * and entries whose status is DELETED are skipped. The add button opens the sheet for a new entry
 * (editor index -1), and a card click opens it for an existing entry (its list index). The card
 * clicks, the add button and the sheet callbacks share the editor index, the visibility flag and
 * the session counter, and the index must be set before the view model is initialised. Saved edits
 * report a whole new list through onValueChanged, while inline card edits go through onUiEvent.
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
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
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
import com.welvavex.kmp.compose.ui.screens.ParentAttributes
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch

import moe.tlaster.precompose.koin.koinViewModel

private const val SECTION_KEY_MATERIALS = "materials"

/**
 * Reading this local without a CompositionLocalProvider above it throws IllegalStateException, so
 * a caller must provide a value.
 */
val AllowNegativeStock = compositionLocalOf<Boolean> {
    throw IllegalStateException("AllowNegativeStock Not Found!")
}

@Composable
fun TypeViewStoreroomMaterialsComposable(

    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val domainItemTypeId = DomainItemTypeId.current
    // Shared with the editor container; it is set back to true whenever a value-changed event
    // passes through handleAttributeEditorUiEvent.
    val saveButtonState = remember { mutableStateOf(true) }
    // Wraps onUiEvent so that value changes re-enable the save button before being forwarded; it
    // is remembered per onUiEvent instance, so the wrapper is rebuilt only when the callback
    // changes.
    val handleAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit =
        remember(onUiEvent) {
            { event ->
                if (event is AttributeEditorUiEvent.ValueChangedEvent) {
                    saveButtonState.value = true
                }
                onUiEvent(event)
            }
        }
    // Keyed by column name, so each attribute column gets its own view model instead of sharing
    // editor state with other lists on the screen.
    val viewModel: StoreroomAttributesViewModel = koinViewModel(
        StoreroomAttributesViewModel::class,
        key = attributeUiState.columnName
    )

    val displayItem = attributeUiState.createJsonDisplayItem()
    // The full list of entries, including ones marked DELETED; every index used below refers to a
    // position in this list.
    val childAttributeList = displayItem.value

    val editorAttributes by viewModel.editorAttributes.collectAsState()
    val focusRequester = remember { FocusRequester() }
    // Keyed on the error and read-only flags, so a later validation or a change of read-only mode
    // updates it.
    val errorState by remember(displayItem.showError, displayItem.isReadOnlyView) { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }
    val scope = rememberCoroutineScope()
    // Saveable, as are editorIndex and editorEditingEnabled, so an open editor survives state
    // restoration; editorSessionKey uses plain remember and restarts at 0.
    var editorVisible by rememberSaveable { mutableStateOf(false) }
    val bottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { sheetValue ->
            if (sheetValue == SheetValue.Hidden) {
                editorVisible = false
            }
            true
        }
    )
    // -1 marks a new entry; any other value is the position in childAttributeList of the entry
    // being edited.
    var editorIndex by rememberSaveable { mutableStateOf(-1) }
    var editorEditingEnabled by rememberSaveable { mutableStateOf(true) }
    // Incremented on every open and passed to the editor container, so two openings of the same
    // entry still pass different keys.
    var editorSessionKey by remember { mutableStateOf(0) }
    val parentAttributes = ParentAttributes.current

    // Prepares the editor view model for the entry that is about to be shown
    fun initViewModel(editingEnabled: Boolean, value: Map<String, Any?>) {
        editorEditingEnabled = editingEnabled
        // Reads editorIndex from state at call time, so callers must set editorIndex before
        // calling this function.
        viewModel.initEditor(domainItemTypeId, attributeUiState, value, parentAttributes, editorIndex)
    }

    fun applyFilterBeforePageTransition() {
        // Passed to the editor as onApplyFilter; like initViewModel, it uses the current
        // editorIndex.
        viewModel.applyFilter(parentAttributes, editorIndex)
    }

    // Tinted with the error container colour only while errorState holds; focusRequester together
    // with focusable lets a click on the label move focus onto this container.
    val errorModifier = Modifier
        .background(if (errorState) ModusTheme.colors.errorContainer else Color.Unspecified)
        .padding(
            start = 16.dp,
            top = 0.dp,
            end = 16.dp,
            bottom = 0.dp
        )
        .focusRequester(focusRequester)
        .onFocusChanged { }
        .focusable()

    Column(
        modifier = errorModifier.kmpTestTag("typeViewPagedJsonContainer")
    ) {
        Instructions(
            instructions = displayItem.instructions,
            testTag = "typeViewPagedJsonInstructions"
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            FieldLabel(
                label = displayItem.label,
                mandatory = displayItem.mandatory,
                showMandatoryIndication = !displayItem.isReadOnlyView,
                onFocusClicked = { focusRequester.requestFocus() },
                testTag = "typeViewStoreroomJsonLabel"
            )
            if (attributeUiState.editable) {
                Spacer(modifier = Modifier.weight(1f)) //Layout weight to push the item to the extreme right
                // The add button shows unless the config explicitly sets isAddButtonVisible to
                // false; a null config also shows it.
                if (attributeUiState.config?.isAddButtonVisible != false) {
                    // Runs during composition: while the view model has no editor attributes, it
                    // is seeded with the new-value template; a template that is not a map is
                    // ignored.
                    if (editorAttributes == null) {
                        (attributeUiState.newValueTemplate as? Map<String, Any?>)?.let {
                            initViewModel(
                                editingEnabled = true,
                                value = it
                            )
                        }
                    }
                    ModusButton(
                        text = text(SharedRes.strings.add),
                        trailingIconImageVector = SharedRes.images.multi_attribute_list_add,
                        size = ButtonSize.X_SMALL,
                        buttonType = ButtonType.PILL
                    ) {
                        (attributeUiState.newValueTemplate as? Map<String, Any?>)?.let {
                            // Order matters: editorIndex is reset to -1 before initViewModel reads
                            // it, and editorVisible is set before show() so the container is
                            // composed before the sheet animates in.
                            scope.launch {
                                editorSessionKey++
                                editorIndex = -1
                                initViewModel(true, it)
                                editorVisible = true
                                bottomSheetState.show()
                            }
                        }
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .kmpTestTag("multiAttributeListContainer-${attributeUiState.columnName}"),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // forEachIndexed runs over the full list, so index stays the entry's true position
            // even when earlier entries are hidden as deleted; for example, with entries [A,
            // deleted B, C], clicking C opens index 2.
            childAttributeList.forEachIndexed { index, jsonValue ->
                val statusKey = jsonValue.keys.firstOrNull { it == "_status" } ?: ""
                // An entry is hidden only when its status attribute's value equals DELETED.
                val status = jsonValue[statusKey] as AttributeUiState?
                if (status?.value != "DELETED") {
                    // Inline changes from a card replace the entry at its index in a copy of the
                    // list and go through handleAttributeEditorUiEvent, which re-enables save and
                    // forwards to onUiEvent rather than onValueChanged.
                    @Suppress("UNCHECKED_CAST")
                    JsonCard(
                        summaryDisplayFields = attributeUiState.config?.summaryDisplayFields,
                        value = jsonValue,
                        deleteEnable = attributeUiState.config?.isDeleteButtonVisible ?: true,
                        onItemClick = {
                            val canEdit =
                                attributeUiState.editable && attributeUiState.config?.isEditButtonVisible != false
                            val isCanViewDetailScreen = attributeUiState.config?.isCanViewDetailScreen != false
                            // Open the element editor when the element can be edited or its details can be viewed
                            if(canEdit || isCanViewDetailScreen){
                                // canEdit is passed as editingEnabled, so an entry that may only
                                // be viewed opens in the same editor, read-only.
                                scope.launch {
                                    editorSessionKey++
                                    editorIndex = index
                                    initViewModel(canEdit, jsonValue)
                                    editorVisible = true
                                    bottomSheetState.show()
                                }
                            }

                        },
                        onJsonValueChanged = { newJsonValue ->
                            val updatedList = childAttributeList.toMutableList<Map<String, Any?>>()
                            updatedList[index] = newJsonValue
                            handleAttributeEditorUiEvent(
                                AttributeEditorUiEvent.ValueChangedEvent(displayItem.columnName, updatedList)
                            )
                        },
                        onUiEvent = {}
                    )
                }
            }
        }

        // The sheet content is composed only once the view model has editor attributes, even if
        // editorVisible is already true.
        if (editorVisible && editorAttributes != null) {
            val isCreate = editorIndex == -1
            val config = attributeUiState.config
            val pageTitle = config?.pageTitle
            // A custom add or edit title from the config's page-title map wins; otherwise a
            // generic add or edit string is formatted with the alias name, or with an empty name
            // when aliasName is null.
            val label =  (pageTitle?.get("1") as AddEditLabels?)?.getLabel(isCreate)
                ?: if (isCreate)
                    text(SharedRes.strings.multi_attribute_list_add, attributeUiState.aliasName.orEmpty())
                else
                    text(SharedRes.strings.multi_attribute_list_edit, attributeUiState.aliasName.orEmpty())
            StoreroomMaterialsEditorContainer(
                editorSessionKey = editorSessionKey,
                model = viewModel,
                onApplyFilter = {
                    applyFilterBeforePageTransition()
                },
                config = attributeUiState.config,
                bottomSheetState = bottomSheetState,
                onAttributeEditorUiEvent = handleAttributeEditorUiEvent,
                label = label,
                saveButtonState = saveButtonState,
                isCreate = isCreate,
                onValueChanged = { newChildAttrVal, ->
                    val updatedList = childAttributeList.toMutableList<Map<String, Any?>>()
                    if (editorIndex == -1) {
                        // A new entry is appended; for example, a 3-entry list grows to 4 with the
                        // new entry at index 3.
                        updatedList.add(newChildAttrVal)
                    } else {
                        // Replaces the entry in place and keeps the list size; with editorIndex 1,
                        // the second entry is swapped.
                        updatedList[editorIndex] = newChildAttrVal
                    }
                    onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(displayItem.columnName, updatedList))
                    scope.launch {
                        // hide() suspends until the sheet is hidden, so editorVisible is cleared
                        // only after the animation and the container stays composed while it
                        // slides out.
                        bottomSheetState.hide()
                        editorVisible = false
                    }
                },
                onDismiss = {
                    scope.launch {
                        // Dismissal closes the sheet the same way as a save but reports no value
                        // change.
                        bottomSheetState.hide()
                        editorVisible = false
                    }
                }
            )
        }
    }
}
