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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

// Supplies the coded-value display item to the composables of this file.
private val DisplayItemProvider: ProvidableCompositionLocal<TypeViewCodedValueDisplayItem> =
    compositionLocalOf { throw IllegalStateException("TypeViewCodedValueDisplayItem Not Found!") }

/**
 * Declared on RowScope so the column can take weight(1f). Must be called under a
 * DisplayItemProvider, or reading it throws IllegalStateException.
 */
@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    val dropdownItems = DisplayItemProvider.current.dropdownItems
    val displayItem = DisplayItemProvider.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup()
            .kmpTestTag(tag = "choiceViewSingleSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null list renders an empty group. Each button is keyed by its value, so its state
        // follows its item when the list order changes.
        dropdownItems?.forEach { item ->
            key(item.value) {
                // Selection compares the string forms of both values, so an item value and the
                // current value of different types still match when their text is equal. Focus
                // moves to focusRequester before the change event is sent.
                ModusRadioButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag(tag = "choiceViewSingleSelect_${item.displayValue}"),
                    labelText = item.displayValue,
                    selected = "${item.value}" == "${displayItem.value}",
                    onClick = {
                        focusRequester.requestFocus()
                        // Clicking an already checked item clears the value.
                        val radioValue: Any? = item.value.takeIf { !item.isChecked }
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                attributeColumnName = item.columnName,
                                value = radioValue,
                            ),
                        )
                    },
                )
            }
        }
    }
}
