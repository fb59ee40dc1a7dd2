/*
 * Renders the rows of a bottom-sheet choice list and summarizes their checked flags. Single-select
 * rows, both plain and two-line, first pass the clicked item to the callback. They then rewrite
 * the mutable isChecked flag on every item in originalDisplayItems so that no item but the clicked
 * one stays checked, and finally close the sheet. Multi-select rows keep a local Compose state
 * seeded from item.isChecked and write each toggle back to the item before reporting it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusMultiLineRadioButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Summarizes the checked state of all items: all checked, none checked, or mixed.
internal fun updateTriState(originalDisplayItems: List<BottomSheetChoiceListItemData>): ToggleableState = when {
    // An empty list matches here, because all() is true for no elements, so it yields On.
    originalDisplayItems.all { it.isChecked } -> ToggleableState.On
    originalDisplayItems.none { it.isChecked } -> ToggleableState.Off
    else -> ToggleableState.Indeterminate
}

@Composable
internal fun SingleSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit,
) {
    ModusRadioButton(
        modifier = Modifier.fillMaxWidth().kmpTestTag("codedValueChoiceListRadioButton_${item.displayName}"),
        showDivider = false,
        text = item.displayName,
        selected = item == selectedOption,
        onClick = remember(item, selectedOption, onOptionSelected, originalDisplayItems, closeSheet) {
            {
                onOptionSelected(item)
                // Reselecting the current option keeps it checked; otherwise the flag flips, for
                // example from false to true.
                item.isChecked = if (item == selectedOption) true else !item.isChecked
                // Items are matched by equality, so every other item is cleared and only the
                // clicked one can stay checked.
                originalDisplayItems.forEach {
                    if (it == item) {
                        it.isChecked = item.isChecked
                    } else {
                        it.isChecked = false
                    }
                }
                // The sheet closes after every click, including a click on the option that is
                // already selected.
                closeSheet()
            }
        },
    )
}

@Composable
internal fun MultiSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Keying on item.isChecked recreates the state when the flag is changed elsewhere, such as by
    // a single-select click.
    val checkedState = remember(item.isChecked) { mutableStateOf(item.isChecked) }
    ModusCheckbox(
        modifier = Modifier.fillMaxWidth().kmpTestTag("codedValueChoiceListCheckBox_${item.displayName}"),
        text = item.displayName,
        checked = checkedState.value,
        onCheckedChange = remember(checkedState, item, onCheckedChange) {
            {
                // The value is toggled locally, and the new value is then stored on the item
                // before the callback sees it.
                checkedState.value = !checkedState.value
                item.isChecked = checkedState.value
                onCheckedChange(checkedState.value)
            }
        },
    )
}

@Composable
internal fun SingleSelectStructuredDataChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit,
) {
    ModusMultiLineRadioButton(
        modifier = Modifier.fillMaxWidth().kmpTestTag("codedValueChoiceListStructuredRadioButton_${item.displayName}"),
        boldedRadioButtonText = item.additionalDisplayName?.valuesMap?.get("line1")?.jsonPrimitive?.contentOrNull ?: item.displayName ?: "",
        smallRadioButtonText = item.additionalDisplayName?.valuesMap?.get("line2")?.jsonPrimitive?.contentOrNull ?: "",
        showDivider = true,
        selected = item == selectedOption,
        onClick = remember(item, selectedOption, onOptionSelected, originalDisplayItems, closeSheet) {
            {
                onOptionSelected(item)
                // This follows the same checking rules as the plain single-select row.
                item.isChecked = if (item == selectedOption) true else !item.isChecked
                originalDisplayItems.forEach {
                    if (it == item) {
                        it.isChecked = item.isChecked
                    } else {
                        it.isChecked = false
                    }
                }
                closeSheet()
            }
        },
    )
}
