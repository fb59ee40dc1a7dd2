package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun SaveButtonComposable(
    enabled: Boolean, submitButtonText: String,
    focusRequester:
        FocusRequester,
    onSave: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ModusButton(
            submitButtonText,
            modifier = Modifier
                .kmpTestTag("multiAttributeListSaveButton")
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .focusable(true),
            style = ButtonStyle.PRIMARY,
            enabled = enabled,
            onClick = {
                focusRequester.requestFocus()
                onSave()
            },
        )
    }
}

@Composable
fun NoItemsFound() {
    // The message is centered in all the space the parent gives.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = SharedRes.strings.no_items_found.text(),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2
        )
    }
}

private fun handleUiEvent(
    saveButtonEvent: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    uiEvent: AttributeEditorUiEvent
) {
    // EnableSaveButtonEvent only updates local state and is never forwarded; every other event
    // goes to onUiEvent unchanged.
    when (uiEvent) {
        is AttributeEditorUiEvent.EnableSaveButtonEvent -> {
            saveButtonEvent.value = uiEvent.enable
        }
        else -> {
            onUiEvent(uiEvent)
        }
    }
}

private fun onAddAttachmentFocusChange(
    addAttachmentIconState: MutableState<Boolean>,
    focusState: FocusState
) {
    // hasFocus is also true when a child holds focus, not only this node.
    setAddAttachmentIconState(addAttachmentIconState, focusState.hasFocus)
}

private fun onDeleteIconClicked(
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    jsonDisplayItem: TypeViewJsonDisplayItem,
    deleteList: List<Map<String, AttributeUiState>>,
    index: Int,
    updatedList: Map<String, AttributeUiState>
) {
    onAttributeEditorUiEvent(
        AttributeEditorUiEvent.OnDeleteRowEvent(
            jsonDisplayItem.attributeColumnName,
            markItemAsDeleted(deleteList, index)
        )
    )
}

private fun handleUiEventAfterNavigation(uiEvent: AttributeEditorUiEvent) {
    // no-op
}

private fun onHideCompleted(
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
    bottomSheetItemIndex: MutableState<Int>,
    error: Throwable?
) {
    // State is reset only if the sheet really ended up hidden; if it is still visible, the editor
    // stays open with its index. The error argument is not used.
    if (!sheetState.isVisible) {
        setEditorVisible(showBottomSheet, false)
        // -1 means no row is being edited.
        setEditorIndex(bottomSheetItemIndex, -1)
    }
}
