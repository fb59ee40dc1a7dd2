/*
 * Renders the secondary bottom sheet of the all-filters screen that secondaryBottomSheetContent
 * selects: a date filter, a coded-value filter, a sort editor or a saved-query list. The filter
 * sheets receive both the default and the edited option for the column named by
 * selectedFilterOptionColumnName. Their confirm callbacks write the edited option back into
 * editableAllFiltersList by column name. The sort and query sheets write into
 * editableSortOptionsList and savedQueryState instead.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope

// Picks the secondary bottom sheet to show and wires its filter, sort and query
// callbacks to the shared state.
@Composable
private fun SheetContent(
    defaultFilterOptionsUiState: List<FilterOption>?,
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent?>,
    editableSortOptionsList: MutableState<List<SortOptionsListState>?>,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    editableAllFiltersList: MutableState<List<FilterOption>?>,
    selectedFilterOptionColumnName: MutableState<String>,
    raiseEvent: (event: ModuleViewEvents) -> Unit,
    savedQueryState: MutableState<QueryState>,
    queryListItems: List<QueryState>,
) {
    // This is the unedited baseline for the selected column. When the default list is null or has
    // no entry with that column name, a FilterOption() built from its default arguments is passed
    // instead, so the child sheets always get a non-null value.
    val originalSelectedFilterOption = defaultFilterOptionsUiState?.find { filterOption ->
        filterOption.columnName == selectedFilterOptionColumnName.value
    } ?: FilterOption()
    // The same lookup against the working copy, so the sheet reopens showing edits made earlier
    // rather than the defaults.
    val updatedSelectedFilterOption =
        editableAllFiltersList.value?.find { filterOption ->
            filterOption.columnName == selectedFilterOptionColumnName.value
        } ?: FilterOption()

    // The date, coded-value and sort sheets share this callback; the saved-query sheet calls
    // dismissSecondaryBottomSheet itself after its fallback step.
    val onDismissRequest: () -> Unit = {
        dismissSecondaryBottomSheet(
            coroutineScope = coroutineScope,
            sheetState = sheetState,
            showBottomSheet = showBottomSheet,
            secondaryBottomSheetContent = secondaryBottomSheetContent,
            selectedFilterOptionColumnName = selectedFilterOptionColumnName
        )
    }

    // A null value, or any constant not listed here, reaches the empty else branch and renders
    // nothing.
    when (secondaryBottomSheetContent.value) {
        AllFiltersSecondaryBottomSheetContent.FILTER_BY_DATE -> {
            // Replaces the entry whose columnName matches the returned option and keeps every
            // other entry as it is. If the working list is null, it stays null; if no column
            // matches, the list is rebuilt unchanged.
            val onButtonClicked: (aspectItem: FilterOption) -> Unit = { dateFilterOption ->
                editableAllFiltersList.value = editableAllFiltersList.value?.map { filterOption ->
                    if (filterOption.columnName == dateFilterOption.columnName) dateFilterOption else filterOption
                }
            }
            FilterByDateBottomSheetContent(
                originalSelectedFilterOption = originalSelectedFilterOption,
                updatedSelectedFilterOption = updatedSelectedFilterOption,
                onButtonClicked = onButtonClicked,
                onDismissRequest = onDismissRequest
            )
        }

        AllFiltersSecondaryBottomSheetContent.FILTER_BY_CODED_VALUE -> {
            // isFilterSingleSelection is nullable, and only an explicit true gives single
            // selection, so both false and null give multi-selection.
            val selectionType = if (updatedSelectedFilterOption.isFilterSingleSelection == true) {
                FilterByCodedValueSelectionType.SINGLE_SELECTION
            } else {
                FilterByCodedValueSelectionType.MULTI_SELECTION
            }
            // The same replace-by-columnName write as in the date branch.
            val onButtonClicked: (aspectItem: FilterOption) -> Unit = { codedValueFilterOption ->
                editableAllFiltersList.value = editableAllFiltersList.value?.map { filterOption ->
                    if (filterOption.columnName == codedValueFilterOption.columnName) codedValueFilterOption else filterOption
                }
            }
            FilterByCodedValueBottomSheetContent(
                originalSelectedFilterOption = originalSelectedFilterOption,
                updatedSelectedFilterOption = updatedSelectedFilterOption,
                selectionType = selectionType,
                onButtonClicked = onButtonClicked,
                onDismissRequest = onDismissRequest,
                raiseEvent = raiseEvent
            )
        }

        AllFiltersSecondaryBottomSheetContent.SORT_BY -> {
            // Both sort lists must be non-null; otherwise nothing is drawn, even though the state
            // still holds SORT_BY.
            if (defaultSortOptionsUiState != null && editableSortOptionsUiState != null) {
                // Starts from the stored edited sort list if there is one, else from
                // editableSortOptionsUiState; confirming stores the returned list, which later
                // openings then reuse.
                SortByBottomSheetContent(
                    originalSortOptions = defaultSortOptionsUiState,
                    updatedSortOptions = editableSortOptionsList.value ?: editableSortOptionsUiState,
                    primaryButtonText = text(SharedRes.strings.done),
                    primaryButtonStyle = ButtonStyle.SECONDARY,
                    onButtonClicked = { sortOptions ->
                        editableSortOptionsList.value = sortOptions
                    },
                    onDismissRequest = onDismissRequest
                )
            }
        }

        AllFiltersSecondaryBottomSheetContent.SAVED_QUERY -> {
            // Selecting an item only updates savedQueryState; the done button then checks that
            // selection by queryId. For example, if the selected id matches an item whose status
            // is not DOWNLOADED, the state is replaced. It also requires queryListItems to hold an
            // item with queryId -1, because first throws when none matches. The sheet is dismissed
            // in every case.
            QueriesListBottomSheetContent(
                queryListItems = queryListItems,
                savedQueryState = savedQueryState.value,
                primaryButtonText = text(SharedRes.strings.done),
                primaryButtonStyle = ButtonStyle.SECONDARY,
                raiseEvent = raiseEvent,
                onItemSelected = { queryState ->
                    savedQueryState.value = queryState
                },
                onButtonClicked = {
                    val matchedQuery =
                        queryListItems.firstOrNull { it.queryId == savedQueryState.value.queryId }
                    if (matchedQuery?.downloadStatus != DownloadStatus.DOWNLOADED) {
                        // Either nothing matched or the matched query isn't downloaded:
                        // fall back to the query with id -1
                        savedQueryState.value =
                            queryListItems.first { it.queryId == -1L }
                                .copy(isSelected = true)
                    }
                    dismissSecondaryBottomSheet(
                        coroutineScope = coroutineScope,
                        sheetState = sheetState,
                        showBottomSheet = showBottomSheet,
                        secondaryBottomSheetContent = secondaryBottomSheetContent,
                        selectedFilterOptionColumnName = selectedFilterOptionColumnName
                    )
                }
            )
        }

        else -> {}
    }
}
