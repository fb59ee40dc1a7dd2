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

// On when every item is checked, Off when none is, Indeterminate otherwise.
fun updateTriState(originalDisplayItems: MutableList<BottomSheetChoiceListItemData>): ToggleableState {
    // An empty list yields On, because all() is true on no items and is checked first.
    return when {
        originalDisplayItems.all { it.isChecked } -> ToggleableState.On
        originalDisplayItems.none { it.isChecked } -> ToggleableState.Off
        else -> ToggleableState.Indeterminate
    }
}

@Composable
fun SingleSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit
) {
    // Keyed on every captured value so the click handler never acts on an outdated selection or
    // item list.
    val onCheckedChange = remember(item, selectedOption, onOptionSelected, originalDisplayItems, closeSheet) {
        {
            onOptionSelected(item)
            // Tapping the option that is already selected keeps it checked instead of toggling it
            // off. Any other item flips its current flag.
            item.isChecked = if (item == selectedOption) true else !item.isChecked
            // Clears every other item so that at most one item stays checked.
            originalDisplayItems.forEach {
                if (it == item) {
                    it.isChecked = item.isChecked
                } else {
                    it.isChecked = false
                }
            }
            closeSheet()
        }
    }

    ModusRadioButton(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListRadioButton_${item.displayName}"),
        contentPadding = false,
        text = item.displayName,
        selected = (item == selectedOption),
        onClick = onCheckedChange
    )
}

@Composable
fun MultiSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // The local state is reseeded whenever the item's flag changes outside this checkbox.
    val checkedState = remember(item.isChecked) { mutableStateOf(item.isChecked) }

    val onCheckedChangeCallback = remember(checkedState, item, onCheckedChange) {
        { checked: Boolean ->
            checkedState.value = checked
            // Writes the flag back to the item so anything that reads the items, such as
            // updateTriState, sees the change.
            item.isChecked = checked
            onCheckedChange(checked)
        }
    }

    ModusCheckbox(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListCheckBox_${item.displayName}"),
        text = item.displayName,
        checked = checkedState.value,
        onCheckedChange = onCheckedChangeCallback
    )
}

@Composable
fun SingleSelectStructuredDataChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit,
) {
    val onCheckedChange = remember(item, selectedOption, onOptionSelected, originalDisplayItems, closeSheet) {
        {
            onOptionSelected(item)
            // Same rule as the plain radio item: reselecting the current option keeps it checked,
            // and any other item flips its flag.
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
    }

    // The header shows "line1", then displayName, then an empty string. The body shows "line2" or
    // an empty string.
    ModusMultiLineRadioButton(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListStructuredRadioButton_${item.displayName}"),
        selected = item == selectedOption,
        headerText = item.additionalDisplayName?.valuesMap?.get("line1")?.jsonPrimitive?.contentOrNull ?: (item.displayName
            ?: ""),
        bodyText = item.additionalDisplayName?.valuesMap?.get("line2")?.jsonPrimitive?.contentOrNull ?: "",
        contentPadding = true,
        onClick = onCheckedChange
    )
}
