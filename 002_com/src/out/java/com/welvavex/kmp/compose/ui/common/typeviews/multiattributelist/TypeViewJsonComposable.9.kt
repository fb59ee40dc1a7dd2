package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.AttributesPage
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Lays out the attribute editor with a divider and the save button below it.
@Composable
fun ChildAttributesEditorStateless(
    attributeDefinitionId: String?,
    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    submitButtonText: String = text(SharedRes.strings.save),
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    // To enable save button on first render
    LaunchedEffect(attributeDefinitionId) {
        // The effect runs again whenever attributeDefinitionId changes, null included, so
        // switching to another definition re-enables the save button.
        onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(true))
    }
    Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
        // The page lists attributes in the map's key order.
        var allEditorAttributeIds = editorAttributes.keys.toList()
        // A weight with fill = false lets the row shrink to its content but never grow past the
        // space left, so the divider and save button stay on screen.
        Row(modifier = Modifier.fillMaxWidth().weight(1f, false)) {
            AttributesPage(
                editorAttributes,
                allEditorAttributeIds,
                editable = true,
                pictureClicked = false,
                lastItemRemoved = false,
                onEvent = { event ->
                    when (event) {
                        is AttributeEditorUiEvent.ValueChangedEvent -> {
                            // Only value changes are forwarded from onEvent. Other events are
                            // dropped here and reach the caller through uiEvent instead.
                            onValueChanged(event)
                        }

                        else -> {}
                    }
                },
                uiEvent = onUiEvent,
                navigationColor = ModusTheme.colors.onPrimary,
                contentPadding = PaddingValues(bottom = 270.dp),
            )
        }
        // Footer with a divider and the save button.
        DividerLine()
        // Reading the state's value here recomposes the button whenever the save state changes.
        saveButtonComposable(saveButtonState.value, submitButtonText, focusRequester, onSave)
    }
}
