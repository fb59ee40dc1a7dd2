/*
 * Renders the rows of a bottom-sheet choice list for coded values and derives a select-all
 * tri-state from item check flags. The first row type is a full-width radio button that hands its
 * click, along with the item list and a sheet-closing callback, to handleSingleSelectClick. The
 * second is a text-plus-radio row where tapping the selected item clears the selection. Both mark
 * an item selected by equality with selectedOption and share one test-tag pattern.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

// Derives the tri-state of a select-all box from the checked state of all items.
private fun updateTriState(
    originalDisplayItems: List<BottomSheetChoiceListItemData>
) = when {
    // Empty is checked first because all{} is true for an empty list and would otherwise give On.
    originalDisplayItems.isEmpty() -> ToggleableState.Off
    originalDisplayItems.all { it.isChecked } -> ToggleableState.On
    // With three items and one checked, both all and none are false, so the result is
    // Indeterminate.
    originalDisplayItems.none { it.isChecked } -> ToggleableState.Off
    else -> ToggleableState.Indeterminate
}

@Composable
private fun SingleSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit
) {
    ModusRadioButton(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListRadioButton_${item.displayName}"),
        showDivider = false,
        text = item.displayName,
        checked = item == selectedOption,
        onClick = {
            handleSingleSelectClick(
                item,
                selectedOption,
                onOptionSelected,
                originalDisplayItems,
                closeSheet,
            )
        },
    )
}

@Composable
private fun SingleSelectChoiceListWithRadioButtonItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData?) -> Unit
) {
    val isSelected = item == selectedOption
    // With A selected, tapping A sends null and tapping B sends B, so the callback must accept
    // deselection.
    val toggleSelection = { onOptionSelected(if (isSelected) null else item) }
    // The row and the radio button share toggleSelection, so a tap on either has the same effect.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = toggleSelection)
            .padding(horizontal = 16.dp)
            .kmpTestTag("codedValueChoiceListRadioButton_${item.displayName}"),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text the leftover width and pushes the button to the end, and
        // orEmpty shows a null name as blank.
        ModusText(
            item.displayName.orEmpty(),
            style = ModusTheme.typography.body2,
            modifier = Modifier.weight(1f),
            color = ModusTheme.colors.onSurface
        )

        Spacer(modifier = Modifier.size(16.dp))

        ModusRadioButton(
            modifier = Modifier.padding(vertical = 8.dp),
            size = RadioButtonSize.LARGE,
            checked = isSelected,
            onClick = toggleSelection
        )
    }
}
