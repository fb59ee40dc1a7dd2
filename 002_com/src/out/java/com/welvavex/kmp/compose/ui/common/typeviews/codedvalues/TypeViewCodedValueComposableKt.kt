/*
 * Helpers for a coded-value picker in a bottom sheet: search filtering, tri-state "select all",
 * single- and multi-select rows, and checkbox updates to a value set. Two lists are shared:
 * originalDisplayItems holds every option and its mutable isChecked flag, while
 * filteredDropdownItems holds only the rows on screen, sometimes as copies. The tri-state is
 * recomputed from how many originals are checked. The checkbox helpers build a new set, store it,
 * then emit a ValueChangedEvent keyed by the item's column name.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.state.ToggleableState
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private fun readSearchText(searchTextState: MutableState<String>): String {
    return searchTextState.value
}

private fun writeSearchText(searchTextState: MutableState<String>, value: String) {
    searchTextState.value = value
}

// Stores the new search text and filters the list by display name, case-insensitively.
private fun onSearchTextChanged(
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    searchTextState: MutableState<String>,
    value: String,
) {
    writeSearchText(searchTextState, value)
    // Reading back the stored value, then lowercasing and trimming, lets " Ap" match both "Apple"
    // and "grape".
    val searchText = readSearchText(searchTextState).lowercase().trim()
    if(searchText.isBlank()) {
        filteredDropdownItems.clear()
        filteredDropdownItems.addAll(originalDisplayItems)
    } else {
        // Clearing and refilling keeps the same SnapshotStateList instance, so the lazy list bound
        // to it sees the change.
        filteredDropdownItems.clear()
        // An item with a null displayName never matches a non-blank search.
        filteredDropdownItems.addAll(originalDisplayItems.filter { it.displayName?.lowercase()?.trim()?.contains(searchText) == true })
    }
}

private fun readTriState(triState: MutableState<ToggleableState>): ToggleableState {
    return triState.value
}

internal fun writeTriState(triState: MutableState<ToggleableState>, state: ToggleableState) {
    triState.value = state
}

private fun onCheckBoxToggled(
    focusRequester: FocusRequester,
    onItemChecked: (CustomFieldDropdownItem) -> Unit,
    dropdownItem: CustomFieldDropdownItem,
    onItemUnchecked: (CustomFieldDropdownItem) -> Unit,
    isChecked: Boolean,
) {
    // Focus is requested before either callback runs.
    focusRequester.requestFocus()
    if (isChecked) {
        onItemChecked(dropdownItem)
    } else {
        onItemUnchecked(dropdownItem)
    }
}

private fun onCheckBoxItemChecked(
    checkedValues: MutableState<Set<Any?>?>,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    dropDownItem: CustomFieldDropdownItem,
) {
    // The current set is copied rather than changed in place, and a null value starts as an empty
    // set; adding a value already present leaves the set as it was.
    val list = checkedValues.value?.toMutableSet() ?: mutableSetOf()
    list.add(dropDownItem.value)
    checkedValues.value = list
    // The event carries the whole stored set, not just the toggled value.
    onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(dropDownItem.columnName, checkedValues.value))
}

private fun onCheckBoxItemUnchecked(
    checkedValues: MutableState<Set<Any?>?>,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    dropDownItem: CustomFieldDropdownItem,
) {
    val list = checkedValues.value?.toMutableSet() ?: mutableSetOf()
    // Removing the last value stores an empty set, not null.
    list.remove(dropDownItem.value)
    checkedValues.value = list
    onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(dropDownItem.columnName, checkedValues.value))
}

// Checks or unchecks every item; only the items currently shown by the filter stay in the list.
private fun onSelectAllToggled(
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    triState: MutableState<ToggleableState>,
) {
    // Off and Indeterminate both lead to checking all items; only On leads to unchecking. For
    // example, 2 of 5 checked gives Indeterminate, then all 5 become checked and the state becomes
    // On.
    val newState = readTriState(triState) != ToggleableState.On
    val newList = mutableListOf<BottomSheetChoiceListItemData>()
    // Every original gets the new flag, even when the search hides it.
    originalDisplayItems.forEach { listItem ->
        listItem.isChecked = newState
        // Rows are matched by displayName, so all originals that share a name are kept.
        if (filteredDropdownItems.any { it.displayName == listItem.displayName }) {
            // The list gets a new copy instead of the shared original.
            newList.add(listItem.copy(isChecked = newState))
        }
    }
    filteredDropdownItems.clear()
    filteredDropdownItems.addAll(newList)
    writeTriState(triState, if (newState) ToggleableState.On else ToggleableState.Off)
}

private fun LazyListScope.addCodedValueItems(
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    isMultiSelect: Boolean,
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    selectedOption: BottomSheetChoiceListItemData,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    onValueSelected: (Any) -> Unit,
    closeSheet: () -> Unit,
    triState: MutableState<ToggleableState>,
) {
    items(filteredDropdownItems) { item ->
        if (isMultiSelect) {
            MultiSelectChoiceListItem(item) { checked ->
                // The shown row may be a copy, so the matching original item gets the same flag.
                originalDisplayItems.filter { it.displayName == item.displayName }.forEach { it.isChecked = checked }
                // The zero case is checked first, so an empty list gives Off, not On. With 3
                // items, 1 checked gives Indeterminate and 3 gives On.
                val checkedCount = originalDisplayItems.count { it.isChecked }
                writeTriState(
                    triState,
                    when (checkedCount) {
                        0 -> ToggleableState.Off
                        originalDisplayItems.size -> ToggleableState.On
                        else -> ToggleableState.Indeterminate
                    },
                )
                // The full list of checked originals is passed, including items hidden by the
                // search.
                onValueSelected(originalDisplayItems.filter { it.isChecked })
            }
        } else {
            // Single-select rows do not update the tri-state.
            SingleSelectChoiceListItem(item, selectedOption, onOptionSelected, originalDisplayItems, closeSheet)
        }
    }
}

private fun readChecked(checkedState: MutableState<Boolean>): Boolean {
    return checkedState.value
}

private fun writeChecked(checkedState: MutableState<Boolean>, value: Boolean) {
    checkedState.value = value
}

private fun onMultiSelectCheckedChange(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit,
    checkedState: MutableState<Boolean>,
    isChecked: Boolean,
) {
    // The local checkbox state is set first, then the item's flag, then the callback. The callback
    // then updates the original items and the tri-state.
    writeChecked(checkedState, isChecked)
    item.isChecked = isChecked
    onCheckedChange(isChecked)
}
