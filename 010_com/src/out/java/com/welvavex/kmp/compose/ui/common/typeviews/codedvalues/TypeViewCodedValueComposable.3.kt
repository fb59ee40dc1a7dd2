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
 * Supplies the coded-value display item; reading it without a provided value fails.
 */
private val DisplayItemProvider: ProvidableCompositionLocal<TypeViewCodedValueDisplayItem> =
    compositionLocalOf { throw IllegalStateException("TypeViewCodedValueDisplayItem Not Found!") }

/**
 * Reads the display item from DisplayItemProvider, so it must be called inside a provider for it
 * or it throws.
 */
@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val dropdownItems = DisplayItemProvider.current.dropdownItems
    val displayItem = DisplayItemProvider.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup()
            .kmpTestTag("choiceViewSingleSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null item list renders an empty group.
        dropdownItems?.forEach { item ->
            key(item.value) {
                ModusRadioButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag("choiceViewSingleSelect_${item.displayValue}"),
                    text = item.displayValue,
                    checked = (item.value.toString() == displayItem.value.toString()),
                    onClick = remember(focusRequester, item, onValueChanged) {
                        {
                            // Focus is requested before the value event is sent.
                            focusRequester.requestFocus()
                            // Clicking an already checked item clears the value.
                            if (item.isChecked) {
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(item.columnName, null)
                                )
                            } else {
                                // Sends the item's raw value, not its display text.
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        item.columnName,
                                        item.value
                                    )
                                )
                            }
                        }
                    }
                )
            }
        }
    }
}
