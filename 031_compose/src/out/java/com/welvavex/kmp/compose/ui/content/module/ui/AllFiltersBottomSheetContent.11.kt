/*
 * Renders one secondary filter sheet inside the all-filters flow, picked by the value held in
 * secondaryBottomSheetContent, and turns each sheet's callbacks into writes on state owned by the
 * caller. The date, coded-value and grouped coded-value sheets rewrite editableAllFiltersList. The
 * sort sheet writes editableSortOptionsList, and the query sheets write savedQueryState or
 * savedGroupedQueryStates. None of these callbacks raises an apply event; they only stage edits in
 * those states. Every sheet's CTA ends in dismissSecondaryBottomSheet with the same sheet, scope,
 * column-name and category-group states, and each reset flow is handed unchanged to its own sheet.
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
import kotlinx.coroutines.flow.MutableSharedFlow

// Draws the secondary bottom sheet chosen in secondaryBottomSheetContent and wires its reset
// triggers and callbacks.
@Composable
private fun SheetContent(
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
    queryListItems: List<QueryState>,
    queriesListResetTrigger: MutableSharedFlow<Unit>,
    classificationNameIdMap: Map<String, String>,
    groupedQueryListItems: Map<String, List<QueryState>>,
    groupQueriesListResetTrigger: MutableSharedFlow<Unit>,
    editableAllFiltersList: MutableState<List<FilterOption>?>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent?>,
    selectedCategoryGroup: MutableState<FilterCategoryGroup?>,
    showBottomSheet: MutableState<Boolean>,
    editableSortOptionsList: MutableState<List<SortOptionsListState>?>,
    savedQueryState: MutableState<QueryState>,
    savedGroupedQueryStates: MutableState<Map<String, QueryState>>,
    groupedCodedValueResetTrigger: MutableSharedFlow<Unit>,
) {
    // This is the baseline for the focused column: the first default option whose columnName
    // matches the selected column. A null list or no match yields a freshly constructed
    // FilterOption.
    val defaultSelectedFilterOption = defaultFilterOptionsUiState?.find {
        it.columnName == selectedFilterOptionColumnName.value
    } ?: FilterOption()

    // The same lookup runs against the in-progress edits, so each sheet receives both the baseline
    // and the current edit for one column. As above, a null list or no match gives a fresh
    // FilterOption.
    val selectedFilterOption = editableAllFiltersList.value?.find {
        it.columnName == selectedFilterOptionColumnName.value
    } ?: FilterOption()

    // The subject is nullable, so null and any value without its own branch fall to the empty else
    // branch and draw nothing.
    when (secondaryBottomSheetContent.value) {
        // A date pick only rewrites the list while selectedCategoryGroup is non-null. When it is
        // null, the let is skipped and the edits stay as they were.
        AllFiltersSecondaryBottomSheetContent.FILTER_BY_DATE -> FilterByDateBottomSheetContent(
            defaultSelectedFilterOption = defaultSelectedFilterOption,
            selectedFilterOption = selectedFilterOption,
            resetOptionResumeFlow = dateFilterResetTrigger,
            onDateFilterSelected = { selectedDateFilterOption ->
                selectedCategoryGroup.value?.let { categoryGroup ->
                    editableAllFiltersList.value = editableAllFiltersList.value?.map { filterOption ->
                        if (filterOption.categoryGroupId == categoryGroup.categoryGroupId) {
                            // Within the selected group, date options are mutually exclusive. For
                            // example, with date columns X and Y in one group, picking Y stores
                            // the pick on Y and sets X's selection to null.
                            if (filterOption.columnName == selectedDateFilterOption.columnName) {
                                // The picked option object itself becomes this column's selection.
                                filterOption.copy(selectedFilterOption = selectedDateFilterOption)
                            } else {
                                // Other columns in the same group lose any earlier selection.
                                filterOption.copy(selectedFilterOption = null)
                            }
                        } else {
                            // Options in other category groups pass through as the same instances.
                            filterOption
                        }
                    }
                }
            },
            onCtaClick = {
                dismissSecondaryBottomSheet(
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    showBottomSheet = showBottomSheet,
                    secondaryBottomSheetContent = secondaryBottomSheetContent,
                    selectedColumnName = selectedFilterOptionColumnName,
                    selectedCategoryGroup = selectedCategoryGroup
                )
            }
        )

        // Coded-value picks touch only the column named in the callback, unlike date picks, which
        // also clear the rest of the group.
        AllFiltersSecondaryBottomSheetContent.FILTER_BY_CODED_VALUE -> {
            // isFilterSingleSelection is nullable, so both null and false lead to MULTI_SELECTION;
            // only an explicit true gives SINGLE_SELECTION.
            val type = if (selectedFilterOption.isFilterSingleSelection == true) FilterByCodedValueSelectionType.SINGLE_SELECTION
            else FilterByCodedValueSelectionType.MULTI_SELECTION
            // The raiseEvent callback is passed through to this sheet, in addition to the staged
            // selection edits.
            FilterByCodedValueBottomSheetContent(
                defaultSelectedFilterOption = defaultSelectedFilterOption,
                selectedFilterOption = selectedFilterOption,
                selectionType = type,
                resetOptionResumeFlow = codedValueFilterResetTrigger,
                onCodedValueFilterSelected = { selectedCodedValueFilterOption ->
                    editableAllFiltersList.value = editableAllFiltersList.value?.map { filterOption ->
                        if (filterOption.columnName == selectedCodedValueFilterOption.columnName) {
                            // The matching column takes the callback's option as its selection.
                            filterOption.copy(selectedFilterOption = selectedCodedValueFilterOption)
                        } else {
                            // Every other column, including others in the same group, is left as
                            // it is.
                            filterOption
                        }
                    }
                },
                onCtaClick = {
                    dismissSecondaryBottomSheet(
                        coroutineScope = coroutineScope,
                        sheetState = sheetState,
                        showBottomSheet = showBottomSheet,
                        secondaryBottomSheetContent = secondaryBottomSheetContent,
                        selectedColumnName = selectedFilterOptionColumnName,
                        selectedCategoryGroup = selectedCategoryGroup
                    )
                },
                raiseEvent = raiseEvent
            )
        }

        // Sort edits are staged in editableSortOptionsList rather than in the filter list.
        AllFiltersSecondaryBottomSheetContent.FILTER_BY_SORT -> {
            // The sheet is drawn only when both sort lists are non-null. Otherwise this branch is
            // still the chosen content but shows nothing.
            if (defaultSortOptionsUiState != null && editableSortOptionsUiState != null) {
                // selectedSortOptions prefers staged edits and uses editableSortOptionsUiState
                // only while no edit exists. onSortOrderChanged is given a lambda that returns
                // true, and onResetOptions is given an empty lambda.
                SortByBottomSheetContent(
                    defaultSortOptions = defaultSortOptionsUiState,
                    selectedSortOptions = editableSortOptionsList.value ?: editableSortOptionsUiState,
                    onSortOptionsSelected = { sortOptionsListState ->
                        editableSortOptionsList.value = sortOptionsListState
                    },
                    ctaText = text(SharedRes.strings.done),
                    resetOptionResumeFlow = sortByFilterResetTrigger,
                    onCtaClick = {
                        dismissSecondaryBottomSheet(
                            coroutineScope = coroutineScope,
                            sheetState = sheetState,
                            showBottomSheet = showBottomSheet,
                            secondaryBottomSheetContent = secondaryBottomSheetContent,
                            selectedColumnName = selectedFilterOptionColumnName,
                            selectedCategoryGroup = selectedCategoryGroup
                        )
                    },
                    ctaButtonStyle = ButtonStyle.SECONDARY,
                    onSortOrderChanged = { true },
                    onResetOptions = {}
                )
            }
        }

        // A tap only stores the tapped QueryState in savedQueryState. The check on the stored
        // query runs at CTA time.
        AllFiltersSecondaryBottomSheetContent.FILTER_BY_QUERIES -> QueriesListBottomSheetContent(
            queriesList = queryListItems,
            selectedQueryState = savedQueryState.value,
            ctaText = text(SharedRes.strings.done),
            ctaButtonStyle = ButtonStyle.SECONDARY,
            resetOptionResumeFlow = queriesListResetTrigger,
            raiseEvent = raiseEvent,
            onQuerySelected = { selectedQueryState ->
                savedQueryState.value = selectedQueryState
            },
            onCtaClick = {
                // If the selected query is not downloaded, fall back to the query with id -1
                if (queryListItems.find { it.queryId == savedQueryState.value.queryId }?.downloadStatus != DownloadStatus.DOWNLOADED) {
                    // The lookup above yields null when the saved id is absent from
                    // queryListItems, so that case also takes this path. first needs an entry with
                    // queryId -1L and throws NoSuchElementException when none exists. The fallback
                    // is stored with isSelected set to true.
                    savedQueryState.value = queryListItems.first { it.queryId == -1L }.copy(isSelected = true)
                }
                dismissSecondaryBottomSheet(
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    showBottomSheet = showBottomSheet,
                    secondaryBottomSheetContent = secondaryBottomSheetContent,
                    selectedColumnName = selectedFilterOptionColumnName,
                    selectedCategoryGroup = selectedCategoryGroup
                )
            }
        )

        // Each callback replaces the whole savedGroupedQueryStates map with the map it receives.
        // Unlike the single-query sheet, the CTA dismisses without checking download status.
        AllFiltersSecondaryBottomSheetContent.FILTER_BY_GROUPED_QUERIES -> GroupedQueriesListBottomSheetContent(
            classificationNameIdMap = classificationNameIdMap,
            groupedQueriesList = groupedQueryListItems,
            resetOptionResumeFlow = groupQueriesListResetTrigger,
            raiseEvent = raiseEvent,
            onQuerySelected = { selectedQueryState ->
                savedGroupedQueryStates.value = selectedQueryState
            },
            onCtaClick = {
                dismissSecondaryBottomSheet(
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    showBottomSheet = showBottomSheet,
                    secondaryBottomSheetContent = secondaryBottomSheetContent,
                    selectedColumnName = selectedFilterOptionColumnName,
                    selectedCategoryGroup = selectedCategoryGroup
                )
            }
        )

        // The selected category group is passed as the sheet's filterOptions, and the callback
        // returns the chosen options for that group.
        AllFiltersSecondaryBottomSheetContent.FILTER_BY_GROUPED_CODED_VALUES -> {
            // Without a selected category group nothing is drawn, because the let body never runs.
            selectedCategoryGroup.value?.let { categoryGroup ->
                FilterByGroupedCodedValueBottomSheetContent(
                    classificationNameIdMap = classificationNameIdMap,
                    filterOptions = categoryGroup,
                    resetOptionResumeFlow = groupedCodedValueResetTrigger,
                    onCodedValueFiltersSelected = { selectedFilterOptions ->
                        editableAllFiltersList.value = editableAllFiltersList.value?.map { filterOption ->
                            if (selectedFilterOptions.any { it.columnName == filterOption.columnName }) {
                                // Here any and find use the same column-name predicate, so find
                                // returns the first returned option with this column, and that
                                // option becomes the selection.
                                selectedFilterOptions.find { it.columnName == filterOption.columnName }
                                    ?.let { filterOption.copy(selectedFilterOption = it) }
                                    ?: filterOption.copy(selectedFilterOption = null)
                            } else if (filterOption.categoryGroupId == categoryGroup.categoryGroupId) {
                                // Options of this category group absent from selectedFilterOptions
                                // are cleared; options in other groups keep theirs. For example,
                                // with options A, B, C in this group and a callback of [B], A and C
                                // lose their selection and B takes the new one.
                                filterOption.copy(selectedFilterOption = null)
                            } else {
                                // Options outside this group that are not among the returned
                                // options are kept unchanged.
                                filterOption
                            }
                        }
                    },
                    onCtaClick = {
                        dismissSecondaryBottomSheet(
                            coroutineScope = coroutineScope,
                            sheetState = sheetState,
                            showBottomSheet = showBottomSheet,
                            secondaryBottomSheetContent = secondaryBottomSheetContent,
                            selectedColumnName = selectedFilterOptionColumnName,
                            selectedCategoryGroup = selectedCategoryGroup
                        )
                    }
                )
            }
        }

        else -> {}
    }
}
