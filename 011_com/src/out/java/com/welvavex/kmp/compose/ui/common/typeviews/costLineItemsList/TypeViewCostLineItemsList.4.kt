package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope

@Composable
private fun CommitmentDetailsBottomsheet(state: CommitmentViewState, bottomSheetState: SheetState, detailsVisible: MutableState<Boolean>, scope: CoroutineScope) {
    // Shown while detailsVisible is true. Closing goes through the shared close handler with the
    // same scope and sheet state.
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
    // Create mode takes priority, so isReadOnly only picks the title for an existing line item:
    // read-only shows "line item", otherwise "edit line item".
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
            onSave,
            scope,
            bottomSheetState,
            editorVisible,
            it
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
    // Single choice with nothing preselected, so each opening starts with no selection.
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

    // Visibility is fixed to true, so this sheet shows whenever this function is composed.
    // lineItemsToCreateListVisible reaches only the close handler and the content, not this flag.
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
            editorVisible,
            it
        )
    }
}
