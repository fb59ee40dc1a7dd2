package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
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

// Lays out the attribute editor page, a divider and the save button.
@Composable
fun ChildAttributesEditorStateless(
    attributeDefinitionId: String?,
    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    submitButtonText: String? = text(SharedRes.strings.save),
    onSave: () -> Unit,
    onClose: () -> Unit
) {
    // Remembered so the save button gets the same requester across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Keyed on attributeDefinitionId, so this runs on first composition and again only when the id
    // changes, not on every recomposition. Each time it asks for the save button to be enabled.
    LaunchedEffect(attributeDefinitionId) {
        onUiEvent.invoke(
            AttributeEditorUiEvent.EnableSaveButtonEvent(
                true
            )
        )
    }
    // The body row takes all leftover height through weight(1f), so the divider and save button
    // keep their measured size at the bottom.
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //                     Body
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Attributes are shown in the map's own iteration order. The value-change wrapper is
            // remembered per onValueChanged, so the same lambda is passed until the callback
            // itself changes.
            AttributesPage(
                item = editorAttributes,
                orderedAttributeIds = editorAttributes.keys.toList(),
                isEditable = true,
                isLongNumberFieldsEnabled = false,
                includeInternalAttributes = false,
                onValueChanged = remember(onValueChanged) {
                    { vce: AttributeEditorUiEvent.ValueChangedEvent -> onValueChanged(vce) }
                },
                onUiEvent = onUiEvent,
                contentColor = ModusTheme.colors.onPrimary,
                contentPadding = PaddingValues(bottom = 270.dp)
            )
        }

        DividerLine()

        //                  Save button
        SaveButtonComposable(
            enabled = saveButtonState.value,
            submitButtonText = submitButtonText,
            focusRequester = focusRequester,
            onSave = onSave
        )
    }

}
