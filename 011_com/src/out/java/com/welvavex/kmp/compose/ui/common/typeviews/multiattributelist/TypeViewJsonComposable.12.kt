/*
 * Shows a JSON-valued attribute as a list of child attribute maps, one card per entry, and edits a
 * chosen entry or a new one in a modal bottom sheet. Tapping a card or the add button sets the
 * editing flag, the index and visibility together. A LaunchedEffect keyed on index and visibility
 * then loads that entry into the shared child-attribute view model. On save, the view model
 * validates the edited map; only when no field is invalid does the composable emit a save-button
 * event, rebuild the list through processForSave, report it as a value change, then hide the sheet
 * and reset the index.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TypeViewJsonComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent) -> Unit
) {
    val viewModel: ChildAttributesViewModel = rememberViewModel()
    // Display data is rebuilt only when a new attributeUiState arrives, so the child list and ids
    // below follow the latest parent state across recompositions.
    val displayItem = remember(attributeUiState) { TypeViewJsonDisplayItem.from(attributeUiState) }
    val domainItemTypeId = displayItem.domainItemTypeId
    val parentAttributes = displayItem.parentAttributes
    val childAttributeList = displayItem.childAttributeList
    val onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit = onUiEvent

    // Sheet value changes are accepted, so dragging, tapping outside or pressing back can
    // dismiss the editor.
    val bottomSheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()
    // Gates both the sheet and the view-model load below; it is cleared by dismissal or after a
    // successful save.
    var editorVisible by remember { mutableStateOf(false) }
    // True while any descendant of the column holds focus; only then is the add button shown.
    var addAttachmentIconState by remember { mutableStateOf(false) }
    // -1 means a new child item is being created
    var editorIndex by remember { mutableStateOf(-1) }
    var editorEditingEnabled by remember { mutableStateOf(false) }

    // A view-only opening strips editability and enablement from every attribute copy, while an
    // editable opening passes the map through initializeConstraints instead. The first init
    // argument is true only when a new item is being created.
    fun initViewModel(attributes: Map<String, AttributeUiState>) {
        val initialState = if (editorEditingEnabled) initializeConstraints(attributes) else attributes.mapValues {
            it.value.copy(isEditable = false, isEnabled = false)
        }
        viewModel.init(
            editorIndex == -1,
            domainItemTypeId,
            attributeUiState.attributeDefinitionId,
            parentAttributes,
            initialState
        )
    }

    fun applyFilterBeforePageTransistion() {
        viewModel.applyFilterBeforePageTransistion(parentAttributes, editorIndex == -1)
    }

    // Keyed on both index and visibility, so reopening the same card after a close loads it again;
    // with index -1, getOrNull returns null and the editor starts from an empty map.
    LaunchedEffect(editorIndex, editorVisible) {
        if (editorVisible) {
            initViewModel(childAttributeList.getOrNull(editorIndex) ?: emptyMap())
        }
    }

    // Remembered once, so the same lambda is reused across recompositions; it only writes the
    // focus flag.
    val onFocusChanged: (FocusState) -> Unit = remember {
        { state: FocusState -> addAttachmentIconState = state.hasFocus }
    }

    Column(
        modifier = Modifier.onFocusChanged(onFocusChanged)
    ) {
        childAttributeList.forEachIndexed { index, childAttributes ->
            JsonCard(
                attributes = childAttributes,
                onClick = {
                    // The item opens editable when the field may be edited, else view-only.
                    editorEditingEnabled = attributeUiState.editable && (attributeUiState.config?.isEditButtonVisible ?: true)
                    editorIndex = index
                    editorVisible = true
                }
            )
        }
        if (addAttachmentIconState) {
            // Add always opens an editable sheet for a new item, whatever the field's own editable
            // flag is.
            IconButton(
                onClick = {
                    editorEditingEnabled = true
                    editorIndex = -1
                    editorVisible = true
                }
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
        if (editorVisible) {
            // Dismissal only hides the sheet; editorIndex keeps its last value until a save resets
            // it or the next open sets it again.
            ModalBottomSheet(
                onDismissRequest = { editorVisible = false },
                sheetState = bottomSheetState
            ) {
                ChildAttributesEditor(
                    viewModel = viewModel,
                    onPageTransition = { applyFilterBeforePageTransistion() },
                    onAttributeEditorUiEvent = {},
                    onSave = { newValue: Map<String, AttributeUiState> ->
                        val invalidFieldExists = viewModel.validateAndUpdateAttributes(newValue)
                        if (!invalidFieldExists) {
                            // The save-button event with false is sent before the rebuilt list is
                            // reported.
                            onAttributeEditorUiEvent.invoke(
                                AttributeEditorUiEvent.EnableSaveButtonEvent(
                                    false
                                )
                            )

                            // A mutable copy is handed to processForSave, so the displayed
                            // childAttributeList is untouched until the parent sends new state.
                            // For example, saving entry 2 passes index 2, while a new item passes
                            // -1.
                            val localList = childAttributeList.toMutableList()
                            processForSave(
                                editorIndex,
                                true,
                                localList,
                                newValue
                            )

                            onValueChanged.invoke(
                                AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, localList)
                            )

                            // hide() suspends until the sheet animation ends, so the flags are
                            // cleared only afterwards and the sheet is not removed mid-animation.
                            scope.launch {
                                bottomSheetState.hide()
                                editorVisible = false
                                editorIndex = -1
                            }
                        }
                    }
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JsonCard(
    attributes: Map<String, AttributeUiState>,
    onClick: () -> Unit
) {
    // Each card keeps its own flag for its action sheet.
    var showMoreActionsSheet by remember { mutableStateOf(false) }

    Card(onClick = onClick) {
        Row {
            Column(modifier = Modifier.weight(1f)) {
                // Values are shown in the map's iteration order, one Text each, through toString.
                attributes.values.forEach { Text(it.value.toString()) }
            }
            IconButton(onClick = { showMoreActionsSheet = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
        }
    }

    if (showMoreActionsSheet) {
        ModalBottomSheet(onDismissRequest = { showMoreActionsSheet = false }) {
            // Edit closes this sheet first, then runs the same handler as tapping the card, which
            // opens the editor sheet.
            TextButton(
                onClick = {
                    showMoreActionsSheet = false
                    onClick()
                }
            ) {
                Text("Edit")
            }
        }
    }
}
