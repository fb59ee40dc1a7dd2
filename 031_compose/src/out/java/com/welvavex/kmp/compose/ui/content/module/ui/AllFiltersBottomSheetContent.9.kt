/*
 * Handles user actions in an all-filters bottom sheet by writing into Compose state holders
 * supplied by the caller, and lays out the sheet's body. Choosing a filter option or category
 * group records its column name and picks a secondary sheet from its field type. It then launches
 * a coroutine to finish the selection. Dismissing hides the sheet at once and resets the secondary
 * content in a coroutine. Applying checks the distance sort against location availability, pushes
 * the edited filters, raises sort and saved-query events only when they differ from the UI state,
 * and then hides the sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.sync.cityworkssync.common.CommonSortOptions
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The column name and secondary content are written before the coroutine is launched, so both are
 * already set when applyFilterOptionSelection runs with the same state holders.
 */
private fun onFilterOptionSelected(
    coroutineScope: CoroutineScope,
    selectedFilterOptionColumnName: MutableState<String>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent?>,
    showBottomSheet: MutableState<Boolean>,
    showInputAlertDialog: MutableState<Boolean>,
    filterOption: FilterOption,
) {
    // A null columnName becomes an empty string, so the shared state always receives a non-null
    // String.
    val columnName = filterOption.columnName.orEmpty()
    setSelectedFilterOptionColumnName(selectedFilterOptionColumnName, columnName)

    // Only date and coded-value fields get a secondary sheet. Any other field type stores null as
    // the secondary content.
    val content = when (filterOption.fieldType) {
        FieldType.DateField -> AllFiltersSecondaryBottomSheetContent.DATE_FILTER_SHEET
        FieldType.CodedValueDomainField -> AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER_SHEET
        else -> null
    }
    setSecondaryBottomSheetContent(secondaryBottomSheetContent, content)

    // The follow-up runs in a new coroutine, so this handler returns before
    // applyFilterOptionSelection finishes.
    coroutineScope.launch {
        applyFilterOptionSelection(
            secondaryBottomSheetContent = secondaryBottomSheetContent,
            showBottomSheet = showBottomSheet,
            filterOption = filterOption,
            showInputAlertDialog = showInputAlertDialog,
        )
    }
}

/**
 * Follows the same flow as onFilterOptionSelected, but first records the chosen group. A
 * coded-value group maps to GROUPED_CODED_VALUE_FILTER_SHEET instead of CODED_VALUE_FILTER_SHEET.
 */
private fun onCategoryGroupSelected(
    coroutineScope: CoroutineScope,
    selectedCategoryGroup: MutableState<FilterCategoryGroup?>,
    selectedFilterOptionColumnName: MutableState<String>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent?>,
    showBottomSheet: MutableState<Boolean>,
    showInputAlertDialog: MutableState<Boolean>,
    categoryGroup: FilterCategoryGroup,
) {
    setSelectedCategoryGroup(selectedCategoryGroup, categoryGroup)

    val columnName = categoryGroup.columnName.orEmpty()
    setSelectedFilterOptionColumnName(selectedFilterOptionColumnName, columnName)

    val content = when (categoryGroup.fieldType) {
        FieldType.DateField -> AllFiltersSecondaryBottomSheetContent.DATE_FILTER_SHEET
        FieldType.CodedValueDomainField -> AllFiltersSecondaryBottomSheetContent.GROUPED_CODED_VALUE_FILTER_SHEET
        else -> null
    }
    setSecondaryBottomSheetContent(secondaryBottomSheetContent, content)

    coroutineScope.launch {
        applyCategoryGroupSelection(
            secondaryBottomSheetContent = secondaryBottomSheetContent,
            showBottomSheet = showBottomSheet,
            categoryGroup = categoryGroup,
            showInputAlertDialog = showInputAlertDialog,
        )
    }
}

/**
 * Runs the apply steps in a fixed order: location check, filters, sort, saved queries, then hiding
 * the sheet. An early return in the first step skips all later steps.
 */
private fun onApplyClick(
    isUserLocationAvailable: () -> Boolean,
    onSortByDistanceUnavailable: () -> Unit,
    applyFilterEvent: (List<FilterOption>?) -> Unit,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedQueryUiState: QueryState?,
    onHideBottomSheet: () -> Unit,
    editableSortOptionsList: MutableState<List<SortOptionsListState>?>,
    editableAllFiltersList: MutableState<List<FilterOption>?>,
    savedGroupedQueryStates: MutableState<Map<String, QueryState>>,
    savedQueryState: MutableState<QueryState?>,
) {
    // Sorting by distance needs the user's location
    val isSortByDistanceSelected = editableSortOptionsList(editableSortOptionsList)
        ?.any { it.isSelected && it.columnName == CommonSortOptions.distance.columnName }
        ?: false

    // If a selected distance sort meets no available location, only onSortByDistanceUnavailable
    // runs. No filter, sort or query event is raised, and onHideBottomSheet is not called, so the
    // sheet stays open.
    if (isSortByDistanceSelected && !isUserLocationAvailable.invoke()) {
        onSortByDistanceUnavailable.invoke()
        return
    }

    // Once past the location check, the filter event always fires, even when nothing changed, and
    // its list may be null.
    applyFilterEvent.invoke(editableAllFiltersList(editableAllFiltersList))

    // The sort event is compared with equals against the UI state. A null edited list raises
    // nothing even when it differs.
    if (editableSortOptionsList(editableSortOptionsList) != editableSortOptionsUiState) {
        editableSortOptionsList(editableSortOptionsList)?.let {
            raiseEvent.invoke(ModuleViewEvents.OnSortAppliedEvent(it))
        }
    }

    // Grouped saved queries take precedence. When the map has any entry, the single saved query is
    // neither compared nor raised.
    if (savedGroupedQueryStates(savedGroupedQueryStates).isNotEmpty()) {
        raiseEvent.invoke(
            ModuleViewEvents.OnApplyGroupedSavedQueryEvent(
                savedGroupedQueryStates(
                    savedGroupedQueryStates,
                ),
            )
        )
    } else if (savedQueryState(savedQueryState) != selectedQueryUiState) {
        // Raised only when the saved query differs from the selected one. It can carry null when
        // the saved state is null but a query is selected.
        raiseEvent.invoke(
            ModuleViewEvents.OnApplySavedQueryEvent(
                savedQueryState(savedQueryState),
            )
        )
    }

    // Reached only on the path that passed the location check.
    onHideBottomSheet.invoke()
}

/**
 * The visibility flag is cleared synchronously so the sheet hides immediately. Clearing the
 * secondary content and column name is deferred to a coroutine.
 */
private fun onBottomSheetDismissed(
    coroutineScope: CoroutineScope,
    showBottomSheet: MutableState<Boolean>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent?>,
    selectedFilterOptionColumnName: MutableState<String>,
) {
    setShowBottomSheet(showBottomSheet, false)
    coroutineScope.launch {
        resetSecondaryBottomSheet(
            secondaryBottomSheetContent = secondaryBottomSheetContent,
            selectedFilterOptionColumnName = selectedFilterOptionColumnName,
        )
    }
}

/**
 * Handles a value entered in the input dialog for the currently selected filter option.
 */
private fun onFilterValueChanged(
    editableAllFiltersList: MutableState<List<FilterOption>?>,
    selectedFilterOption: State<FilterOption>,
    showInputAlertDialog: MutableState<Boolean>,
    value: String,
) {
    // A blank value, whether empty or whitespace-only, leaves the list untouched but still closes
    // the dialog.
    if (value.isNotBlank()) {
        val updatedList = editableAllFiltersList(editableAllFiltersList)?.map { filterOption ->
            if (filterOption.columnName == selectedFilterOption(selectedFilterOption).columnName) {
                // Each entry whose column name matches is replaced by a copy of the selected
                // option, not of the list entry. Both value fields are set to the input: entering
                // "5" sets selectedCodedValue and defaultSelectedCodedValues to "5".
                selectedFilterOption(selectedFilterOption).copy(
                    selectedCodedValue = value,
                    defaultSelectedCodedValues = value,
                )
            } else {
                // Entries for other columns are kept as they are, preserving list order.
                filterOption
            }
        }
        // If the editable list was null, the mapped result is null as well and is written back
        // unchanged.
        setEditableAllFiltersList(editableAllFiltersList, updatedList)
    }
    // The dialog is closed on every path, including blank input.
    setShowInputAlertDialog(showInputAlertDialog, false)
}

// Places the filter sheet content in a box that fills the available space
@Composable
private fun allFiltersBottomSheetContentBody(
    defaultFilterOptionsUiState: List<FilterOption>?,
    dateFilterResetTrigger: MutableSharedFlow<Unit>,
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    selectedFilterOptionColumnName: MutableState<String>,
    codedValueFilterResetTrigger: MutableSharedFlow<Unit>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    sortByFilterResetTrigger: MutableSharedFlow<Unit>,
    queryListItems: List<QueryState>?,
    queriesListResetTrigger: MutableSharedFlow<Unit>,
    classificationNameIdMap: Map<String, String>?,
    groupedQueryListItems: Map<String, List<QueryState>>?,
    groupQueriesListResetTrigger: MutableSharedFlow<Unit>,
    editableAllFiltersList: MutableState<List<FilterOption>?>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent?>,
    selectedCategoryGroup: MutableState<FilterCategoryGroup?>,
    showBottomSheet: MutableState<Boolean>,
    editableSortOptionsList: MutableState<List<SortOptionsListState>?>,
    savedQueryState: MutableState<QueryState?>,
    savedGroupedQueryStates: MutableState<Map<String, QueryState>>,
    groupedCodedValueResetTrigger: MutableSharedFlow<Unit>,
) {
    // Arguments are passed positionally, so their order must match the SheetContent parameter
    // list. The state holders are handed over as they are, so SheetContent edits the same state
    // these handlers read.
    Box(modifier = Modifier.fillMaxSize()) {
        SheetContent(
            defaultFilterOptionsUiState,
            dateFilterResetTrigger,
            coroutineScope,
            sheetState,
            selectedFilterOptionColumnName,
            codedValueFilterResetTrigger,
            raiseEvent,
            defaultSortOptionsUiState,
            editableSortOptionsUiState,
            sortByFilterResetTrigger,
            queryListItems,
            queriesListResetTrigger,
            classificationNameIdMap,
            groupedQueryListItems,
            groupQueriesListResetTrigger,
            editableAllFiltersList,
            secondaryBottomSheetContent,
            selectedCategoryGroup,
            showBottomSheet,
            editableSortOptionsList,
            savedQueryState,
            savedGroupedQueryStates,
            groupedCodedValueResetTrigger,
        )
    }
}
