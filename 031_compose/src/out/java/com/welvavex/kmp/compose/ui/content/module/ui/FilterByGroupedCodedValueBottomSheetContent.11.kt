/*
 * Shows the detail items of one classification inside a filter bottom sheet as radio buttons or
 * checkboxes. The screen keeps the selected classification id and the search text in remembered
 * state. It narrows the caller's options to that classification and then narrows each option's
 * sub-items by the search text. Each sub-item becomes its own keyed lazy-list row. A row never
 * changes the options itself; it builds a new list and passes it to onEditableOptionsChange, so
 * the caller owns the selection.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SubFilterItem

@Composable
fun NavigableGroupedFilterContent(
    classificationNameIdMap: Map<String, String>,
    editableOptions: List<FilterOption>,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    isSingleSelection: Boolean,
    onApplyAndClose: () -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // The state starts at the first id in the map's iteration order. It starts blank when the map
    // is empty, and then only options whose classification id matches that blank value are shown.
    val selectedClassificationIdState = remember { mutableStateOf(classificationNameIdMap.values.firstOrNull().orEmpty()) }
    val searchTextState = remember { mutableStateOf("") }

    // Options without a sortOrder sort as 0, so sortOrders 2, null and 1 come out in the order
    // null, 1, 2.
    val classOptions = editableOptions
        .filter { it.classification?.id == readSelectedClassificationId(selectedClassificationIdState) }
        .sortedBy { it.sortOrder ?: 0 }

        // The item calls below rely on the lazy list scope this block provides.
        LazyListScrollable {
            classOptions.forEach { opt ->
            // Detail items for the selected classification, narrowed by the search text
            val subFilterItems = opt.subFilterItems?.toList() ?: emptyList()
            // An empty search keeps every sub-item. Otherwise a sub-item whose text is null is
            // dropped, and a search for "ab" keeps "Cabin" because the match ignores case.
            val filteredDetailItems = subFilterItems.filter {
                readSearchText(searchTextState).isEmpty() || it.text?.contains(readSearchText(searchTextState), ignoreCase = true) == true
            }

            filteredDetailItems.forEach { subItem ->
                item(key = readSelectedClassificationId(selectedClassificationIdState)+"_${opt.id}_detail_${subItem.id }") {
                    DetailItemContent(
                        isSingleSelection,
                        subItem,
                        onEditableOptionsChange,
                        editableOptions,
                        opt,
                        selectedClassificationIdState
                    )
                }
                }
            }
        }
}

/**
 * Reading .value during composition makes the composable that calls this recompose when the state
 * changes.
 */
private fun readSelectedClassificationId(selectedClassificationIdState: MutableState<String>): String {
    return selectedClassificationIdState.value
}

private fun writeSelectedClassificationId(selectedClassificationIdState: MutableState<String>, value: String) {
    selectedClassificationIdState.value = value
}

private fun readSearchText(searchTextState: MutableState<String>): String {
    return searchTextState.value
}

private fun writeSearchText(searchTextState: MutableState<String>, value: String) {
    searchTextState.value = value
}

/**
 * Builds one selectable row for a sub-item. The row is shown as selected when any option that is
 * not deleted has an id equal to the sub-item id as a string. It works on a copy of
 * editableOptions and reports that copy through the callback.
 */
@Composable
private fun LazyItemScope.DetailItemContent(
    isSingleSelection: Boolean,
    subItem: SubFilterItem,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    editableOptions: List<FilterOption>,
    opt: FilterOption,
    selectedClassificationIdState: MutableState<String>
) {
    ListItem(
        headlineContent = { Text(subItem.text.orEmpty()) },
        leadingContent = {
            if (isSingleSelection) {
                // Single selection replaces every earlier selection with just this option. The
                // options that list sub-items stay, so the list still shows them.
                RadioButton(
                    selected = editableOptions.any { it.id == subItem.id.toString() && !it.isDeleted },
                    onClick = {
                        val newOption = FilterOption(
                            id = subItem.id.toString(),
                            flatValueItemName = subItem.text,
                            isDeleted = false,
                            classification = opt.classification,
                            sortOrder = subItem.order,
                        )
                        onEditableOptionsChange(editableOptions.filter { it.subFilterItems != null } + newOption)
                    }
                )
            } else {
                // Checking a sub-item adds a new option that takes its classification from the
                // parent option and its sortOrder from the sub-item.
                Checkbox(
                    checked = editableOptions.any { it.id == subItem.id.toString() && !it.isDeleted },
                    onCheckedChange = { checked ->
                        val updated = if (checked) {
                            // Remove "N/A" before adding a real selection
                            val filtered = editableOptions.filter {
                                // Deleted options are dropped here as well. Checking sub-item 7 on
                                // a list holding "3" and a deleted "5" reports "3" and "7".
                                it.id != "" && !it.isDeleted
                            }.toMutableList()
                            // Add the new selection
                            filtered.add(
                                FilterOption(
                                    id = subItem.id.toString(),
                                    flatValueItemName = subItem.text,
                                    isDeleted = false,
                                    classification = opt.classification,
                                    sortOrder = subItem.order,
                                )
                            )
                            // The mutable list is passed on as a plain List.
                            filtered
                        } else {
                            // Remove this item
                            val filtered = editableOptions.filter {
                                // Deleted options are also dropped on uncheck. Unchecking 7 from
                                // "3" and "7" leaves "3", and unchecking the last remaining item
                                // empties the list.
                                it.id != subItem.id.toString() && !it.isDeleted
                            }.toMutableList()
                            // If nothing left, add "N/A"
                            if (filtered.isEmpty()) {
                                // The placeholder takes the classification and sortOrder of the
                                // row that was just unchecked.
                                filtered.add(
                                    FilterOption(
                                        id = "",
                                        flatValueItemName = "",
                                        isDeleted = false,
                                        classification = opt.classification,
                                        sortOrder = subItem.order,
                                    )
                                )
                            }
                            filtered
                        }
                        onEditableOptionsChange(updated)
                    }
                )
            }
        },
        modifier = Modifier.fillMaxWidth()
    )
}
