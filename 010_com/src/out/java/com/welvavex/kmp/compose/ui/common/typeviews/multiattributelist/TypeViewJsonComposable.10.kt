package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun SaveButtonComposable(
    enabled: Boolean,
    submitButtonText: String,
    focusRequester: FocusRequester,
    onSave: () -> Unit,
) {
    // The row gives the button a surface-coloured, padded strip across the full width.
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
            // Focus moves onto the button before onSave runs, so any other field that held focus
            // loses it first.
            focusRequester.requestFocus()
            onSave()
        }
    }
}

@Composable
private fun NoItemsFound() {
    // Fills all available space so the message sits centred both ways within it.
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
    // The enable flag stays in local state and never reaches onUiEvent, so the caller only
    // receives editing events.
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

@OptIn(ExperimentalMaterial3Api::class)
private fun isNotHidden(newState: SheetValue): Boolean {
    // Every sheet value other than Hidden counts, so both a partly and a fully expanded sheet
    // return true.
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
