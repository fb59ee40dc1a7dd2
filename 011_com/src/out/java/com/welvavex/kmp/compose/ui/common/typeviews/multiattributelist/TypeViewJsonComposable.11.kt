/*
 * Editor events enter through handleEditorUiEvent, which writes save-button enablement into a
 * caller-owned Boolean state and forwards everything else to the caller's handler. The save row's
 * button takes focus on click and only then runs the caller's save callback. The empty state
 * centres a localized message, and isNotHidden collapses sheet values into shown versus hidden.
 */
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

// Save button and empty-state composables of the multi-attribute list, plus
// helpers that route editor events and guard the bottom sheet state.

@Composable
private fun SaveButtonComposable(
    enabled: Boolean,
    submitButtonText: String,
    focusRequester: FocusRequester,
    onSave: () -> Unit
) {
    // Padding and background are applied to the row, not the button, so the 16dp inset frames the
    // button on the theme surface colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same requester is attached and the button is made focusable, so the click's
        // requestFocus lands on the button itself and pulls focus away from any field being edited
        // before onSave runs; the test tag lets UI tests locate it.
        ModusButton(
            label = submitButtonText,
            modifier = Modifier
                .kmpTestTag(
                    "multiAttributeListSaveButton"
                )
                .fillMaxWidth()
                .focusRequester(focusRequester = focusRequester)
                .focusable(true),
            buttonStyle = ButtonStyle.PRIMARY,
            enabled = enabled,
            onClick = {
                focusRequester.requestFocus()
                onSave()
            },
        )
    }
}

/**
 * Composable for handling the scenario when there are no items found.
 */
@Composable
private fun NoItemsFound() {
    // fillMaxSize makes the centring relative to all space the parent offers.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text(SharedRes.strings.no_items_found),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2,
        )
    }
}

/**
 * Only EnableSaveButtonEvent is intercepted, and it is consumed here without ever reaching
 * onUiEvent.
 */
private fun handleEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    when (event) {
        is AttributeEditorUiEvent.EnableSaveButtonEvent -> {
            // For example, an event with enable false sets the state to false, recomposing any
            // reader.
            saveButtonState.value = event.enable
        }

        else -> {
            // Every other event is passed through unchanged.
            onUiEvent(event)
        }
    }
}

/**
 * True for every value other than Hidden, so partially and fully expanded count alike.
 */
private inline val SheetValue.isNotHidden get() = this != SheetValue.Hidden
