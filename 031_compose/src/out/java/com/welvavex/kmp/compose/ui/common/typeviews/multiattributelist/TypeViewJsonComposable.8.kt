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

// Lays out the attribute editor page with its save button and enables the save
// button whenever the attribute definition changes.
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
    // Remembered so the save button keeps one focus target across recompositions.
    val focusRequester = remember { FocusRequester() }

    // Keyed on the definition id, this runs on first composition and again whenever the id
    // changes, including to or from null, but not on ordinary recompositions. The request goes
    // through onUiEvent rather than writing saveButtonState directly.
    LaunchedEffect(attributeDefinitionId) { onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(true)) }
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the page all height left over, which keeps the divider and save button
        // pinned at the bottom.
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Page order follows the map's iteration order, since the keys are listed from it.
            AttributesPage(
                editorUiState = editorAttributes,
                editorAttributesKey = editorAttributes.keys.toList(),
                isNavigationEnabled = true,
                isEditMode = false,
                isShowHeaderRequired = false,
                onValueChanged = { event ->
                    onValueChanged(event)
                },
                onUiEvent = onUiEvent,
                containerColor = ModusTheme.colors.onPrimary,
                pageContentPadding = PaddingValues(bottom = 270.dp),
            )
        }
        DividerLine()
        // Reading saveButtonState.value here recomposes the button when that state changes.
        SaveButtonComposable(
            enabled = saveButtonState.value,
            submitButtonText = submitButtonText,
            focusRequester = focusRequester,
            onSave = onSave,
        )
    }
}
