/*
 * Renders one row of a coded-value choice list and picks the row type from isMultiSelect and
 * isStructuredData. Multi-select rows write their checked state back into originalDisplayItems and
 * refresh triState. Single-select rows report the picked option, then its value, through two
 * callbacks. Each callback is wrapped in remember, so the same lambda is reused until its keys
 * change.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.state.ToggleableState

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

@Composable
internal fun LazyItemScope.CodedValueChoiceListItem(
    items: List<BottomSheetChoiceListItemData>,
    index: Int,
    isMultiSelect: Boolean,
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    isStructuredData: Boolean,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData?) -> Unit,
    onValueSelected: (Any?) -> Unit,
    closeSheet: () -> Unit,
    triState: MutableState<ToggleableState>
) {
    // index must be a valid position in items, or this throws.
    val item = items[index]
    if (isMultiSelect) {
        // Items are matched by displayName, so only the first original item with that name is
        // updated. If none matches, triState is still recomputed.
        val onChecked: (Boolean) -> Unit = remember(originalDisplayItems, item) {
            {
                // Mirror the check state onto the original item and recompute the select-all state
                originalDisplayItems.firstOrNull { it.displayName == item.displayName }
                    ?.isChecked = it
                triState.value = updateTriState(originalDisplayItems.toMutableList())
            }
        }
        MultiSelectChoiceListItem(
            item = item,
            onCheckedChange = onChecked
        )
    } else {
        // Both branches wrap the callbacks the same way and differ only in which row composable
        // they use.
        if (isStructuredData) {
            SingleSelectStructuredDataChoiceListItem(
                item = item,
                selectedOption = selectedOption,
                onOptionSelected = remember(onOptionSelected, onValueSelected) {
                    {
                        // The option is sent before its value, and a null option sends a null
                        // value.
                        onOptionSelected.invoke(it)
                        onValueSelected.invoke(it?.value)
                    }
                },
                originalDisplayItems = originalDisplayItems,
                closeSheet = closeSheet
            )
        } else {
            SingleSelectChoiceListItem(
                item = item,
                selectedOption = selectedOption,
                onOptionSelected = remember(onOptionSelected, onValueSelected) {
                    {
                        onOptionSelected.invoke(it)
                        onValueSelected.invoke(it?.value)
                    }
                },
                originalDisplayItems = originalDisplayItems,
                closeSheet = closeSheet
            )
        }
    }
}
