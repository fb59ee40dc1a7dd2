/*
 * Draws the all-filters sheet for a dashboard module: a header with reset, an optional saved-query
 * row, a sort row, the filter list and an Apply button, followed by a secondary sheet and a
 * text-entry dialog. Choices are kept as drafts: the saved query, sort list and tapped column are
 * remembered locally, and the filter list lives in the caller's editableAllFiltersListState.
 * Nothing reaches the dashboard until a commit path builds a fresh Map or List UI state and passes
 * it to applyFilterEvent. Two caller-owned flags control the secondary sheet: showBottomSheetState
 * opens it, and secondaryBottomSheetContentState decides which of its views is active. The sheet's
 * apply callbacks and saved-query selection hide the sheet and then reset both flags.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.safeContent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.GenericInputDialog
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The MutableState parameters belong to the caller, so writes made here are seen there too. The
 * other state is remembered locally: it survives recomposition but not leaving the composition.
 */
@Suppress("COMPLEXITY_TOO_COMPLEX")
@Composable
fun AllFiltersBottomSheetContent(
    modifier: Modifier,
    paddingValues: PaddingValues,
    dashboardState: DashboardState,
    secondaryBottomSheetContentState: MutableState<Boolean>,
    showBottomSheetState: MutableState<Boolean>,
    selectedQueryUiState: QueryState,
    isQueriesSupported: Boolean,
    editableAllFiltersListState: MutableState<List<FilterOption>?>,
    sheetState: SheetState,
    showInputAlertDialogState: MutableState<Boolean>,
    applyFilterEvent: (dashboardState: DashboardState) -> Unit,
    raiseEvent: (BaseEvent) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // Seeded from selectedQueryUiState on first composition only, so later values of that
    // parameter are ignored. The reset, saved-query and Apply paths all read and write this copy.
    val savedQueryState = remember { mutableStateOf(selectedQueryUiState) }
    // Current filter options take priority over the defaults: if filterOptions() returns an empty
    // list, defaultFilterOptions() is used instead. Reset and the secondary sheet both start from
    // this list.
    val defaultFilterOptionsUiState = dashboardState.uiState.filterOptions().ifEmpty {
        dashboardState.uiState.defaultFilterOptions()
    }
    // The fallback runs the other way from the filters: defaults come first, and the live
    // sortOptionList() is used only when defaultSortOptions() is empty.
    val defaultSortOptionsUiState = dashboardState.uiState.defaultSortOptions().ifEmpty {
        dashboardState.uiState.sortOptionList()
    }
    // Read anew on every composition and passed to the secondary sheet as its sort items, unlike
    // the remembered editable copy.
    val editableSortOptionsUiState = dashboardState.uiState.sortOptionList()
    // Captured once on first composition; reset and the sort-reset callback replace it, and Apply
    // reads it.
    val editableSortOptionsListState = remember { mutableStateOf(editableSortOptionsUiState) }
    // The when names only MapUiState and ListUiState, with no else branch. The same split recurs
    // in every state-building callback below.
    val queryListItems: List<QueryState> = when (val state = dashboardState.uiState) {
        is MapUiState -> state.queryList
        is ListUiState -> state.queryList
    }
    // Tied to this composable's lifetime; the flag writes, sheet hiding and apply work all launch
    // in it.
    val coroutineScope = rememberCoroutineScope()
    // Holds the column name of the filter tapped last, and empty means none. It drives the
    // text-entry dialog lookup and the dismiss event, and only the filter reset callback clears
    // it.
    val selectedFilterOptionColumnNameState = remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = ModusTheme.colors.surface_0)
            .kmpTestTag("AllFiltersBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reset only rewrites the local drafts; the dashboard keeps its current state until Apply
        // is pressed.
        FilterSheetHeader(
            onResetClick = {
                if (queryListItems.isNotEmpty()) {
                    // With an empty query list the saved query is left as it is; otherwise the
                    // first query becomes the draft selection.
                    savedQueryState.value = queryListItems[0]
                }
                editableSortOptionsListState.value = initSortListItem(defaultSortOptionsUiState)
                editableAllFiltersListState.value = initFilterOptionItem(defaultFilterOptionsUiState)
            },
            onHideBottomSheet = onHideBottomSheet
        )
        Divider()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .kmpTestTag("AllFiltersListContainer"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The saved-query row shows only when queries are supported, and its label follows the
            // local draft, not selectedQueryUiState.
            if (isQueriesSupported) {
                SavedFiltersItem(text = savedQueryState.value.title, onSavedQueriesClick = {
                    coroutineScope.launch {
                        // true here makes the secondary sheet open with isSortView true and
                        // isFilterView false.
                        secondaryBottomSheetContentState.value = true
                        showBottomSheetState.value = true
                    }
                })
            }
            // Hidden when the draft sort list is null or empty, which also keeps the !! below from
            // failing.
            if (editableSortOptionsListState.value.isNullOrEmpty().not()) {
                SortByItem(
                    sortText = editableSortOptionsListState.value!!.getSortOptionText(),
                    onSortByClick = {
                        coroutineScope.launch {
                            // false here makes the secondary sheet open with isFilterView true and
                            // isSortView false.
                            secondaryBottomSheetContentState.value = false
                            showBottomSheetState.value = true
                        }
                    })
            }
            HorizontalDivider(thickness = 2.dp)
            // Shows the caller's draft filter list, which may be null.
            AllFiltersList(
                allFiltersListState = editableAllFiltersListState.value,
                onFilterSelected = { filterOption ->
                    coroutineScope.launch {
                        // Stored before branching so the dialog lookup and the dismiss event know
                        // which filter was tapped. A null column name is stored as empty, the same
                        // as no selection.
                        selectedFilterOptionColumnNameState.value = filterOption.columnName.orEmpty()
                        // Categorical filters open the sheet with the flag false, text-entry
                        // filters open only the input dialog, and every other kind opens the sheet
                        // with the flag true.
                        when {
                            filterOption.isCategoricalFilter() -> {
                                secondaryBottomSheetContentState.value = false
                                showBottomSheetState.value = true
                            }

                            filterOption.isTextEntryFilter() -> {
                                // The dialog below finds its filter through the column name stored
                                // above.
                                showInputAlertDialogState.value = true
                            }

                            else -> {
                                secondaryBottomSheetContentState.value = true
                                showBottomSheetState.value = true
                            }
                        }
                    }
                })
            Divider()
            // Apply commits all drafts at once. The saved query, sort list and filter list go into
            // a copy of the current Map or List state, with isLoading forced to false and the
            // selected filters carried over unchanged.
            ApplyButton(onApplyFilter = {
                var dashboardUiState = when (val state = dashboardState.uiState) {
                    is MapUiState -> {
                        // When the editable filter list is null, the module's current
                        // allFiltersList() is kept instead.
                        DashboardModuleUiState(
                            moduleId = dashboardState.uiState.moduleId,
                            isLoading = false,
                            isMapView = dashboardState.uiState.isMapView,
                            optionsMenuItems = dashboardState.uiState.optionsMenuItems,
                            displayMessage = dashboardState.uiState.displayMessage,
                            mapUiState = state.copy(
                                sortOptionsList = editableSortOptionsListState.value,
                                selectedQuery = savedQueryState.value,
                                allFiltersList = editableAllFiltersListState.value ?: dashboardState.uiState.allFiltersList(),
                                selectedFilterOption = dashboardState.uiState.selectedFilterOption()
                            )
                        )
                    }

                    is ListUiState -> {
                        // Same fields as the map branch, applied to the list state.
                        DashboardModuleUiState(
                            moduleId = dashboardState.uiState.moduleId,
                            isLoading = false,
                            isMapView = dashboardState.uiState.isMapView,
                            optionsMenuItems = dashboardState.uiState.optionsMenuItems,
                            displayMessage = dashboardState.uiState.displayMessage,
                            listUiState = state.copy(
                                sortOptionsList = editableSortOptionsListState.value,
                                selectedQuery = savedQueryState.value,
                                allFiltersList = editableAllFiltersListState.value ?: dashboardState.uiState.allFiltersList(),
                                selectedFilterOption = dashboardState.uiState.selectedFilterOption()
                            )
                        )
                    }
                }
                val updatedSelectedFilterOptions = dashboardUiState.selectedFilterOption().filter { it.canFilter() }
                if (savedQueryState.value.isDefaultQuery() && updatedSelectedFilterOptions.isNotEmpty()) {
                    // Runs only when the draft query isDefaultQuery and at least one selected
                    // filter passes canFilter: the selection shrinks to those filters and the
                    // query becomes EMPTY_QUERY_STATE. For example, 3 selected filters of which 1
                    // can filter leave a one-item selection; if none can filter, all 3 filters and
                    // the draft query stay.
                    dashboardUiState = when (val state = dashboardUiState) {
                        is MapUiState -> {
                            state.copy(selectedFilterOption = updatedSelectedFilterOptions, selectedQuery = EMPTY_QUERY_STATE)
                        }

                        is ListUiState -> {
                            state.copy(selectedFilterOption = updatedSelectedFilterOptions, selectedQuery = EMPTY_QUERY_STATE)
                        }
                    }
                }
                val updatedState = dashboardState.copy(uiState = dashboardUiState)
                applyFilterEvent(updatedState)
                if (savedQueryState.value.isDefaultQuery()) {
                    // A default draft query raises the clear event with three things: the draft
                    // query itself, the possibly narrowed filter selection, and the first sort
                    // option whose sortSelected is true. That sort option is null when none is
                    // selected or the list is null. Any other query raises only the apply event
                    // with the module id.
                    raiseEvent(
                        AllFiltersBottomSheetClearQueryEvent(
                            queryState = savedQueryState.value,
                            selectedFilterOptions = dashboardUiState.selectedFilterOption(),
                            selectedSortOptions = editableSortOptionsListState.value?.firstOrNull { sortOptionState -> sortOptionState.sortSelected }
                        )
                    )
                } else {
                    raiseEvent(AllFiltersBottomSheetApplyEvent(dashboardState.moduleId))
                }
                onHideBottomSheet()
            })
            // Adds empty space after the Apply button, equal to the top inset of
            // WindowInsets.safeContent.
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height((WindowInsets.safeContent.asPaddingValues()).calculateTopPadding()))
        }
    }
    // The secondary sheet is shown while showBottomSheetState is true; the third positional
    // argument is passed as null.
    ResponsiveBottomSheetDialog(showBottomSheet = showBottomSheetState.value, sheetState = sheetState, null, onDismiss = {
        if (selectedFilterOptionColumnNameState.value.isNotEmpty()) {
            raiseEvent(
                CanFilterAllFilterListEvent(
                    moduleId = dashboardState.moduleId, columnName = selectedFilterOptionColumnNameState.value
                )
            )
        }
        coroutineScope.launch {
            // Both flags go back to false, so the next open starts from a closed state.
            showBottomSheetState.value = false
            secondaryBottomSheetContentState.value = false
        }
    }, sheetContent = { modifier ->
        SecondaryBottomSheetContent(modifier = modifier,
            bottomPadding = paddingValues,
            defaultFilterOptionsUiState = defaultFilterOptionsUiState,
            onFilterResetClick = {
                coroutineScope.launch {
                    // hide() suspends until the sheet is hidden, so the column name is cleared and
                    // the reset event raised only after that.
                    sheetState.hide()
                    selectedFilterOptionColumnNameState.value = ""
                    raiseEvent(
                        ResetAllFilterOptionEvent(
                            moduleId = dashboardState.moduleId
                        )
                    )
                }
            },
            onSortResetClick = {
                editableSortOptionsListState.value = initSortListItem(defaultSortOptionsUiState)
            },
            editableSortOptionItems = editableSortOptionsUiState,
            queryListItems = queryListItems,
            isFilterView = showBottomSheetState.value && !secondaryBottomSheetContentState.value,
            isSortView = showBottomSheetState.value && secondaryBottomSheetContentState.value,
            onApplySortOption = { filteredSortOptionsList ->
                var dashboardUiState = when (val state = dashboardState.uiState) {
                    is MapUiState -> {
                        // The sort path replaces only the sort list, using the one chosen in the
                        // sheet. The filters and all-filters list come from the dashboard's
                        // current state, not the drafts, and editableSortOptionsListState is left
                        // unchanged.
                        DashboardModuleUiState(
                            moduleId = dashboardState.uiState.moduleId,
                            isLoading = false,
                            isMapView = dashboardState.uiState.isMapView,
                            optionsMenuItems = dashboardState.uiState.optionsMenuItems,
                            displayMessage = dashboardState.uiState.displayMessage,
                            mapUiState = state.copy(
                                sortOptionsList = filteredSortOptionsList,
                                selectedQuery = savedQueryState.value,
                                allFiltersList = dashboardState.uiState.allFiltersList(),
                                selectedFilterOption = dashboardState.uiState.selectedFilterOption()
                            )
                        )
                    }

                    is ListUiState -> {
                        // The list branch mirrors the map branch.
                        DashboardModuleUiState(
                            moduleId = dashboardState.uiState.moduleId,
                            isLoading = false,
                            isMapView = dashboardState.uiState.isMapView,
                            optionsMenuItems = dashboardState.uiState.optionsMenuItems,
                            displayMessage = dashboardState.uiState.displayMessage,
                            listUiState = state.copy(
                                sortOptionsList = filteredSortOptionsList,
                                selectedQuery = savedQueryState.value,
                                allFiltersList = dashboardState.uiState.allFiltersList(),
                                selectedFilterOption = dashboardState.uiState.selectedFilterOption()
                            )
                        )
                    }
                }
                val updatedState = dashboardState.copy(uiState = dashboardUiState)
                coroutineScope.launch {
                    // applyFilterEvent runs on Dispatchers.Default, and the coroutine resumes
                    // after it returns. The sheet therefore hides and the flags reset only once
                    // the new state has been handed over.
                    withContext(Dispatchers.Default) {
                        applyFilterEvent(updatedState)
                    }
                    sheetState.hide()
                    secondaryBottomSheetContentState.value = false
                    showBottomSheetState.value = false
                }
            },
            onApplyFilterOption = { filteredFilterOptionsList ->
                val updatedFilter = filteredFilterOptionsList.filter { it.canFilter() }
                editableAllFiltersListState.value?.let { allfilterOptions ->
                    val filteredOptionIndex = allfilterOptions.indexOfFirst {
                        // The entry to replace is found by matching displayName with the first
                        // incoming option; an empty incoming list compares against null.
                        it.displayName == filteredFilterOptionsList.firstOrNull()?.displayName
                    }
                    // -1 means no match, and then the draft list stays as it is; a null draft list
                    // skips this step entirely.
                    if (filteredOptionIndex != -1) {
                        // Copied to a mutable list and reassigned, so the MutableState receives a
                        // new list rather than an in-place change.
                        val updatedOptions = allfilterOptions.toMutableList()
                        updatedOptions[filteredOptionIndex] =
                            filteredFilterOptionsList.firstOrNull() ?: FilterOption()
                        editableAllFiltersListState.value = updatedOptions
                    }
                }

                var dashboardUiState = when (val state = dashboardState.uiState) {
                    is MapUiState -> {
                        // selectedFilterOption becomes only the incoming options that pass
                        // canFilter, replacing the dashboard's previous selection. The sort and
                        // all-filters lists come from the current state.
                        DashboardModuleUiState(
                            moduleId = dashboardState.uiState.moduleId,
                            isLoading = false,
                            isMapView = dashboardState.uiState.isMapView,
                            optionsMenuItems = dashboardState.uiState.optionsMenuItems,
                            displayMessage = dashboardState.uiState.displayMessage,
                            mapUiState = state.copy(
                                selectedFilterOption = updatedFilter.toMutableList(),
                                selectedQuery = savedQueryState.value,
                                allFiltersList = dashboardState.uiState.allFiltersList(),
                                sortOptionsList = dashboardState.uiState.sortOptionList()
                            )
                        )
                    }

                    is ListUiState -> {
                        DashboardModuleUiState(
                            moduleId = dashboardState.uiState.moduleId,
                            isLoading = false,
                            isMapView = dashboardState.uiState.isMapView,
                            optionsMenuItems = dashboardState.uiState.optionsMenuItems,
                            displayMessage = dashboardState.uiState.displayMessage,
                            listUiState = state.copy(
                                selectedFilterOption = updatedFilter.toMutableList(),
                                selectedQuery = savedQueryState.value,
                                allFiltersList = dashboardState.uiState.allFiltersList(),
                                sortOptionsList = dashboardState.uiState.sortOptionList()
                            )
                        )
                    }
                }
                if (savedQueryState.value.title != SORT_OPTION_DEFAULT_TITLE && savedQueryState.value.isDefaultQuery()
                    && updatedFilter.firstOrNull()?.getFilterOption() != FilterOptions.NONE.name && filteredFilterOptionsList.first().getSelectedData().isNotEmpty()
                ) {
                    // The query is cleared to EMPTY_QUERY_STATE only when all four checks hold.
                    // The draft title differs from SORT_OPTION_DEFAULT_TITLE, and the draft is a
                    // default query. The first kept option's getFilterOption() is not
                    // FilterOptions.NONE.name, and the first incoming option has selected data.
                    dashboardUiState = when (val state = dashboardUiState) {
                        is MapUiState -> {
                            state.copy(selectedFilterOption = updatedFilter, selectedQuery = EMPTY_QUERY_STATE)
                        }

                        is ListUiState -> {
                            state.copy(selectedFilterOption = updatedFilter.toMutableList(), selectedQuery = EMPTY_QUERY_STATE)
                        }
                    }
                }
                val updatedState = dashboardState.copy(
                    uiState = dashboardUiState, moduleMetaState = dashboardState.moduleMetaState
                )

                coroutineScope.launch {
                    // Same order as the sort path: apply on Dispatchers.Default, hide the sheet,
                    // then reset the flags.
                    withContext(Dispatchers.Default) {
                        applyFilterEvent(updatedState)
                    }
                    sheetState.hide()
                    secondaryBottomSheetContentState.value = false
                    showBottomSheetState.value = false

                    // Raised last, after the sheet is hidden, and it carries the full incoming
                    // list rather than the canFilter subset.
                    raiseEvent(
                        ApplyFilterEvent(
                            moduleId = dashboardState.moduleId, filterOptionsList = filteredFilterOptionsList
                        )
                    )
                }
            },
            onSavedQueryClick = { queryState ->
                coroutineScope.launch {
                    // The event is raised before the draft changes, and it carries the tapped
                    // query.
                    raiseEvent(
                        SelectQueryOptionEvent(
                            moduleId = dashboardState.moduleId, queryState = queryState
                        )
                    )

                    // Tapping the already selected query toggles it off to defaultSavedQuery, and
                    // any other query becomes the draft. Either way only the draft changes until
                    // Apply.
                    if (savedQueryState.value == queryState) {
                        savedQueryState.value = defaultSavedQuery
                    } else {
                        savedQueryState.value = queryState
                    }
                    sheetState.hide()
                    secondaryBottomSheetContentState.value = false
                    showBottomSheetState.value = false
                }
            },
        )
    })
    // The dialog stays composed while showInputAlertDialogState is true; submit and clear both set
    // it to false.
    if (showInputAlertDialogState.value) {
        // Looks up the draft filter whose columnName equals the last tapped column. It falls back
        // to a new FilterOption() when the draft list is null or has no match.
        val selectedFilterOption = derivedStateOf {
            editableAllFiltersListState.value?.firstOrNull {
                it.columnName == selectedFilterOptionColumnNameState.value
            } ?: FilterOption()
        }
        // A null value opens the dialog with an empty field.
        val selectedText = selectedFilterOption.value.value ?: ""
        GenericInputDialog(
            text = selectedText,
            properties = GenericDialogProperties(
                title = selectedFilterOption.value.displayName,
                positiveButtonText = text(SharedRes.strings.submit),
                negativeButtonText = text(SharedRes.strings.clear),
                positiveButtonStyle = ButtonStyle.PRIMARY,
                negativeButtonStyle = ButtonStyle.OUTLINE_TERTIARY,
                titleTextStyle = ModusTheme.typography.h3,
                messageTextStyle = ModusTheme.typography.body1,
                isInputDialog = true
            ),
            onSubmit = { text ->
                editableAllFiltersListState.value = editableAllFiltersListState.value?.map { filterOption ->
                    if (filterOption.columnName == selectedFilterOption.value.columnName) {
                        // Every draft entry with that column name is replaced by a copy of the
                        // looked-up filter, with from, to, value and text all set to the entered
                        // text. For example, entering "42" gives from = to = value = text = "42".
                        // Only the draft changes, and Apply commits it.
                        selectedFilterOption.value.copy(
                            from = text, to = text, value = text, text = text
                        )
                    } else {
                        filterOption
                    }
                }
                showInputAlertDialogState.value = false
            },
            onClear = {
                // Clearing empties the entered value of the selected filter and closes the dialog.
                editableAllFiltersListState.value = editableAllFiltersListState.value?.map { filter ->
                    if (filter.columnName == selectedFilterOption.value.columnName) {
                        // Only value and text are nulled; from and to keep whatever the filter
                        // had.
                        selectedFilterOption.value.copy(value = null, text = null)
                    } else {
                        filter
                    }
                }
                showInputAlertDialogState.value = false
            },
        )
    }
}
