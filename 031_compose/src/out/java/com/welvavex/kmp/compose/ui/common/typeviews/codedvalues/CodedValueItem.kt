/*
 * Renders one row of a choice list, picking the row variant from the mode flags in priority order:
 * multi-select, single-select with confirm, structured data, then plain single-select.
 * Multi-select rows write their check state into the shared originalDisplayItems list and refresh
 * the shared triState and checkedCount. The other modes pass the selection on through
 * onOptionSelected and onValueSelected.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.state.ToggleableState

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

@Composable
internal fun LazyItemScope.CodedValueItem(
    items: List<BottomSheetChoiceListItemData>,
    index: Int,
    isMultiSelect: Boolean,
    isSingleSelectWithConfirm: Boolean,
    selectedOption: BottomSheetChoiceListItemData,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    isStructuredData: Boolean,
    onValueSelected: (BottomSheetChoiceListItemData) -> Unit,
    closeSheet: () -> Unit,
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>,
    triState: MutableState<ToggleableState>,
    checkedCount: MutableState<Int>,
) {
    // Throws if index is outside items, so the caller must pass a valid position.
    val item = items[index]
    when {
        isMultiSelect -> {
            // The callback is rebuilt only when the list state or item changes. Matching is by
            // displayName, so only the first item with a duplicate name is updated, and a missing
            // name changes nothing.
            val onChecked = remember(originalDisplayItems, item) {
                { checked: Boolean ->
                    originalDisplayItems.value
                        .find { it.displayName == item.displayName }
                        ?.isChecked = checked
                    // The tri-state comes from the filtered list, while the count below covers
                    // every original item, including those filtered out.
                    triState.value = updateTriState(filteredDropdownItems)
                    checkedCount.value = originalDisplayItems.value.count { it.isChecked }
                    Unit
                }
            }
            MultiSelectChoiceListItem(item, onChecked)
        }
        isSingleSelectWithConfirm -> {
            SingleSelectChoiceListWithRadioButtonItem(
                item, selectedOption, onOptionSelected
            )
        }
        isStructuredData -> {
            // For each selection, the option is recorded first and the value is reported second.
            val handler = remember(onOptionSelected, onValueSelected) {
                { selected: BottomSheetChoiceListItemData ->
                    onOptionSelected(selected)
                    onValueSelected(selected)
                }
            }
            SingleSelectStructuredDataChoiceListItem(
                item, selectedOption, handler, originalDisplayItems.value, closeSheet
            )
        }
        else -> {
            val handler = remember(onOptionSelected, onValueSelected) {
                { selected: BottomSheetChoiceListItemData ->
                    onOptionSelected(selected)
                    onValueSelected(selected)
                }
            }
            SingleSelectChoiceListItem(
                item, selectedOption, handler, originalDisplayItems.value, closeSheet
            )
        }
    }
}
