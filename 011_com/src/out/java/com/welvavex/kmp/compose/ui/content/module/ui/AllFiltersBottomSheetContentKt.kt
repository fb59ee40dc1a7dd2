/*
 * Builds a filter bottom sheet and a short label for the current sort. The composable seeds local
 * state from the passed filter, sort and query values and shows a Scaffold. getSortOptionText
 * turns a sort list into one label from the entries marked selected.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun AllFiltersBottomSheetContent(
    defaultFilterOptionsUiState: List<FilterOption>?,
    editableFilterOptionsUiState: List<FilterOption>?,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onHideBottomSheet: () -> Unit,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    selectedQueryUiState: QueryState,
    queryListItems: List<QueryState>,
    isQueriesSupported: Boolean = false
) {
    var secondaryBottomSheetContent by remember { mutableStateOf<List<FilterOption>?>(null) }
    // remember has no key here, so this copy keeps its first value; later changes to
    // editableFilterOptionsUiState do not reset it. The same holds for the sort and query copies
    // below.
    var editableAllFiltersList by remember { mutableStateOf(editableFilterOptionsUiState) }
    var selectedFilterOptionColumnName by remember { mutableStateOf("") }
    var editableSortOptionsList by remember { mutableStateOf(editableSortOptionsUiState) }
    var savedQueryState by remember { mutableStateOf(selectedQueryUiState) }
    // Keyed on raiseEvent, so the lambda is rebuilt only when raiseEvent changes; it passes the
    // list and raiseEvent to filtersChangedHandler.
    val applyFilterEvent = remember<(List<FilterOption>) -> Unit>(raiseEvent) { { filtersChangedHandler(raiseEvent, it) } }
    val coroutineScope = rememberCoroutineScope()
    // skipPartiallyExpanded = true makes the sheet open fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
    )
    var showBottomSheet by remember { mutableStateOf(false) }
    var showInputAlertDialog by remember { mutableStateOf(false) }
    Scaffold(
        content = { paddingValuesList ->

        }
    )
}

private fun getSortOptionText(sortOptions: List<SortOptionsListState>): String {
    val selectedSortOptions = sortOptions.filter { it.isSelected }
    val sortOptionCount = selectedSortOptions.size
    // The pair holds the label and the direction. With two or more selected, the label is the
    // sort_by text plus the count, such as " (3)", and the direction is null.
    val pair = if (sortOptionCount > 1) {
        Pair(text(SharedRes.strings.sort_by) + " ($sortOptionCount)", null)
    } else {
        if (sortOptionCount == 1) Pair(
            selectedSortOptions.first().displayName,
            selectedSortOptions.first().isAscending
        ) else Pair(text(SharedRes.strings.sort_by) + " (1)", null)
    }
    val sortOption = pair.first
    val isAscending = pair.second

    // isAscending is a nullable Boolean, so null goes to else and no direction is added. It is
    // non-null only when exactly one option is selected, so first() always finds an item. Example:
    // one ascending option gives displayName + " (" + ascendingDescription + ")".
    val sortOptionText = when (isAscending) {
        true -> {
            sortOption + " (${selectedSortOptions.first().ascendingDescription})"
        }

        false -> {
            sortOption + " (${selectedSortOptions.first().descendingDescription})"
        }

        else -> {
            sortOption
        }
    }
    return sortOptionText
}
