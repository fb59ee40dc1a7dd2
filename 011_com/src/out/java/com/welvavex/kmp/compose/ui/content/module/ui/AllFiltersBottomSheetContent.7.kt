/*
 * Shows an all-filters panel that edits local working copies of the filter options, sort options
 * and chosen saved query, and hands them to the caller only when the apply button is pressed.
 * Tapping a filter row records its column name and picks the secondary sheet content from the
 * option's field type, or opens a text input dialog instead. Each editor finds its option in the
 * working list by that column name and swaps in an updated copy by mapping the whole list.
 * Dismissing the sheet clears the chosen content and column name, and reset restores the working
 * copies from the incoming defaults.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import kotlinx.coroutines.launch

/**
 * Filter bottom sheet
 * @param modifier Modifier
 * @param defaultFilterOptionsUiState list<FilterOption>
 * @param defaultSortOptionsUiState list<SortOptionsListState>
 * @param editableSortOptionsUiState list<SortOptionsListState>
 * @param selectedQueryUiState QueryState
 * @param queryListItems list<QueryState>
 * @param applyFilterEvent (List<FilterOption>) -> Unit
 * @param raiseEvent (ModuleViewEvents) -> Unit
 * @param onHideBottomSheet () -> Unit
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllFiltersBottomSheetContent(
    modifier: Modifier = Modifier,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultSortOptionsUiState: List<SortOptionsListState>,
    selectedQueryUiState: QueryState,
    queryListItems: List<QueryState>,
    applyFilterEvent: (List<FilterOption>?) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onHideBottomSheet: () -> Unit
) {

    //maintaining separate state for filtering and ordering the dat locally in this panel
    // So do the operations and store the results in this composable
    // once user hit apply, apply the changes to the view model
    var editableAllFiltersList by remember {
        // remember has no keys, so this is seeded from the parameter only on first composition;
        // later parameter changes reach it only through resetEditableState.
        mutableStateOf<List<FilterOption>?>(defaultFilterOptionsUiState)
    }
    var editableSortOptionsList by remember {
        // Seeded from the currently applied sort options, not the defaults, because apply compares
        // against editableSortOptionsUiState to decide whether a sort event is needed.
        mutableStateOf<List<SortOptionsListState>?>(editableSortOptionsUiState)
    }
    // Compared with selectedQueryUiState on apply, so choosing the query that is already applied
    // raises no event.
    var savedQueryState by remember { mutableStateOf(selectedQueryUiState) }

    // Reset changes only the working copies; the caller sees nothing until apply is pressed.
    fun resetEditableState() {
        editableAllFiltersList = defaultFilterOptionsUiState
        editableSortOptionsList = defaultSortOptionsUiState
        savedQueryState =
            // Falls back to an empty query when no entry has the "no saved query" id
            queryListItems.firstOrNull { it.queryId == -1L } ?: QueryState()
    }

    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded makes the sheet open straight to its full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Null means no secondary editor is chosen, and SheetContent then renders nothing.
    var secondaryBottomSheetContent by remember {
        mutableStateOf<AllFiltersSecondaryBottomSheetContent?>(null)
    }

    // An empty string stands for no selection; lookups by this name then match no option that has
    // a non-empty column name.
    var selectedFilterOptionColumnName by remember { mutableStateOf("") }

    var showBottomSheet by remember { mutableStateOf(false) }

    var showInputAlertDialog by remember { mutableStateOf(false) }

    @Composable
    fun SheetContent() {
        fun hideSheet() {
            // The flag is cleared in invokeOnCompletion, so the sheet leaves composition only
            // after the hide animation has ended or been cancelled.
            scope.launch { sheetState.hide() }.invokeOnCompletion { showBottomSheet = false }
        }

        when (secondaryBottomSheetContent) {
            AllFiltersSecondaryBottomSheetContent.SAVED_FILTERS_SHEET -> {
                // Selecting a query only updates local state until apply, but deleting one raises
                // its event at once.
                AllFiltersBottomSheetSavedFiltersContent(
                    filterQueries = queryListItems,
                    onQuerySelect = {
                        savedQueryState = it
                    },
                    onQueryDelete = {
                        raiseEvent(ModuleViewEvents.OnDeleteQueryEvent(it.queryId))
                    },
                    onHideBottomSheet = {
                        hideSheet()
                    },
                    savedQueryState = savedQueryState
                )
            }

            AllFiltersSecondaryBottomSheetContent.SORT_BY_SHEET -> {
                // Falls back to the defaults if the working list is null; the callback stores the
                // user's ordering and closes the sheet.
                SortByContent(
                    editableSortOptionsList ?: defaultSortOptionsUiState,
                    savedOptionsUiState = editableSortOptionsUiState
                ) {
                    editableSortOptionsList = it
                    hideSheet()
                }
            }

            AllFiltersSecondaryBottomSheetContent.DATE_FILTER_SHEET -> {
                // The untouched default option and the working option are both found by the
                // selected column name, so the editor gets the baseline as well as the current
                // edit.
                DateFilterContent(
                    originalFilterOption = defaultFilterOptionsUiState.firstOrNull { it.columnName == selectedFilterOptionColumnName },
                    filterOption = editableAllFiltersList?.firstOrNull { it.columnName == selectedFilterOptionColumnName },
                    filterByEvent = { startDate, endDate ->
                        if (!startDate.isNullOrBlank() && !endDate.isNullOrBlank()) {
                            // Only applied when both dates are non-blank; if either is missing,
                            // the list is unchanged and the sheet stays open.
                            editableAllFiltersList =
                                editableAllFiltersList?.map { filterOption ->
                                    if (filterOption.columnName == selectedFilterOptionColumnName) {
                                        filterOption.copy(
                                            startValue = startDate,
                                            endValue = endDate,
                                        )
                                    } else {
                                        filterOption
                                    }
                                }
                            hideSheet()
                        }

                    },
                )
            }

            AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER_SHEET -> {
                // Unlike the date editor, any result is accepted and the sheet always closes.
                CodedValueFilterContent(
                    modifier = modifier,
                    originalFilterOption = defaultFilterOptionsUiState.firstOrNull { it.columnName == selectedFilterOptionColumnName },
                    filterOption = editableAllFiltersList?.firstOrNull { it.columnName == selectedFilterOptionColumnName },
                    filterByEvent = {
                        editableAllFiltersList =
                            editableAllFiltersList?.map { filterOption ->
                                if (filterOption.columnName == selectedFilterOptionColumnName) {
                                    // Only selectedCodedValueItems is replaced; other fields of
                                    // the matching option keep their working values.
                                    filterOption.copy(
                                        selectedCodedValueItems = it,
                                    )
                                } else {
                                    filterOption
                                }
                            }

                        hideSheet()
                    },
                )
            }

            else -> Unit
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = AppTheme.themeAppearance.appSecondaryBackgroundColorProp(),
            )
    ) {
        // The reset button restores the working state but neither applies nor closes the panel.
        ToolBarContent(
            defaultFilterOptionsUiState = defaultFilterOptionsUiState, onClickResetButton = {
                resetEditableState()
            })
        val defaultAllFiltersListLocal = defaultFilterOptionsUiState
        val filtersAdapter = Filters()
        // The rows are built from the incoming defaults sorted by sortedByMobilePosition, not from
        // the working copy.
        FiltersContent(
            defaultAllFiltersListLocal = defaultAllFiltersListLocal.sortedByMobilePosition(),
            selectedFilterOptionColumnName = selectedFilterOptionColumnName,
            filtersAdapter = filtersAdapter,
            onFilterOptionClick = { filterOption ->
                selectedFilterOptionColumnName = filterOption.columnName ?: ""
                val contentType = when (filterOption.fieldType) {
                    // DATE and CODED_VALUES have their own editors; any other field type yields
                    // null and goes down the dialog path.
                    FieldType.DATE -> AllFiltersSecondaryBottomSheetContent.DATE_FILTER_SHEET
                    FieldType.CODED_VALUES -> AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER_SHEET
                    else -> null
                }
                secondaryBottomSheetContent = contentType
                scope.launch {
                    // An option with both a null fieldType and a null columnName opens neither a
                    // sheet nor a dialog.
                    if (secondaryBottomSheetContent != null) {
                        showBottomSheet = true
                    } else {
                        // Options without their own sheet are edited in an input dialog
                        showInputAlertDialog = filterOption.fieldType != null || filterOption.columnName != null
                    }
                }
            },
            onClickSortByRow = {
                secondaryBottomSheetContent = AllFiltersSecondaryBottomSheetContent.SORT_BY_SHEET
                scope.launch {
                    showBottomSheet = true
                }
            },
            onSavedFiltersClick = {
                secondaryBottomSheetContent = AllFiltersSecondaryBottomSheetContent.SAVED_FILTERS_SHEET
                scope.launch {
                    showBottomSheet = true
                }
            },
        )

        // Filters are always passed on, even when unchanged; the sort and query events are
        // conditional.
        CustomButtonNormal(text = Res.string.but_filter_dialog_apply_filters.defaultString(),
            modifier = Modifier.fillMaxWidth().padding(spacing16),
            onClick = {
                applyFilterEvent(editableAllFiltersList)
                if (editableSortOptionsList != editableSortOptionsUiState) {
                    // Raised only when the working list differs structurally from the applied one
                    // and is not null.
                    editableSortOptionsList?.let {
                        raiseEvent(ModuleViewEvents.OnSortAppliedEvent(it))
                    }
                }
                if (savedQueryState != selectedQueryUiState) {
                    // Raised only when a different saved query was picked in the saved-filters
                    // sheet.
                    raiseEvent(ModuleViewEvents.OnApplySavedQueryEvent(savedQueryState))
                }
                onHideBottomSheet()
            })
    }

    CustomBottomSheet(
        showBottomSheet = showBottomSheet,
        sheetState = sheetState,
        onDismissRequest = {
            showBottomSheet = false
            scope.launch {
                // Clearing these makes SheetContent render nothing and drops the selected column
                // for later lookups.
                secondaryBottomSheetContent = null
                selectedFilterOptionColumnName = ""
            }
        }
    ) {
        Box(Modifier.fillMaxSize()) {
            SheetContent()
        }
    }

    val selectedFilterOption by remember {
        // Recomputed whenever the working list or the selected column name changes; with no match
        // it yields a default FilterOption, so the dialog falls back to FILTERS_TEXT as its title.
        derivedStateOf {
            editableAllFiltersList?.firstOrNull { it.columnName == selectedFilterOptionColumnName }
                ?: FilterOption()
        }
    }

    if (showInputAlertDialog) {
        // Because this remember sits inside the if, the input is re-seeded from the option's
        // current filterValue each time the dialog opens.
        var inputValue by remember { mutableStateOf(selectedFilterOption.filterValue.orEmpty()) }
        CustomDialog(title = selectedFilterOption.columnName ?: FILTERS_TEXT,
            positiveButtonText = Res.string.but_ok.defaultString(),
            enabled = false,
            loading = false,
            onPositiveClick = {
                val value = inputValue
                if (value.isNotBlank()) {
                    // Blank input leaves the list unchanged, but the dialog still closes.
                    editableAllFiltersList =
                        editableAllFiltersList?.map { filter ->
                            if (filter.columnName == selectedFilterOption.columnName) {
                                // The entered text goes into both filterValue and endValue; for
                                // example, typing 42 sets both fields to 42.
                                selectedFilterOption.copy(
                                    filterValue = value,
                                    endValue = value,
                                )
                            } else {
                                filter
                            }
                        }
                }
                showInputAlertDialog = false
            },
            dialogContent = {
                Box(Modifier.height(spacing16))
                CustomTextInputLayout(labelText = FILTER_BY_TEXT,
                    editableInput = true,
                    value = inputValue,
                    onFocusChange = {

                    },
                    onValueChange = {
                        inputValue = it
                    })
            })
    }
}
