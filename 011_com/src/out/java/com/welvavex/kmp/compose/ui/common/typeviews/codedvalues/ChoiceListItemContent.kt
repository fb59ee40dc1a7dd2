/*
 * Renders one row of a bottom-sheet choice list by casting the item at the given index and
 * choosing one of three row composables from the two constructor flags. The click and toggle
 * handlers are wrapped in remembered callback objects. All branches share the same display-item
 * state, selection and close action.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.state.ToggleableState

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

class ChoiceListItemContent(
    private val items: List<Any?>,
    private val isMultiSelect: Boolean,
    private val originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>,
    private val isStructuredData: Boolean,
    private val selectedOption: BottomSheetChoiceListItemData,
    private val onOptionSelected: (Any?) -> Unit,
    private val onValueSelected: (Any?) -> Unit,
    private val closeSheet: () -> Unit,
    private val triState: MutableState<ToggleableState>,
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The cast fails with ClassCastException if the list holds anything other than
        // BottomSheetChoiceListItemData, and an index outside the list throws.
        val item = items[index] as BottomSheetChoiceListItemData
        // Multi-select is checked first, so when both flags are true isStructuredData is ignored.
        if (isMultiSelect) {
            // The toggle callback is keyed on the state holder and the item, so it is rebuilt only
            // when either of them changes.
            MultiSelectChoiceListItem(
                item,
                remember(originalDisplayItems, item) { ToggleItemCheckedCallback(originalDisplayItems, item, triState) },
            )
        } else if (isStructuredData) {
            // Both single-select branches read originalDisplayItems.value during composition, so a
            // new list value recomposes this row.
            SingleSelectStructuredDataChoiceListItem(
                item =
                    item,
                selectedOption = selectedOption,
                onClick = remember(onOptionSelected, onValueSelected) { StructuredOptionCallback(onOptionSelected, onValueSelected) },
                displayItems = originalDisplayItems.value,
                closeSheet = closeSheet,
            )
        } else {
            SingleSelectChoiceListItem(
                item = item,
                selectedOption = selectedOption,
                onClick = remember(onOptionSelected, onValueSelected) { SingleOptionCallback(onOptionSelected, onValueSelected) },
                displayItems = originalDisplayItems.value,
                closeSheet = closeSheet,
            )
        }
    }
}
