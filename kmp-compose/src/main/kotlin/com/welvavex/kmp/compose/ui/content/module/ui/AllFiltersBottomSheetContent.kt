/*
 * Shows an "all filters" panel in which the user edits filter, sort and saved-query choices
 * locally and sends them on only when APPLY is pressed. AllFiltersBottomSheetContent copies the
 * incoming editable lists and selected query into remembered state. Clicking a row records which
 * secondary sheet to show and, for filters, the chosen column name, then raises the
 * showBottomSheet flag. SheetContent reads those holders to pick and fill the secondary sheet, and
 * its callbacks write results back into the same holders. dismissSecondaryBottomSheet clears the
 * flag, the sheet choice and the column name once the hide animation leaves the sheet invisible.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DEFAULT_QUERY_ID
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All filters bottom sheet content composable.
 *
 * This composable displays a list of filter options in a bottom sheet.
 * Each filter option corresponds to a field in the layout that can be filtered on.
 *
 * It has following features:-
 * - Displays all the filters as clickable items that open its corresponding secondary bottom sheets for filtering.
 * - Displays sort by option which opens sort by bottomsheet for applying sort to the filtered list.
 * - Displays saved filter item which opens saved filters bottom sheet.
 * - Displays an "APPLY" button to apply all selected filters/sort/query.
 * - Displays a "RESET ALL" button to reset all filters, "SORT BY" and "QUERY" selections to their default values.
 *
 * @param defaultFilterOptionsUiState The default filter options initially mapped from the field layout.
 * @param editableFilterOptionsUiState The editable filter options uiState list for modifying field values.
 * @param raiseEvent The callback function to raise UI events.
 * @param onHideBottomSheet The callback function to close the bottom sheet.
 * @param defaultSortOptionsUiState The default sort options initially mapped from the field layout.
 * @param editableSortOptionsUiState The editable sort options uiState list for modifying field values.
 * @param selectedQueryUiState The selected query uiState.
 * @param queryListItems The list of queries for saved filters screen.
 * @param isQueriesSupported Is queries supported.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    isQueriesSupported: Boolean = false,
) {
    // Selects which secondary sheet SheetContent renders once showBottomSheet is true; NONE
    // renders nothing and is restored whenever the modal is dismissed.
    val secondaryBottomSheetContent = remember {
        mutableStateOf(AllFiltersSecondaryBottomSheetContent.NONE)
    }

    // remember has no key, so this copy is built from the parameter only on first composition;
    // later changes to editableFilterOptionsUiState do not reach it. Edits from the secondary
    // sheets and RESET ALL replace it, and APPLY reads it.
    var editableAllFiltersList = remember {
        mutableStateOf(editableFilterOptionsUiState)
    }

    // Links a clicked filter row to SheetContent, which finds the matching default and editable
    // FilterOption by this column name; an empty string means no filter is selected.
    var selectedFilterOptionColumnName = remember { mutableStateOf("") }

    // Local working copy of the sort options, also captured once; APPLY compares it with
    // editableSortOptionsUiState to decide whether a sort event is needed.
    var editableSortOptionsList = remember { mutableStateOf(editableSortOptionsUiState) }

    // Working copy of the chosen query; APPLY raises OnApplySavedQueryEvent only when it no longer
    // equals selectedQueryUiState.
    var savedQueryState = remember { mutableStateOf(selectedQueryUiState) }

    // Keyed on raiseEvent, so the lambda is rebuilt only when the callback instance changes. A
    // null filter list raises no event at all, while an empty list still raises
    // OnFilterAppliedEvent with no options.
    val applyFilterEvent = remember(raiseEvent) {
        { filters: List<FilterOption>? ->
            filters?.let { filterOptions ->
                raiseEvent(ModuleViewEvents.OnFilterAppliedEvent(filterOptions))
            }
        }
    }

    // Scope tied to this composition; it runs the flag updates below and the sheet hide in
    // dismissSecondaryBottomSheet.
    val coroutineScope = rememberCoroutineScope()
    // With skipPartiallyExpanded set, the secondary sheet has no half-open stop and opens fully
    // expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Controls whether the ModalBottomSheet below is in the composition at all; it is set true by
    // every row click and cleared on dismiss.
    var showBottomSheet = remember { mutableStateOf(false) }

    // The content padding Scaffold supplies is ignored; bottom spacing comes from the Spacer at
    // the end of the column.
    Scaffold { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ModusTheme.colors.surface)
                .kmpTestTag("AllFiltersBottomSheet")
        ) {
            //Header
            FilterSheetHeader(
                onResetAll = {
                    editableAllFiltersList.value = defaultFilterOptionsUiState
                    editableSortOptionsList.value = defaultSortOptionsUiState
                    savedQueryState.value = queryListItems.firstOrNull { it.queryId == DEFAULT_QUERY_ID }
                        ?: QueryState()
                },
                onHideBottomSheet = onHideBottomSheet
            )
            //Divider
            Divider()
            //Main body
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("AllFiltersListContainer"),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                //Filter by lists
                if (isQueriesSupported) {
                    //Saved Filters item
                    SavedFiltersItem(
                        selectedQuery = savedQueryState.value.title,
                        queryClicked = {
                            secondaryBottomSheetContent.value =
                                AllFiltersSecondaryBottomSheetContent.SAVED_FILTERS_SHEET
                            coroutineScope.launch {
                                // Opens the modal; SheetContent then draws the saved queries sheet
                                // because the content value was set just before.
                                showBottomSheet.value = true
                            }
                        }
                    )
                }

                //Sort by item
                if (!editableSortOptionsList.value.isNullOrEmpty()) {
                    // The isNullOrEmpty check above means the value is non-null when it is read
                    // here. The result follows getSortOptionText, e.g. two selected options give
                    // the sort_by text followed by " (2)".
                    val sortOption = getSortOptionText(editableSortOptionsList.value!!)
                    // Sets the sort sheet before raising the flag, so the modal shows the sort
                    // content on its first frame.
                    SortByItem(sortOption = sortOption, sortOptionClicked = {
                        secondaryBottomSheetContent.value =
                            AllFiltersSecondaryBottomSheetContent.SORT_BY_SHEET
                        coroutineScope.launch {
                            showBottomSheet.value = true
                        }
                    })
                }

                // A 2dp rule separates the query and sort rows from the per-field filter list
                // below.
                HorizontalDivider(thickness = 2.dp)

                //Filter options
                AllFiltersList(
                    editableAllFiltersList = editableAllFiltersList.value,
                    filterClick = { filterOption ->
                        selectedFilterOptionColumnName.value = filterOption.columnName ?: ""
                        val newSecondaryBottomSheetContent = when (filterOption.fieldType) {
                            // Date fields open the date filter sheet for the column recorded just
                            // above.
                            FieldType.FieldTypeDate ->
                                AllFiltersSecondaryBottomSheetContent.DATE_FILTER_SHEET

                            // Coded-value fields open the coded-value sheet; whether it is single
                            // or multi selection is decided later in SheetContent.
                            FieldType.CODED_VALUE ->
                                AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER_SHEET

                            else -> {
                                // Any other field type still sets showBottomSheet to true, but
                                // with NONE SheetContent draws nothing inside the modal.
                                AllFiltersSecondaryBottomSheetContent.NONE
                            }
                        }
                        secondaryBottomSheetContent.value = newSecondaryBottomSheetContent
                        coroutineScope.launch {
                            // The column name and sheet type are written before this flag, so
                            // SheetContent already sees both when the modal first composes.
                            showBottomSheet.value = true
                        }
                    }
                )

                // Bottom edge of the list, drawn above the APPLY button.
                Divider()

                //Apply button
                ApplyButton(onClick = {
                    applyFilterEvent(editableAllFiltersList.value)
                    editableSortOptionsList.value?.let { editableSortOptions ->
                        if (editableSortOptions != editableSortOptionsUiState) {
                            // Only raised when the working sort list differs from the one passed
                            // in, compared with !=, so an unchanged sort sends no event.
                            raiseEvent(ModuleViewEvents.OnSortAppliedEvent(editableSortOptions))
                        }
                    }
                    if (savedQueryState.value != selectedQueryUiState) {
                        // Raised after the filter and sort events, and only for a changed query;
                        // onHideBottomSheet then runs regardless of which events were sent.
                        raiseEvent(ModuleViewEvents.OnApplySavedQueryEvent(savedQueryState.value))
                    }
                    onHideBottomSheet()
                })

                // Sized to the top safe-content inset, which keeps the APPLY button clear of the
                // lower screen edge by that amount.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(WindowInsets.safeContent.asPaddingValues().calculateTopPadding())
                )
            }
        }

        // The modal exists only while the flag is true, so removing it also drops the secondary
        // sheet and its internal state.
        if (showBottomSheet.value) {
            // onDismissRequest covers swipe-down and scrim taps; the flag is cleared at once, and
            // the sheet type and column name are reset in a launched coroutine.
            ModalBottomSheet(
                onDismissRequest = {
                    showBottomSheet.value = false
                    coroutineScope.launch {
                        secondaryBottomSheetContent.value = AllFiltersSecondaryBottomSheetContent.NONE
                        selectedFilterOptionColumnName.value = ""
                    }
                },
                modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
                sheetState = sheetState,
                shape = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp),
                scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                dragHandle = null,
                contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
            ) {
                // Receives the state holders themselves rather than their values, so the secondary
                // sheets' callbacks change this screen's working copies directly and APPLY later
                // sends them.
                SheetContent(
                    defaultFilterOptionsUiState = defaultFilterOptionsUiState,
                    coroutineScope = coroutineScope,
                    sheetState = sheetState,
                    selectedFilterOptionColumnName = selectedFilterOptionColumnName,
                    raiseEvent = raiseEvent,
                    defaultSortOptionsUiState = defaultSortOptionsUiState,
                    editableSortOptionsUiState = editableSortOptionsUiState,
                    queryListItems = queryListItems,
                    editableAllFiltersList = editableAllFiltersList,
                    secondaryBottomSheetContent = secondaryBottomSheetContent,
                    showBottomSheet = showBottomSheet,
                    editableSortOptionsList = editableSortOptionsList,
                    savedQueryState = savedQueryState
                )
            }
        }
    }
}

// utility
private fun getSortOptionText(
    sortOptions: List<SortOptionsListState>
): String {
    // Only options with isSelected count; their order in the list decides which one is used when
    // exactly one is selected.
    val selectedSortOptions = sortOptions.filter { it.isSelected }
    val sortOptionCount = selectedSortOptions.size

    // The pair holds the label and the sort direction; null for the direction means no direction
    // suffix is added.
    val (sortOption, sortTypeBoolean) = if (sortOptionCount > 1) {
        // More than one selection shows a count, e.g. three selected give the sort_by text
        // followed by " (3)".
        val sortText = "${text(SharedRes.strings.sort_by)} ($sortOptionCount)"
        sortText to null
    } else if (sortOptionCount == 1) {
        // With one selection the label is its displayName and the direction comes from its
        // isAscending.
        selectedSortOptions.first().displayName to
                selectedSortOptions.first().isAscending
    } else {
        // With nothing selected the text still reads the sort_by string followed by " (1)".
        val sortText = "${text(SharedRes.strings.sort_by)} (1)"
        sortText to null
    }

    // Direction suffix: true appends the option's ascendingDescription, e.g. "Name (A-Z)" when
    // that is its text, and false appends descendingDescription.
    val sortOptionText = when (sortTypeBoolean) {
        true -> {
            "$sortOption (${selectedSortOptions.first().ascendingDescription})"
        }

        false -> {
            "$sortOption (${selectedSortOptions.first().descendingDescription})"
        }

        else -> {
            // Reached when the direction is null, which covers both the count-based labels above.
            sortOption
        }
    }
    // Returned for display on the SortByItem row.
    return sortOptionText
}

/**
 * A 60dp header row with RESET ALL at the start, the title in the centre and a close icon at the
 * end, each placed by its own alignment inside one Box.
 */
@Composable
private fun FilterSheetHeader(
    onResetAll: () -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // Header
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .kmpTestTag("AllFiltersBottomSheetHeader"),
        contentAlignment = Alignment.TopStart
    ) {
        // RESET ALL only changes the local working copies through onResetAll; nothing is sent
        // until APPLY.
        ModusButton(
            text = text(SharedRes.strings.reset_all),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .kmpTestTag("All Filters Reset All Button"),
            style = ButtonStyle.TEXT_ONLY,
            onClick = onResetAll
        )

        // Centre-aligned in the Box, so it stays centred whatever the widths of the buttons.
        ModusText(
            text = text(SharedRes.strings.all_filters),
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.h5
        )

        // The text is empty because the button is ICON_ONLY; the close icon calls
        // onHideBottomSheet directly and discards all unapplied edits.
        ModusButton(
            text = "",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .kmpTestTag("All Filters BottomSheet Close Button"),
            leadingIcon = SharedRes.images.close,
            size = ButtonSize.X_SMALL,
            style = ButtonStyle.ICON_ONLY,
            onClick = onHideBottomSheet
        )
    }
}

/**
 * Declared on ColumnScope so it can use weight, letting the list take the space left between the
 * header rows and the APPLY button.
 */
@Composable
private fun ColumnScope.AllFiltersList(
    editableAllFiltersList: List<FilterOption>?,
    filterClick: (FilterOption) -> Unit
) {
    // weight(1f) makes this column fill the remaining height of the parent Column instead of
    // pushing the APPLY button off screen.
    Column(
        modifier = Modifier.fillMaxSize().weight(1f)
    ) {
        // Scroll position is remembered for as long as this list stays in the composition.
        val state = rememberLazyListState()
        // Options are spaced 2dp apart, with 8dp above the first and 25dp below the last.
        LazyListScrollable(
            modifier = Modifier.fillMaxSize().weight(1f),
            state = state,
            contentPadding = PaddingValues(
                top = 8.dp,
                bottom = 25.dp
            ),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // A null list renders no items, leaving the list empty.
            editableAllFiltersList?.let { filterOptions ->
                items(filterOptions) { filterOption ->
                    FilterListItem(
                        filterOption = filterOption,
                        filterClick = filterClick
                    )
                }
            }
        }
    }
}

/**
 * Tapping anywhere in the row opens the sort sheet; the row is at least 72dp tall.
 */
@Composable
private fun SortByItem(
    sortOption: String,
    sortOptionClicked: () -> Unit
) {
    // Padding comes before clickable, so the 16dp side margins are outside the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
            .heightIn(min = 72.dp)
            .clickable(onClick = sortOptionClicked)
            .kmpTestTag("AllFilter_SortBy"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the 24dp chevron does not use.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically)
        ) {
            // Fixed heading; the current sort summary is shown beneath it.
            ModusText(
                text = text(SharedRes.strings.sort_by),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface
            )
            // Shows the text built by getSortOptionText.
            ModusText(
                text = sortOption,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface
            )
        }
        // The chevron is decorative and shared with the other rows, including its content
        // description.
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "FilterChip Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface
        )
    }
}

/**
 * Same row layout as SortByItem, showing the title of the query currently held in savedQueryState.
 */
@Composable
private fun SavedFiltersItem(
    selectedQuery: String,
    queryClicked: () -> Unit
) {
    // Padding precedes clickable, so the side margins do not react to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
            .heightIn(min = 72.dp)
            .clickable(onClick = queryClicked)
            .kmpTestTag("AllFilter_SavedFilters"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text column takes the width left beside the chevron.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically)
        ) {
            // Heading uses the queries string resource.
            ModusText(
                text = text(SharedRes.strings.queries),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface
            )
            // Updates whenever savedQueryState changes, including after RESET ALL or on closing
            // the queries sheet.
            ModusText(
                text = selectedQuery,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface
            )
        }
        // Same decorative chevron as the other rows.
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "FilterChip Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface
        )
    }
    // This row draws its own divider underneath, unlike SortByItem.
    Divider()
}

/**
 * One row per filter field; a tap passes the whole FilterOption back so the caller can read its
 * columnName and fieldType.
 */
@Composable
private fun FilterListItem(
    filterOption: FilterOption,
    filterClick: (FilterOption) -> Unit,
) {
    // At least 72dp tall with 16dp side margins kept outside the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
            .heightIn(min = 72.dp)
            .clickable {
                // The caller decides which secondary sheet opens based on this option.
                filterClick(filterOption)
            }
            .kmpTestTag("AllFilter_" + filterOption.displayName),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start
        ) {
            // A missing displayName shows as an empty heading, while the test tag built above
            // concatenates it and reads "AllFilter_null".
            ModusText(
                text = filterOption.displayName ?: "",
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface
            )
            // The description shows under the name, or nothing when it is null.
            ModusText(
                text = filterOption.description ?: "",
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface
            )
        }
        // Same decorative chevron as the sort and query rows.
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = "FilterChip Arrow Icon",
            modifier = Modifier.size(24.dp),
            tint = ModusTheme.colors.onSurface
        )
    }
    // Each filter row ends with its own divider.
    Divider()
}

/**
 * One shared 1dp divider in the outlineVariant colour, used between header, rows and list.
 */
@Composable
private fun Divider() {
    // The height modifier and default thickness together give a 1dp line across the full width.
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}

/**
 * Full-width primary button; its onClick sends the changed filters, sort and query, then closes
 * the panel.
 */
@Composable
private fun ApplyButton(
    onClick: () -> Unit
) {
    // The padding keeps 12dp above and 6dp below, leaving the rest to the Spacer after it.
    ModusButton(
        text = text(SharedRes.strings.apply),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
            .kmpTestTag("AllFiltersApplyButtonTag"),
        trailingIcon = null,
        style = ButtonStyle.PRIMARY,
        onClick = onClick
    )
}

// Utility to dismiss the secondary bottom sheet and reset related state
@OptIn(ExperimentalMaterial3Api::class)
private fun dismissSecondaryBottomSheet(
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent>,
    selectedFilterOptionColumnName: MutableState<String>
) {
    // The state is reset only if the sheet is hidden when the hide coroutine finishes.
    // invokeOnCompletion also runs on cancellation, so an interrupted hide that leaves the sheet
    // visible keeps it open.
    coroutineScope.launch { sheetState.hide() }.invokeOnCompletion {
        // Checked after hide because a cancelled or interrupted animation may leave the sheet
        // still visible.
        if (!sheetState.isVisible) {
            // Clearing the flag removes the modal; the sheet type and column name are then reset
            // so the next click starts clean.
            showBottomSheet.value = false
            secondaryBottomSheetContent.value = AllFiltersSecondaryBottomSheetContent.NONE
            selectedFilterOptionColumnName.value = ""
        }
    }
}

/**
 * Draws the secondary sheet chosen in secondaryBottomSheetContent, feeding it the default and
 * working versions of the selected filter, sort list or query, and writes the results back into
 * the holders it was given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetContent(
    defaultFilterOptionsUiState: List<FilterOption>?,
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    selectedFilterOptionColumnName: MutableState<String>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    queryListItems: List<QueryState>,
    editableAllFiltersList: MutableState<List<FilterOption>?>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent>,
    showBottomSheet: MutableState<Boolean>,
    editableSortOptionsList: MutableState<List<SortOptionsListState>?>,
    savedQueryState: MutableState<QueryState>
) {
    // The default version of the clicked filter is matched by column name; with no match, such as
    // for the sort and query sheets, a FilterOption with an empty column name is used.
    val defaultSelectedFilterOption = defaultFilterOptionsUiState?.firstOrNull() {
        (it.columnName == selectedFilterOptionColumnName.value)
    } ?: FilterOption(columnName = "")

    // The working copy of the same filter, found the same way, is what the sheet edits.
    val selectedFilterOption = editableAllFiltersList.value?.firstOrNull {
        (it.columnName == selectedFilterOptionColumnName.value)
    } ?: FilterOption(columnName = "")

    // Each branch gives its sheet a close action that goes through dismissSecondaryBottomSheet, so
    // the modal flag and selection are cleared in one place.
    when (secondaryBottomSheetContent.value) {
        AllFiltersSecondaryBottomSheetContent.DATE_FILTER_SHEET -> {
            FilterByDateBottomSheetContent(
                defaultFilterOption = defaultSelectedFilterOption,
                editableFilterOption = selectedFilterOption,
                onDateFilterApplied = { updatedDateFilterOption ->
                    // Maintain the order of editableAllFiltersList while updating the selected filter
                    editableAllFiltersList.value = editableAllFiltersList.value?.map { filter ->
                        if (filter.columnName == updatedDateFilterOption.columnName) {
                            // The replacement is matched by columnName, so the list keeps its
                            // order and length; if no entry matches, the list stays unchanged.
                            updatedDateFilterOption
                        } else {
                            filter
                        }
                    }
                },
                onHideBottomSheet = {
                    dismissSecondaryBottomSheet(
                        coroutineScope, sheetState, showBottomSheet,
                        secondaryBottomSheetContent, selectedFilterOptionColumnName
                    )
                }
            )
        }

        // Coded-value filters also get raiseEvent, so this sheet can raise events of its own
        // besides updating the working list.
        AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER_SHEET -> {
            // Only an explicit true means single selection; false or null both give
            // MULTI_SELECTION.
            val filterByCodedValueSelectionType =
                if (selectedFilterOption.isFilterSingleSelection == true) {
                    FilterByCodedValueSelectionType.SINGLE_SELECTION
                } else {
                    FilterByCodedValueSelectionType.MULTI_SELECTION
                }

            FilterByCodedValueBottomSheetContent(
                defaultFilterOption = defaultSelectedFilterOption,
                editableFilterOption = selectedFilterOption,
                selectionType = filterByCodedValueSelectionType,
                onCodedValueFilterApplied = { updatedDateFilterOption ->
                    // Maintain the order of editableAllFiltersList while updating the selected filter
                    editableAllFiltersList.value = editableAllFiltersList.value?.map { filter ->
                        if (filter.columnName == updatedDateFilterOption.columnName) {
                            // Same in-place replacement by columnName as the date branch, so the
                            // row order in AllFiltersList does not change.
                            updatedDateFilterOption
                        } else {
                            filter
                        }
                    }
                },
                onHideBottomSheet = {
                    dismissSecondaryBottomSheet(
                        coroutineScope, sheetState, showBottomSheet,
                        secondaryBottomSheetContent, selectedFilterOptionColumnName
                    )
                },
                raiseEvent
            )
        }

        // Sort changes go only into editableSortOptionsList; the event is sent later by APPLY if
        // the list differs from the incoming one.
        AllFiltersSecondaryBottomSheetContent.SORT_BY_SHEET -> {
            // If either incoming sort list is null, the branch draws nothing even though the modal
            // is open.
            if (defaultSortOptionsUiState != null && editableSortOptionsUiState != null) {
                // The working list is preferred over the incoming one, so reopening the sheet
                // shows earlier unapplied choices.
                SortByBottomSheetContent(
                    defaultSortOptionsUiState = defaultSortOptionsUiState,
                    editableSortOptionsUiState = editableSortOptionsList.value
                        ?: editableSortOptionsUiState,
                    onSortSelectedEvent = {
                        editableSortOptionsList.value = it
                    },
                    applyButtonText = text(SharedRes.strings.done),
                    applyButtonStyle = ButtonStyle.SECONDARY,
                    onHideBottomSheet = {
                        dismissSecondaryBottomSheet(
                            coroutineScope, sheetState, showBottomSheet,
                            secondaryBottomSheetContent, selectedFilterOptionColumnName
                        )
                    }
                )
            }
        }

        // The chosen query is held in savedQueryState until APPLY, which raises
        // OnApplySavedQueryEvent if it changed.
        AllFiltersSecondaryBottomSheetContent.SAVED_FILTERS_SHEET -> {
            // raiseEvent is passed on so this sheet can raise its own events while a selection is
            // pending.
            QueriesListBottomSheetContent(
                queriesListItems = queryListItems,
                selectedQueryState = savedQueryState.value,
                applyButtonText = text(SharedRes.strings.done),
                applyButtonStyle = ButtonStyle.SECONDARY,
                raiseEvent = raiseEvent,
                onSelectQueryEvent = {
                    savedQueryState.value = it
                },
                onHideBottomSheet = {
                    val downloadingItem =
                        queryListItems.firstOrNull { it.queryId == savedQueryState.value.queryId }
                    if (downloadingItem?.downloadStatus != DownloadStatus.DOWNLOADED) {
                        // first throws NoSuchElementException when queryListItems has no item with
                        // queryId -1, so that item must be present whenever this sheet can open.
                        // That item is the default query by its id (QueryState.isDefaultQuery).
                        savedQueryState.value = queryListItems.first { it.queryId == DEFAULT_QUERY_ID }
                    }
                    dismissSecondaryBottomSheet(
                        coroutineScope, sheetState, showBottomSheet,
                        secondaryBottomSheetContent, selectedFilterOptionColumnName
                    )
                }
            )
        }

        // Set by dismissal and by filter types without a sheet; the modal, if still shown, stays
        // empty.
        AllFiltersSecondaryBottomSheetContent.NONE -> {
            // No content to display
        }
    }
}
