package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

// Save button and empty-list placeholder composables for the multi-attribute list type view,
// plus small helpers that read and write editor state.

@Composable
fun saveButtonComposable(
    enabled: Boolean,
    submitButtonText: String,
    focusRequester: FocusRequester,
    onSave: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(color = ModusTheme.colors.surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button's modifier carries both focusRequester and focusable, so requestFocus in
        // onClick can move focus onto the button. Focus therefore leaves any other focused element
        // before onSave runs.
        ModusButton(
            text = submitButtonText,
            modifier = Modifier
                .kmpTestTag("multiAttributeListSaveButton")
                .fillMaxWidth()
                .focusRequester(focusRequester).focusable(),
            buttonStyle = ButtonStyle.PRIMARY,
            enabled = enabled,
            onClick = {
                focusRequester.requestFocus()
                onSave()
            }
        )
    }
}

/**
 * Fills all available space and centres the message both ways.
 */
@Composable
private fun NoItemsFound() {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = SharedRes.strings.no_items_found.text(), color = ModusTheme.colors.onSurface, style = ModusTheme.typography.body2)
    }
}

/**
 * Routes an editor event. Save-button enabling is applied here to saveButtonState, and every other
 * event goes to onUiEvent.
 */
private fun handleEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    // EnableSaveButtonEvent stops here and never reaches onUiEvent, so a listener of onUiEvent
    // will never see it.
    if (event is AttributeEditorUiEvent.EnableSaveButtonEvent) {
        saveButtonState.value = event.enable
    } else {
        onUiEvent.invoke(event)
    }
}

/**
 * Reading State.value during composition subscribes the caller, so a change to the map triggers
 * recomposition.
 */
private fun readEditorAttributes(
    editorAttributes: State<Map<String, AttributeUiState>>,
): Map<String, AttributeUiState> = editorAttributes.value

private fun readAddAttachmentIcon(
    addAttachmentIconState: MutableState<Boolean>,
): Boolean = addAttachmentIconState.value

private fun writeAddAttachmentIcon(
    addAttachmentIconState: MutableState<Boolean>,
    value: Boolean,
) { addAttachmentIconState.value = value }

private fun readErrorState(
    errorState: MutableState<Boolean>,
): Boolean = errorState.value

/**
 * True for every SheetValue except Hidden, so Expanded and PartiallyExpanded both count as shown.
 */
private fun isSheetNotHidden(newState: SheetValue): Boolean =
    newState != SheetValue.Hidden

private fun readEditorVisible(
    editorVisible: MutableState<Boolean>,
): Boolean = editorVisible.value
