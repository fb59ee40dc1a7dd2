/*
 * Thin private wrappers that call the bottom-sheet composables (the sheet, its header, filter
 * list, sort and saved-query rows, divider and apply button) with exactly the arguments they
 * receive, adding no state or logic. The only function that does more is allFiltersListItems,
 * which is not composable because it runs while a LazyListScope builds its content, and it emits a
 * composable FilterListItem for each option.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState

// Helper functions that re-invoke the sheet and its sections with their saved arguments.
@Composable
private fun restartAllFiltersBottomSheetContent(
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    raiseEvent: ((FiltersUIEvent) -> Unit),
    onHideBottomSheet: () -> Unit,
    defaultSortOptionsUiState: List<String>,
    editableSortOptionsUiState: List<String>,
    selectedQueryUiState: QueryState?,
    queryListItems: List<QueryState>?,
    isQueriesSupported: Boolean
) {
    // Arguments go by position in declared order, and both filter lists and both sort lists share
    // a type, so reordering the callee's parameters would silently swap default and editable
    // state.
    AllFiltersBottomSheetContent(
        defaultFilterOptionsUiState,
        editableFilterOptionsUiState,
        raiseEvent,
        onHideBottomSheet,
        defaultSortOptionsUiState,
        editableSortOptionsUiState,
        selectedQueryUiState,
        queryListItems,
        isQueriesSupported
    )
}

@Composable
private fun restartFilterSheetHeader(onResetAll: () -> Unit, onHideBottomSheet: () -> Unit) {
    FilterSheetHeader(onResetAll, onHideBottomSheet)
}

// Adds one FilterListItem per filter option to the lazy list.
private fun allFiltersListItems(editableAllFiltersList: List<FilterOption>?, filterClick: (FilterOption) -> Unit, scope: LazyListScope) {
    // A null list adds no entries, just as an empty one does.
    if (editableAllFiltersList != null) {
        // No key is given, so each entry is identified by its index, and inserting or removing an
        // option shifts the identity of every later row.
        scope.items(editableAllFiltersList) { filterOption ->
            FilterListItem(filterOption, filterClick)
        }
    }
}

@Composable
private fun restartAllFiltersList(columnScope: ColumnScope, editableAllFiltersList: List<FilterOption>?, filterClick: (FilterOption) -> Unit) {
    // AllFiltersList is a ColumnScope extension, so the caller must supply the column receiver
    // explicitly.
    columnScope.AllFiltersList(editableAllFiltersList, filterClick)
}

@Composable
private fun restartSortByItem(sortOption: String, sortOptionClicked: () -> Unit) {
    SortByItem(sortOption, sortOptionClicked)
}

@Composable
private fun restartSavedFiltersItem(selectedQuery: String, queryClicked: () -> Unit) {
    SavedFiltersItem(selectedQuery, queryClicked)
}

@Composable
private fun restartFilterListItem(filterOption: FilterOption, filterClick: (FilterOption) -> Unit) {
    FilterListItem(filterOption, filterClick)
}

@Composable
private fun restartDivider() {
    // Divider takes no arguments, so this wrapper forwards nothing.
    Divider()
}

@Composable
private fun restartApplyButton(onClick: () -> Unit) {
    // The click handler is passed straight through, and applying the choices is left entirely to
    // it.
    ApplyButton(onClick)
}
