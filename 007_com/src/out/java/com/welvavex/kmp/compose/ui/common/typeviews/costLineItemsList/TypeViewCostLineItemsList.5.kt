package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.launch

// Modal bottom sheets: the commitment details sheet and the create-new-item sheet.

@Composable
private fun CommitmentDetailsBottomsheet(
    state: CommitmentViewState,
    bottomSheetState: SheetState,
    detailsVisible: MutableState<Boolean>,
    
) {
    // This scope belongs to the composable, so a hide still running is cancelled if the composable
    // leaves composition.
    val scope = rememberCoroutineScope()

    // The details sheet is composed only while this flag is true.
    if (detailsVisible.value) {
        // The dismiss lambda is remembered on the values it captures, so recomposition doesn't
        // hand the sheet a new callback. The scrim is onSurface at 32% opacity.
        ModalBottomSheet(
            onDismissRequest = remember(scope, detailsVisible, bottomSheetState) {
                {
                    // The dismiss callback isn't a coroutine, so the hide is launched on the
                    // remembered scope.
                    scope.launch {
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
            // Here `this` is the sheet's ColumnScope, passed on so the content can use
            // column-scoped modifiers.
            commitmentDetailsContent(state, this)
        }
    }
}

/**
 * Unlike the details sheet, nothing here checks editorVisible, so the sheet is composed whenever
 * this function is.
 */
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
    val scope = rememberCoroutineScope()

        ModalBottomSheet(
            onDismissRequest = remember(scope, bottomSheetState, editorVisible) {
                {
                    scope.launch {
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
            // The scope, sheet state and flag are passed in so the content can hide the sheet
            // itself.
            createNewItemContent(editorAttributes,attributeUiState,saveButtonState,onUiEvent,
                viewModel,onSave,scope,bottomSheetState,editorVisible,this)
        }
}
