/*
 * Renders a full-height editor for a map of attribute states, with a weighted row holding
 * AttributesPage above a divider and a save button. State is hoisted: the caller owns the
 * attribute map and saveButtonState, and edits leave only through onValueChanged and onUiEvent.
 * The save button reads saveButtonState.value on each recomposition, so its enabled flag follows
 * whatever the caller writes into that state.
 */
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

// Lays out the attribute editor page and the save button; the save button is
// enabled again whenever the attribute definition changes.
@Composable
fun ChildAttributesEditorStateless(
    attributeDefinitionId: String?,
    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    submitButtonText: String = text(SharedRes.strings.save),
    onSave: () -> Unit,
    onClose: () -> Unit
) {
    // remember keeps one FocusRequester across recompositions, so SaveButtonComposable always
    // receives the same instance.
    val focusRequester = remember { FocusRequester() }
    // Keyed on attributeDefinitionId, this runs on first composition and again only when the id
    // changes, including to or from null; recompositions with the same id do not rerun it.
    LaunchedEffect(attributeDefinitionId) {
        // Only an event is sent; saveButtonState changes only if the handler of onUiEvent writes
        // to it.
        onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(true))
    }

    // weight(1f) on the row gives it all height left after the divider and button, keeping the
    // button at the bottom.
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Attributes list
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The attribute order is the key iteration order of the caller's map, so a map without
            // a stable order gives an unstable listing.
            AttributesPage(
                attributes = editorAttributes,
                orderedAttributeIds = editorAttributes.keys.toList(),
                showMandatoryAbsolutely = true,
                isFiltersEnabled = false,
                shouldShowNoAttributesMessage = false,
                onValueChanged = {
                     onValueChanged(it)
                },
                onAttributeUIEvent = onUiEvent,
                indicatorColor = ModusTheme.colors.onPrimary,
                paddingValues = PaddingValues(0.dp, 0.dp, 0.dp, 270.dp)
            )
        }
        DividerLine()
        // Save Button
        SaveButtonComposable(
            enabled = saveButtonState.value,
            submitButtonText = submitButtonText,
            focusRequester = focusRequester,
            onSave = onSave
        )
    }
}
