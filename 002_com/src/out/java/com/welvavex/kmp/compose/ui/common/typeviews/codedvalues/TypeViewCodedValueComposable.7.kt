package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

/**
 * Determine the tri-state (on, off,
 * indeterminate) states for the multi-select checkboxes
 *
 * @param originalDisplayItems the list of items to display
 *
 * @return a value for the checkbox tri-state
 */
internal fun updateTriState(originalDisplayItems: List<BottomSheetChoiceListItemData>): ToggleableState {
    return when {
        // An empty list returns On, because all() is true for no items; this check must stay ahead
        // of none().
        originalDisplayItems.all { it.isChecked } -> ToggleableState.On
        originalDisplayItems.none { it.isChecked } -> ToggleableState.Off
        else -> ToggleableState.Indeterminate
    }
}

/**
 * Display a single item in the choice list
 * as a radio button
 *
 * @param item the item to display
 * @param selectedOption the option from the list that was selected by the user
 * @param onOptionSelected the handler for when the user selects an option
 * @param originalDisplayItems the list of items to display
 * @param closeSheet the handler to close the bottom sheet
 */
@Composable
internal fun SingleSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit
) {
    // onOptionSelected sees the item before its flag changes, and the sheet closes only after the
    // whole list has been updated.
    ModusRadioButton(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListRadioButton_" + item.displayName),
        title = item.displayName,
        isSelected = item == selectedOption,
        onSelectedChange = {
            onOptionSelected(item)
            item.isChecked = if (item == selectedOption) true else !item.isChecked
            // Only the chosen item keeps its checked state; all others are cleared
            originalDisplayItems.forEach {
                // Any entry equal to item by == takes item's state, so equal duplicates stay
                // checked together.
                it.isChecked = if (it == item) item.isChecked else false
            }
            closeSheet()
        }
    )
}

/**
 * Display a single item in the choice list
 * as a check box
 *
 * @param item the item to display
 * @param onCheckedChange the handler for when the user checks or unchecks a value
 */
@Composable
internal fun MultiSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // Keyed on item.isChecked so that a flag changed elsewhere resets the local state on the next
    // recomposition.
    var checkedState by remember(item.isChecked) { mutableStateOf(item.isChecked) }
    // The item is updated before the callback runs, so a handler recomputing updateTriState sees
    // the new value.
    ModusCheckbox(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListCheckBox_" + item.displayName),
        title = item.displayName,
        value = checkedState,
        onCheckedChange = { newValue ->
            checkedState = newValue
            item.isChecked = newValue
            onCheckedChange(newValue)
        }
    )
}
