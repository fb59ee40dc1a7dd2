/*
 * Builds the per-index content lambda for a lazy choice list, drawing each item as either a
 * multi-select checkbox row or a single-select row. Handlers are remembered so recompositions
 * reuse them. Multi-select toggles go through ChoiceItemCheckedChange into originalDisplayItems.
 * Single-select clicks go through SingleChoiceSelected.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

fun choiceListItemContent(
    items: List<BottomSheetChoiceListItemData>,
    isMultiSelect: Boolean,
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    selectedOption: BottomSheetChoiceListItemData,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    onValueSelected: (Pair<Any, String>?) -> Unit,
    closeSheet: () -> Unit,
    triStateDelegate: MutableState<ToggleableState>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]

    if (isMultiSelect) {
        MultiSelectChoiceListItem(
            displayItem = item,
            onCheckedChange = remember(originalDisplayItems, item) {
                ChoiceItemCheckedChange(
                    originalDisplayItems = originalDisplayItems,
                    item = item,
                    triStateDelegate = triStateDelegate
                )
            }
        )
    } else {
        SingleSelectChoiceListItem(
            displayItem = item,
            selectedOption = selectedOption,
            onClick = remember(onOptionSelected, onValueSelected) {
                SingleChoiceSelected(
                    onOptionSelected,
                    onValueSelected
                )
            },
            items = originalDisplayItems,
            closeSheet = closeSheet
        )
    }
}
