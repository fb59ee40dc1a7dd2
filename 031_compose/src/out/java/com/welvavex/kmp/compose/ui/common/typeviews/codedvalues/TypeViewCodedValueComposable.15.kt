/*
 * Holds the helpers behind a bottom-sheet choice list of coded values, which keeps a full list of
 * items and a filtered, observable copy shown in a lazy list. Search rebuilds the filtered copy
 * from the full list, and select-all flips check marks on both lists. After each change the
 * tri-state header and the checked count are recomputed. Confirming reads the full list, or the
 * single chosen option, hands the values to the caller and then closes the sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

// Row content of the read-only choice list item, and the search, select-all, item list and
// confirm handlers of the coded value choice list.

@Composable
private fun ChoiceListReadOnlyItemContent(displayName: String?) {
    // A null display name still yields a test tag, with the text "null" as its suffix, while the
    // visible text falls back to empty.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .kmpTestTag("choiceListReadOnlyItem_$displayName"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = displayName ?: "",
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2
        )
    }
}

/**
 * Stores the new text first, then always reads it back through the state, so the filter uses what
 * was stored.
 */
private fun onSearchTextChange(
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    searchText: MutableState<String>,
    originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>,
    triState: MutableState<ToggleableState>,
    newTextFieldValue: String
) {
    setSearchText(searchText, newTextFieldValue)
    // Both sides are lowercased and trimmed, so a query of " Ab " matches "cable"; an all-space
    // query counts as blank and restores every item.
    val lowercaseQuery = getSearchText(searchText).lowercase().trim()
    if (lowercaseQuery.isBlank()) {
        filteredDropdownItems.clear()
        filteredDropdownItems.addAll(getOriginalDisplayItems(originalDisplayItems))
    } else {
        filteredDropdownItems.clear()
        // Items whose display name is null never match a non-blank query.
        val matchesQuery = getOriginalDisplayItems(originalDisplayItems).filter { item ->
            item.displayName?.lowercase()?.trim()?.contains(lowercaseQuery) == true
        }
        filteredDropdownItems.addAll(matchesQuery)
    }
    // The tri-state reflects only the visible, filtered items, not the hidden ones.
    setTriState(triState, updateTriState(filteredDropdownItems))
}

// Checks all filtered items unless all are already checked, and mirrors the new state onto the original items.
private fun onSelectAllChange(
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    triState: MutableState<ToggleableState>,
    originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>,
    checkedCount: MutableState<Int>
) {
    // Indeterminate counts as not On, so a partial selection becomes fully checked.
    val toggleableState = getTriState(triState) != ToggleableState.On

    for (i in 0 until filteredDropdownItems.size) {
        // Replacing the element with a copy, rather than mutating it, makes the snapshot list
        // register a change.
        filteredDropdownItems[i] = filteredDropdownItems[i].copy(isChecked = toggleableState)
        // Matching is by display name, so with duplicate names only the first original is updated;
        // a filtered item with no match changes nothing in the full list.
        val originalItem =
            getOriginalDisplayItems(originalDisplayItems).find { it.displayName == filteredDropdownItems[i].displayName }
        originalItem?.isChecked = toggleableState
    }
    setTriState(triState, updateTriState(filteredDropdownItems))
    // Counted over the full list, so checked items hidden by the current search still count.
    setCheckedCount(
        checkedCount,
        getOriginalDisplayItems(originalDisplayItems).count { it.isChecked })
}

private fun LazyListScope.choiceListItems(
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    isMultiSelect: Boolean,
    originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>,
    isSingleSelectWithConfirm: Boolean,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    isStructuredData: Boolean,
    onValueSelected: (Any?) -> Unit,
    closeSheet: () -> Unit,
    triState: MutableState<ToggleableState>,
    checkedCount: MutableState<Int>
) {
    // Every row receives the shared lists and states, so a row tap can update the tri-state and
    // count itself.
    items(filteredDropdownItems) { item ->
        ChoiceListItemContent(
            item = item,
            isMultiSelect = isMultiSelect,
            originalDisplayItems = originalDisplayItems,
            isSingleSelectWithConfirm = isSingleSelectWithConfirm,
            selectedOption = selectedOption,
            onOptionSelected = onOptionSelected,
            isStructuredData = isStructuredData,
            onValueSelected = onValueSelected,
            closeSheet = closeSheet,
            filteredDropdownItems = filteredDropdownItems,
            triState = triState,
            checkedCount = checkedCount
        )
    }
}

private fun onConfirmSelection(
    isSingleSelectWithConfirm: Boolean,
    onValueSelected: (Any?) -> Unit,
    selectedOption: BottomSheetChoiceListItemData?,
    closeSheet: () -> Unit,
    originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>
) {
    // Single-select passes one value, or null when nothing is selected; otherwise a list of the
    // checked values goes out, including hidden ones, and is empty when none are checked.
    if (isSingleSelectWithConfirm) {
        onValueSelected(selectedOption?.value)
    } else {
        val checkedItems = getOriginalDisplayItems(originalDisplayItems).filter { it.isChecked }
        onValueSelected(checkedItems.map { it.value })
    }
    // The sheet closes only after the callback has returned.
    closeSheet()
}

private fun getOriginalDisplayItems(originalDisplayItems: MutableState<List<BottomSheetChoiceListItemData>>) =
    originalDisplayItems.value

private fun getTriState(triState: MutableState<ToggleableState>) = triState.value
