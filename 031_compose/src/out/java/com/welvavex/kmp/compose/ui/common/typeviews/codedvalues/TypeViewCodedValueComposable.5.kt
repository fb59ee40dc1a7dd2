/*
 * Renders a coded value as a single-select group of radio buttons inside a row. The display item
 * comes from a composition local, and each of its dropdown items becomes one button. A click moves
 * focus to the shared focus requester, then reports the new value, or null, through the
 * value-changed callback.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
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
 * Reading this local with no ancestor providing a value throws, so every caller of the group must
 * provide one first.
 */
internal val DisplayItemProvider = compositionLocalOf<TypeViewCodedValueDisplayItem> {
    error("TypeViewCodedValueDisplayItem Not Found!")
}

@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // When dropdownItems is null, the column renders with no buttons.
    val dropDownItems = DisplayItemProvider.current.dropdownItems
    val uniqueFieldDisplayItem = DisplayItemProvider.current

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .selectableGroup()
                .kmpTestTag("choiceViewSingleSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Keying by value keeps each button's remembered click handler tied to its own item when
        // the list changes order.
        dropDownItems?.forEach { dropdownItem ->
            key(dropdownItem.value) {
                // Selection compares string forms, so an Int 1 item matches a stored String "1".
                ModusRadioButton(
                    label = dropdownItem.displayValue,
                    selected = dropdownItem.value.toString() == uniqueFieldDisplayItem.value.toString(),
                    onClick = remember(focusRequester, dropdownItem, onValueChanged) {
                        {
                            // Focus is requested before the event is sent, so the group holds
                            // focus when the value changes.
                            focusRequester.requestFocus()
                            // Clicking an already checked item clears the value
                            val value = dropdownItem.isChecked.let { if (it) null else dropdownItem.value }
                            // Clearing depends on the item's isChecked flag, not on the selected
                            // comparison above; the event names the item's column.
                            onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(dropdownItem.columnName, value))
                        }
                    },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .focusable()
                            .kmpTestTag("choiceViewSingleSelect_${uniqueFieldDisplayItem.label}_${dropdownItem.displayValue}"),
                    testTag =
                        "choiceViewSingleSelect_${uniqueFieldDisplayItem.label}_${dropdownItem.displayValue}_radio",
                )
            }
        }
    }
}
