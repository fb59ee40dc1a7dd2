package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun LazyListScope.CommitmentDetailsItems(
    state: CommitmentViewState
) {
    // Each section is its own lazy item, and this call order sets the display order.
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
    // Padding comes after background, so the surface colour also fills the padded area.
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
    val config = attributeUiState.config
    // A null config counts as not paging, so the header still shows when no config is present.
    if (config?.pagingSupported != true) {
        // Create takes priority over read-only, so a new item always gets the add title even if
        // isReadOnly is true.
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
                    // Closing is launched in scope because the click callback cannot suspend.
                    closeEditorBottomSheet(bottomSheetState, editorVisible)
                }
            },
        )
    }
}

@Composable
private fun CreateNewItemBottomSheetInsets(): WindowInsets {
    return modalBottomSheetWindowInsetsHack.current
}

private fun onValueChangedEvent(
    viewModel: CommitmentViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent
) {
    // Each field change goes to the view model, which keeps editorAttributesValue current for the
    // save callback.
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
    // Nothing renders until editorAttributes is loaded, so a null map yields an empty body rather
    // than an empty editor.
    if (editorAttributes == null) return
    // On save, the view model's editorAttributesValue is passed rather than the editor's input
    // map, so edits must reach the view model through onValueChanged first.
    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeUiState.attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = { event -> onValueChangedEvent(viewModel, event) },
        onSaved = { onSave(viewModel.editorAttributesValue) },
        onDiscard = {
            scope.launch {
                // Discard cancels the sheet, while the header's close button closes it.
                cancelEditorBottomSheet(bottomSheetState, editorVisible)
            }
        }
    )
}
