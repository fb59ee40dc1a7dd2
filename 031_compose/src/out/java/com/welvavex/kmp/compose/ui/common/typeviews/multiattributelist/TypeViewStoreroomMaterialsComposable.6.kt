/*
 * Builds a read-only confirmation page from PageContentParams. The attribute map is split into a
 * materials field and the remaining visible fields, and every field is rendered through Attribute
 * as a disabled, non-clickable copy. A weighted scrolling column holds the fields above a divider
 * and a fixed row with the primary confirm button. When the page first composes it sends an event
 * that enables saving, and from then on the button's enabled flag follows params.saveButtonState.
 * A click requests focus on the button and then calls params.onSave.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.screens.Attribute
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Lays out the materials and associate cost attribute editors and the confirm button.
@Composable
internal fun StoreroomConfirmPageContent(params: PageContentParams) {
    val editorAttributes = params.editorAttributes
    // The key order of editorAttributes sets the order in which the associate cost fields are
    // shown.
    val fieldsOrder = editorAttributes.keys.toList()

    // Only the first match is taken. For keys [a, b, c] where b and c are choice-with-input, b
    // becomes materials and c is shown in neither section.
    val materialsFieldName =
        fieldsOrder.firstOrNull { editorAttributes[it]?.fieldType == FieldType.FieldTypeChoiceWithInput }
    // This is null when no field matches, and then the materials section shows only its title.
    val materialsAttr = materialsFieldName?.let { editorAttributes[it] }

    // Every other visible field is an associate cost, except the materials choice handled above.
    val associateCostsFields = fieldsOrder.filter {
        val attr = editorAttributes[it]
        // The null-safe check against true skips keys that map to null as well as hidden fields.
        attr?.fieldType != FieldType.FieldTypeChoiceWithInput && attr?.visible == true
    }

    // remember keeps a single requester across recompositions, so the modifier and the click
    // lambda share the same object.
    val focusRequester = remember { FocusRequester() }

    // Keep read-only local copies, leaving the real state and the saved values untouched.
    val readOnlyAttributes = editorAttributes.mapValues { (_, attr) ->
        attr.copy(
            enabled = false,
            clickable = false,
        )
    }

    // Because the key is Unit, this runs once when the page enters composition and does not run
    // again on recomposition.
    LaunchedEffect(Unit) {
        params.onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(true))
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(ModusTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives this column the leftover height, so the fields scroll while the divider
        // and button row stay at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This title is shown even when there is no materials field.
            StoreroomSectionTitle(text(SharedRes.strings.materials))
            if (materialsFieldName != null && materialsAttr != null) {
                // The !! holds because a non-null materialsAttr means the key exists in
                // editorAttributes, and mapValues keeps every key.
                Attribute(
                    attr = readOnlyAttributes[materialsFieldName]!!,
                    onValueChanged = params.onValueChanged,
                    onUiEvent = params.onUiEvent,
                    backgroundColor = ModusTheme.colors.surface,
                )
            }

            // When no visible associate cost fields exist, their title is left out as well.
            if (associateCostsFields.isNotEmpty()) {
                StoreroomSectionTitle(text(SharedRes.strings.associate_costs))
                for (fieldName in associateCostsFields) {
                    // The continue handles a key with no entry in the read-only map.
                    val attr = readOnlyAttributes[fieldName] ?: continue
                    if (attr.visible) {
                        Attribute(
                            attr = attr,
                            onValueChanged = params.onValueChanged,
                            onUiEvent = params.onUiEvent,
                            backgroundColor = ModusTheme.colors.surface,
                        )
                    }
                }
            }
        }

        // The divider marks the boundary between the scrolling fields and the fixed button row.
        DividerLine()

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surface)
                .padding(16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The onClick lambda is remembered with params as its key, so it is rebuilt only when
            // params changes.
            ModusButton(
                label = params.submitButtonText,
                modifier = Modifier.kmpTestTag("multiAttributeListConfirmButton")
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .focusable(),
                trailingIcon = null,
                style = ButtonStyle.PRIMARY,
                enabled = params.saveButtonState.value,
                onClick = remember(params) {
                    {
                        // Focus moves to the button before onSave runs.
                        focusRequester.requestFocus()
                        params.onSave()
                    }
                },
            )
        }
    }
}
