/*
 * Renders a coded value's choices as a vertical radio-button group inside a row, reading the
 * display item and its dropdown items from a composition local. A button is checked when its
 * value's string form equals the display item's value. A click requests focus, then emits a
 * value-changed event that either selects that item's value or clears it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

/**
 * Reading this local with no value provided fails through error, so callers must provide the
 * display item before composing the group.
 */
private val DisplayItemProvider: ProvidableCompositionLocal<TypeViewCodedValueDisplayItem> =
    compositionLocalOf { error("TypeViewCodedValueDisplayItem Not Found!") }

@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    val dropdownItems = DisplayItemProvider.current.dropdownItems
    val displayItem = DisplayItemProvider.current
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .weight(1F)
                .selectableGroup()
                .kmpTestTag("choiceViewSingleSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null item list leaves the column empty. Keying by value ties each button's composition
        // state to its value if the items are reordered.
        dropdownItems?.forEach { dropdownItem ->
            key(dropdownItem.value) {
                ModusRadioButton(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .focusable()
                            .kmpTestTag("choiceViewSingleSelect_" + dropdownItem.displayValue),
                    checked = dropdownItem.value.toString() == displayItem.value.toString(),
                    onClick =
                        remember(focusRequester, onValueChanged, dropdownItem) {
                            {
                                focusRequester.requestFocus()
                                val oldChecked = dropdownItem.isChecked
                                // Clicking an item whose isChecked is true sends null, which
                                // clears the selection; otherwise the item's own value is sent.
                                val newValue = if (!oldChecked) dropdownItem.value else null
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(dropdownItem.columnName, newValue),
                                )
                            }
                        },
                    text = dropdownItem.displayValue,
                )
            }
        }
    }
}
