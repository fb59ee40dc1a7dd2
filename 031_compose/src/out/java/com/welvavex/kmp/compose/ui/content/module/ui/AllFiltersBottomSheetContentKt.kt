/*
 * Draws the all-filters bottom sheet: an optional saved-queries row, a sort row, the filter and
 * category list, and an Apply button, plus one secondary sheet and a free-text dialog that open on
 * demand. Every piece of state lives in MutableState holders owned by the caller. Clicks write
 * secondaryBottomSheetContent, showBottomSheet, showInputAlertDialog and
 * selectedFilterOptionColumnName, and the next recomposition picks the drag-handle buttons and the
 * sheet body from secondaryBottomSheetContent. Edits collect in editableAllFiltersList and
 * editableSortOptionsList, which are copied back from the default lists whenever those change or
 * the sheet is hidden. Apply sends the kept filters, the sort list, the selected query and the
 * user's coordinates through applyFilterEvent, then hides the sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.GenericInputDialog
import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * The MutableState parameters are both read and written here, so the caller sees every change.
 * editableAllFiltersList and editableSortOptionsList hold unapplied edits. The two default lists
 * are the baseline those edits are restored from. selectedFilterOptionColumnName names the filter
 * that the open sheet or dialog works on. editableSortOptionsUiState is read only by Apply, to
 * check for a distance sort. raiseEvent returns Any?, and its results are cast where they are
 * used.
 */
@Composable
internal fun AllFiltersBottomSheetContent(
    editableAllFiltersList: MutableState<List<FilterOption>?>,
    secondaryBottomSheetContent: MutableState<AllFiltersSecondaryBottomSheetContent?>,
    showBottomSheet: MutableState<Boolean>,
    editableSortOptionsList: MutableState<List<FilterOption>?>,
    defaultFilterOptionsUiState: List<FilterOption>,
    defaultSortOptionsUiState: List<FilterOption>,
    queryListItems: List<QueryState>?,
    classificationNameIdMap: Map<String, String>,
    groupedQueryListItems: Map<String, List<QueryState>>,
    groupedFilters: List<FilterCategoryGroup>,
    savedQueryState: MutableState<QueryState?>,
    isQueriesSupported: Boolean,
    savedGroupedQueryStates: MutableState<List<QueryState>?>,
    selectedCategoryGroup: MutableState<FilterCategoryGroup?>,
    editableSortOptionsUiState: List<FilterOption>,
    selectedQueryUiState: QueryState?,
    applyFilterEvent: (AllFiltersModel.Event) -> Unit,
    isUserLocationAvailable: () -> Boolean,
    sortByDistanceUnavailable: () -> Unit,
    raiseEvent: (PhoneBaseModel.Event) -> Any?,
    selectedFilterOptionColumnName: MutableState<String?>,
    showInputAlertDialog: MutableState<Boolean>
) {
    // Most click handlers write state inside launch on this scope, so a write runs after the
    // handler returns, not during it. The reset lambdas in the sheet bodies and the dialog
    // callbacks write state directly instead.
    val coroutineScope = rememberCoroutineScope()

    // Reset signals for the sub-sheets. With replay = 0 a signal is never replayed: only collectors
    // active when it is emitted receive it, and a sheet that starts collecting later never sees an
    // old reset. The one-slot extra buffer lets tryEmit succeed without suspending, so it can be
    // called from plain click lambdas.
    val dateFilterResetTrigger = remember { MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1) }
    // Emitted by the coded-value Reset button and also by the reset lambdas of the date,
    // coded-value, sort, queries and grouped-queries bodies, so a reset in any of those sheets
    // signals this flow too.
    val codedValueFilterResetTrigger = remember { MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1) }
    // Emitted only by the Sort drag-handle Reset button. It is also the remember key for the date,
    // coded-value and sort reset lambdas.
    val sortByFilterResetTrigger = remember { MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1) }
    // This flow and the grouped-queries flow below are emitted only by their own drag-handle Reset
    // buttons, and each one keys the matching body's reset lambda.
    val queriesListResetTrigger = remember { MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1) }
    val groupQueriesListResetTrigger = remember { MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1) }
    // Emitted by the grouped-filter Reset button and again by the grouped body's own reset lambda.
    val groupedCodedValueResetTrigger = remember { MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1) }
    // Closing through this lambda restores both editable lists from the defaults and nulls the
    // group selections, so unapplied edits are discarded. It does not clear
    // secondaryBottomSheetContent or selectedFilterOptionColumnName; onDismissRequest does that.
    // It is keyed on coroutineScope and the default lists, so the same instance survives
    // recomposition until a default list changes, which keeps the remember keys that include it stable.
    val onHideBottomSheet = remember(coroutineScope, defaultFilterOptionsUiState, defaultSortOptionsUiState) {
        {
            // These writes run later, inside launch, so a caller still sees the old values right
            // after calling. Apply depends on this: it reads the edited lists into its event
            // before this resets them.
            coroutineScope.launch {
                editableAllFiltersList.value = defaultFilterOptionsUiState.toMutableList()
                editableSortOptionsList.value = defaultSortOptionsUiState.toMutableList()
                // Clearing the group selections means a reopened grouped sheet starts with no
                // category and no chosen grouped queries.
                selectedCategoryGroup.value = null
                savedGroupedQueryStates.value = null
                // Only visibility is turned off here. The secondary content value stays set until
                // onDismissRequest or a body callback clears it.
                showBottomSheet.value = false
            }
            // Ending with Unit makes the lambda return Unit instead of the Job that launch
            // returns.
            Unit
        }
    }

    // One sheet state serves every secondary sheet, because only one ResponsiveBottomSheetDialog
    // is drawn and its content is switched by secondaryBottomSheetContent.
    val sheetState: SheetState = rememberSheetState(
        skipPartiallyExpanded = true
    )

    // Refreshes the editable lists when the default UI state changes
    LaunchedEffect(defaultFilterOptionsUiState) {
        // Keyed on the list itself, so this runs again only when a different default list arrives,
        // not on every recomposition. When it does run, it overwrites any unapplied filter edits.
        editableAllFiltersList.value = defaultFilterOptionsUiState.toMutableList()
    }

    // Same rule for the sort list: a new default sort list replaces any unapplied sort edits.
    LaunchedEffect(defaultSortOptionsUiState) {
        editableSortOptionsList.value = defaultSortOptionsUiState.toMutableList()
    }

    // The horizontal list shows one chip per query display name. A null queryListItems gives an
    // empty list, and a null displayName gives an empty chip text. With no saved query, the
    // selection falls back to a fresh QueryState().
    BottomSheetHorizontalLists(
        horizontalListConfigs = listOf(
            HorizontalListConfig(
                title = stringResource(SharedRes.strings.queries_filter),
                itemsList = queryListItems?.map { it.displayName ?: "" } ?: emptyList(),
                classificationNameIdMap = classificationNameIdMap,
                isChipType = true,
                customTitle = {
                    TooltipTextWithOneInfoIcon(
                        tooltipText = if (groupedQueryListItems.isNotEmpty()) {
                            // The grouped tooltip is chosen as soon as any grouped query entry
                            // exists; otherwise the plain filters tooltip is used.
                            stringResource(SharedRes.strings.tooltip_grouped_filters)
                        } else {
                            stringResource(SharedRes.strings.tooltip_filters)
                        },
                        tooltipPlacement = TooltipPlacement.Default,
                        text = stringResource(SharedRes.strings.queries_filter),
                        style = ModusTheme.typography.h5,
                        arrangement = Arrangement.Center,
                        color = ModusTheme.colors.text_primary,
                        modifier = Modifier.testTag("QueriesFilterTitle"),
                        inFocus = false
                    )
                }
            )
        ),
        selectedQueryState = savedQueryState.value ?: QueryState()
    )

    // Horizontal list - End

    Scaffold {
        // The outer column paints the surface colour and carries the test tag for the whole sheet.
        // The inner column below centres the rows horizontally.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ModusTheme.colors.surface_0)
                .kmpTestTag("AllFiltersBottomSheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("AllFiltersListContainer"),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The saved-queries row is drawn only when queries are supported. Without it, the
                // sort row comes first.
                if (isQueriesSupported) {
                    // Computed once per composition and used both for the title and as a remember
                    // key, so the click target follows whether grouped items exist.
                    val isGroupedQueriesAvailable = groupedQueryListItems.isNotEmpty()
                    // With grouped queries, the title is the total query count in brackets: groups
                    // of 2 and 3 queries give "(5)". Otherwise it is the saved query's title, or
                    // an empty string when none is saved.
                    SavedFiltersItem(
                        title = if (isGroupedQueriesAvailable) {
                            "(${groupedQueryListItems.values.sumOf { it.size }})"
                        } else {
                            savedQueryState.value?.title ?: ""
                        },
                        onClick = remember(isGroupedQueriesAvailable,coroutineScope) {
                            {
                                // The content kind is set before showBottomSheet, inside one
                                // coroutine, so the sheet opens with the grouped or plain query
                                // list already chosen.
                                coroutineScope.launch {
                                    if (isGroupedQueriesAvailable) {
                                        secondaryBottomSheetContent.value =
                                            AllFiltersSecondaryBottomSheetContent.GROUPED_QUERIES_LIST
                                    } else {
                                        secondaryBottomSheetContent.value =
                                            AllFiltersSecondaryBottomSheetContent.QUERIES_LIST
                                    }
                                    showBottomSheet.value = true
                                }
                                Unit
                            }
                        }
                    )
                }

                // The sort row appears only when the editable sort list is non-null and non-empty.
                // Its text comes from getSortOptionText over the current edits, not the defaults.
                editableSortOptionsList.value?.takeIf { it.isNotEmpty() }?.let { list ->
                    val sortOptionText = getSortOptionText(list)
                    SortByItem(
                        text = sortOptionText,
                        onClick = remember(coroutineScope) {
                            {
                                coroutineScope.launch {
                                    // Opening the sort sheet keeps the current sort edits. The
                                    // sheet reads its selection from editableSortOptionsList.
                                    secondaryBottomSheetContent.value =
                                        AllFiltersSecondaryBottomSheetContent.SORT_BY
                                    showBottomSheet.value = true
                                }
                            }
                        }
                    )
                }

                // Separates the query and sort rows from the filter list.
                HorizontalDivider(thickness = 2.dp)

                // The list gets the editable filters, so rows show unapplied edits. groupedFilters
                // supplies the category groups that route to onCategoryClick.
                AllFiltersList(
                    scope = this@Column,
                    editableFilters = editableAllFiltersList.value,
                    groupedFilters = groupedFilters,
                    onFilterClick = remember(selectedFilterOptionColumnName,coroutineScope) {
                        { filter ->
                            coroutineScope.launch {
                                // The date sheet is chosen by a case-insensitive title match. For
                                // example, "Date Range" lowercases to "date range" and matches. A
                                // null title never matches. Filters with at least one option open
                                // the coded-value sheet, and all others open the free-text dialog.
                                if (filter.title?.lowercase() == "date range") {
                                    secondaryBottomSheetContent.value =
                                        AllFiltersSecondaryBottomSheetContent.DATE_FILTER
                                    showBottomSheet.value = true
                                    // The sheet and the dialog later use this column name to find
                                    // the filter in editableAllFiltersList. A null columnName is
                                    // stored as an empty string.
                                    selectedFilterOptionColumnName.value = filter.columnName ?: ""
                                } else if (filter.listOfOptions?.isNotEmpty() == true) {
                                    secondaryBottomSheetContent.value =
                                        AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER
                                    showBottomSheet.value = true
                                    selectedFilterOptionColumnName.value = filter.columnName ?: ""
                                } else {
                                    // The free-text path does not touch
                                    // secondaryBottomSheetContent or showBottomSheet. It only
                                    // raises the dialog flag read in the dialog section.
                                    showInputAlertDialog.value = true
                                    selectedFilterOptionColumnName.value = filter.columnName ?: ""
                                }
                            }
                            Unit
                        }
                    },
                    onCategoryClick = remember(selectedFilterOptionColumnName,coroutineScope) {
                        { category ->
                            coroutineScope.launch {
                                // Stored before branching, because the grouped sheet reads both
                                // its title and its filter list from this value.
                                selectedCategoryGroup.value = category
                                // A group holding exactly one filter without options opens the
                                // free-text dialog instead of the group sheet. The dialog branch
                                // stores the filter's columnName; the group branch stores its
                                // value field. category.filters must not be empty: first()
                                // throws NoSuchElementException on an empty list.
                                if (category.filters.size == 1 && category.filters.first().listOfOptions.isNullOrEmpty()) {
                                    // The dialog finds its filter by this columnName in
                                    // editableAllFiltersList, so the single filter must also be
                                    // present in that list to be edited.
                                    showInputAlertDialog.value = true
                                    selectedFilterOptionColumnName.value =
                                        category.filters.first().columnName
                                } else {
                                    secondaryBottomSheetContent.value =
                                        AllFiltersSecondaryBottomSheetContent.GROUPED_FILTERS_LIST
                                    showBottomSheet.value = true
                                    selectedFilterOptionColumnName.value = category.filters.first().value
                                }
                            }
                            Unit
                        }
                    })

                Divider()
                // The lambda reads editableAllFiltersList, editableSortOptionsList and
                // savedQueryState through their holders at click time, so their current values are
                // used without being keys. Including onHideBottomSheet ties the lambda's lifetime
                // to the default lists as well.
                ApplyButton(
                    onClick = remember(
                        isUserLocationAvailable,
                        sortByDistanceUnavailable,
                        applyFilterEvent,
                        editableSortOptionsUiState,
                        raiseEvent,
                        selectedQueryUiState,
                        onHideBottomSheet
                    ) {
                        {
                            // raiseEvent returns Any?. Any result that is not a Double, null
                            // included, falls back to 0.0, so a missing location is sent as 0.0
                            // latitude and 0.0 longitude.
                            val userLongitude =
                                (raiseEvent(PhoneBaseModel.Event.GetUserCurrentLongitude) as? Double)
                                    ?: 0.0
                            val userLatitude =
                                (raiseEvent(PhoneBaseModel.Event.GetUserCurrentLatitude) as? Double)
                                    ?: 0.0


                            // The check looks at editableSortOptionsUiState, the parameter, for a
                            // distance sort option. When one exists and no location is available,
                            // every distance entry in the editable sort list gets a single value-1
                            // option with the filter_sort_option_value_array display name. After
                            // that, sortByDistanceUnavailable is called.
                            if (editableSortOptionsUiState.any { it.columnName == SORT_BY_DISTANCE } && !isUserLocationAvailable()) {
                                editableSortOptionsList.value =
                                    editableSortOptionsList.value?.map { sortOption ->
                                        if (sortOption.columnName == SORT_BY_DISTANCE) {
                                            sortOption.copy(
                                                listOfOptions = listOf(
                                                    SelectedValue(
                                                        value = 1,
                                                        displayName = StringResources.filter_sort_option_value_array
                                                    )
                                                )
                                            )
                                        } else {
                                            sortOption
                                        }
                                    }
                                sortByDistanceUnavailable()
                            }
                            // The event is built synchronously from the holders' current values,
                            // so it carries the edits. onHideBottomSheet restores the defaults
                            // only afterwards, in a launched coroutine.
                            applyFilterEvent(
                                AllFiltersModel.Event.ApplyAllFilters(
                                    listOfFilters = editableAllFiltersList.value?.filterNot {
                                        // Drops filters that have neither options nor a value. A
                                        // filter with value "abc" and no options is kept. One with
                                        // a null or empty value and a null or empty option list is
                                        // removed.
                                        it.listOfOptions.isNullOrEmpty() && it.value.isNullOrEmpty()
                                    },
                                    listOfSortCategories = editableSortOptionsList.value?.toPersistentList(),
                                    queryDisplayName = selectedQueryUiState?.displayName?.toString(),
                                    queryIndex = selectedQueryUiState?.queryIndex?.toInt(),
                                    userLatitude = userLatitude,
                                    userLongitude = userLongitude
                                ))
                            // The saved query is updated only after the apply event is raised. The
                            // sheet is hidden last, which also restores the editable lists from the defaults.
                            savedQueryState.value = selectedQueryUiState
                            onHideBottomSheet()
                        }
                    }
                )
            }
        }

        // These locals have no initial value, so every branch of the when below must assign the
        // title and both buttons before they are passed to the dialog. The test tag starts as null
        // and is set only for the sort and queries sheets.
        val dragHandleTitle: String
        var dragHandleContainerTestTag: String? = null
        val leftButton: DragHandleButtonConfig?
        val rightButton: DragHandleButtonConfig?
        when (secondaryBottomSheetContent.value) {
            // The filter is looked up by the stored column name in the editable list. If nothing
            // matches, an empty FilterOption() supplies a null display name, which falls through
            // to the next title choice.
            AllFiltersSecondaryBottomSheetContent.DATE_FILTER -> {
                val selectedFilterOption = editableAllFiltersList.value?.find {
                    it.columnName == selectedFilterOptionColumnName.value
                } ?: FilterOption()
                // This local shadows the parameter of the same name. Below this line in this
                // branch, selectedCategoryGroup is the group value, not its holder.
                val selectedCategoryGroup = selectedCategoryGroup.value
                // The title prefers the category group's name, then the filter's display name,
                // then the all-filters text. A date filter opened from a group therefore shows the
                // group name.
                dragHandleTitle =
                    selectedCategoryGroup?.displayName ?: selectedFilterOption.displayName
                            ?: text(SharedRes.strings.all_filters)
                leftButton = DragHandleButtonConfig(
                    text = text(SharedRes.strings.reset),
                    contentDescription = "Date Filter SubList Reset Button",
                    onClick = remember(dateFilterResetTrigger) {
                        {
                            // The button only signals on the flow. Any clearing of the date
                            // selection is left to whoever collects it.
                            dateFilterResetTrigger.tryEmit(Unit)
                            Unit
                        }
                    }
                )
                // Closing calls onHideBottomSheet, which discards every unapplied edit in both
                // lists, not just this sheet's, and clears the group selections.
                rightButton = DragHandleButtonConfig(
                    text = null,
                    contentDescription = "Date Filter SubList BottomSheet Close Button",
                    iconRes = SharedRes.images.close,
                    semanticsDescription = text(SharedRes.strings.close),
                    onClick = remember(onHideBottomSheet) {
                        {
                            onHideBottomSheet()
                        }
                    }
                )
            }

            // Unlike the date branch, the coded-value title ignores any selected category group.
            // It uses only the filter's display name, or the all-filters text.
            AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER -> {
                val selectedFilterOption = editableAllFiltersList.value?.find {
                    it.columnName == selectedFilterOptionColumnName.value
                } ?: FilterOption()
                dragHandleTitle = selectedFilterOption.displayName ?: text(SharedRes.strings.all_filters)
                leftButton = DragHandleButtonConfig(
                    text = text(SharedRes.strings.reset),
                    contentDescription = "Coded Values Filter SubList Reset Button",
                    onClick = remember(codedValueFilterResetTrigger) {
                        {
                            codedValueFilterResetTrigger.tryEmit(Unit)
                            Unit
                        }
                    }
                )
                rightButton = DragHandleButtonConfig(
                    text = null,
                    contentDescription = "Coded Values Filter SubList BottomSheet Close Button",
                    iconRes = SharedRes.images.close,
                    semanticsDescription = text(SharedRes.strings.close_filter_description),
                    onClick = remember(onHideBottomSheet) {
                        {
                            onHideBottomSheet()
                        }
                    }
                )
            }

            // The sort sheet uses onHideBottomSheet itself as the close handler, without wrapping
            // it in another remember.
            AllFiltersSecondaryBottomSheetContent.SORT_BY -> {
                leftButton = DragHandleButtonConfig(
                    text = text(SharedRes.strings.reset),
                    contentDescription = "Sort Reset Button",
                    onClick = remember(sortByFilterResetTrigger) {
                        {
                            sortByFilterResetTrigger.tryEmit(Unit)
                            Unit
                        }
                    }
                )
                dragHandleTitle = text(SharedRes.strings.sort_by)
                // Tag for UI tests that locate the sort sheet header.
                dragHandleContainerTestTag = "SortOptionsHeader"
                rightButton = DragHandleButtonConfig(
                    text = null,
                    contentDescription = "Sort Options BottomSheet Close Button",
                    iconRes = SharedRes.images.close,
                    semanticsDescription = text(SharedRes.strings.sort_options_close_description),
                    onClick = onHideBottomSheet
                )
            }

            // The queries sheet title is fixed text, and its container gets a test tag. The
            // grouped-queries branch below uses the same title without a tag.
            AllFiltersSecondaryBottomSheetContent.QUERIES_LIST -> {
                leftButton = DragHandleButtonConfig(
                    text = text(SharedRes.strings.reset),
                    contentDescription = "Queries Reset Button",
                    onClick = remember(queriesListResetTrigger) {
                        {
                            queriesListResetTrigger.tryEmit(Unit)
                            Unit
                        }
                    }
                )
                dragHandleTitle = text(SharedRes.strings.queries)
                rightButton = DragHandleButtonConfig(
                    text = null,
                    contentDescription = "Queries List Bottom Sheet Close Button",
                    iconRes = SharedRes.images.close,
                    semanticsDescription = text(SharedRes.strings.quiries_list_close_description),
                    onClick = onHideBottomSheet
                )
                dragHandleContainerTestTag = "QueriesListBottomSheetTitleContainer"
            }

            // Grouped queries reuse the queries title but have their own reset flow and close
            // description.
            AllFiltersSecondaryBottomSheetContent.GROUPED_QUERIES_LIST -> {
                leftButton = DragHandleButtonConfig(
                    text = text(SharedRes.strings.reset),
                    contentDescription = "GroupedQueries_Reset_Button",
                    onClick = remember(groupQueriesListResetTrigger) {
                        {
                            groupQueriesListResetTrigger.tryEmit(Unit)
                            Unit
                        }
                    }
                )
                dragHandleTitle = text(SharedRes.strings.queries)
                rightButton = DragHandleButtonConfig(
                    text = null,
                    contentDescription = "GroupedQueries_Close_Button",
                    iconRes = SharedRes.images.close,
                    semanticsDescription = text(SharedRes.strings.grouped_saved_filters_close_description),
                    onClick = onHideBottomSheet
                )
            }

            // The title is the selected group's display name. It is empty when no group is
            // selected.
            AllFiltersSecondaryBottomSheetContent.GROUPED_FILTERS_LIST -> {
                leftButton = DragHandleButtonConfig(
                    text = text(SharedRes.strings.reset),
                    contentDescription = "Grouped_Filter_Reset_Button",
                    onClick = remember(groupedCodedValueResetTrigger) {
                        {
                            groupedCodedValueResetTrigger.tryEmit(Unit)
                            Unit
                        }
                    }
                )
                dragHandleTitle = selectedCategoryGroup.value?.displayName ?: ""
                rightButton = DragHandleButtonConfig(
                    text = null,
                    contentDescription = "Grouped_Filter_Close_Button",
                    iconRes = SharedRes.images.close,
                    semanticsDescription = text(SharedRes.strings.grouped_filters_close_description),
                    onClick = onHideBottomSheet
                )
            }

            else -> {
                // With no secondary content there are no drag-handle buttons and the title is
                // empty. The dialog is still shown or hidden by showBottomSheet alone.
                leftButton = null
                rightButton = null
                dragHandleTitle = ""
            }
        }
        // Secondary Bottom Sheet Contents
        ResponsiveBottomSheetDialog(
            showDialog = showBottomSheet.value,
            sheetState = sheetState,
            dragHandleTitle = dragHandleTitle,
            dragHandleContainerTestTag = dragHandleContainerTestTag,
            leftButton = leftButton,
            rightButton = rightButton,
            onDismissRequest = remember(coroutineScope,selectedFilterOptionColumnName) {
                {
                    // Unlike onHideBottomSheet, dismissal keeps both editable lists and the group
                    // selections. It only hides the sheet, clears the content kind and empties the
                    // column name.
                    coroutineScope.launch {
                        showBottomSheet.value = false
                        secondaryBottomSheetContent.value = null
                        selectedFilterOptionColumnName.value = ""
                    }
                    Unit
                }
            },
        ) {
            // The body is chosen from the same value as the drag-handle buttons above, so the
            // buttons and body always describe the same sheet.
            when (secondaryBottomSheetContent.value) {
                AllFiltersSecondaryBottomSheetContent.DATE_FILTER -> {

                    // The date body gets the default filters, not the editable ones, plus the
                    // column-name holder itself. The date reset flow is passed in as
                    // lowerDateTrigger.
                    DateFilterSelection(
                        filterOptions = defaultFilterOptionsUiState,
                        selectedFilterOption = selectedFilterOptionColumnName,
                        onApply = remember(
                            coroutineScope,
                            editableAllFiltersList,
                            editableSortOptionsUiState,
                            groupedQueryListItems,
                            editableAllFiltersList,
                            selectedQueryUiState
                        ) {
                            { lowerDate, upperDate ->
                                coroutineScope.launch {
                                    // Only the entry whose columnName equals the stored column
                                    // name, read when the coroutine runs, gets the new lower and
                                    // upper dates. Every other entry is kept as it is.
                                    editableAllFiltersList.value =
                                        editableAllFiltersList.value?.map { it ->
                                            if (it.columnName == selectedFilterOptionColumnName.value) {
                                                it.copy(
                                                    lowerDate = lowerDate,
                                                    upperDate = upperDate
                                                )
                                            } else {
                                                it
                                            }
                                        }?.toMutableList()
                                    // Only the content kind is cleared here. showBottomSheet is
                                    // left unchanged, so the dialog falls to the empty else branch
                                    // until it is hidden.
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        },
                        onReset = remember(sortByFilterResetTrigger) {
                            {
                                // Resetting from the date body restores both lists from the
                                // defaults directly, without launch. It leaves showBottomSheet as
                                // it is and signals the coded-value flow.
                                editableAllFiltersList.value = defaultFilterOptionsUiState.toMutableList()
                                editableSortOptionsList.value = defaultSortOptionsUiState.toMutableList()
                                secondaryBottomSheetContent.value = null
                                codedValueFilterResetTrigger.tryEmit(Unit)
                            }
                        },
                        lowerDateTrigger = dateFilterResetTrigger,
                        fragment = DateFilterFragment.All_FILTERS
                    )
                }

                AllFiltersSecondaryBottomSheetContent.CODED_VALUE_FILTER -> {

                    // The coded-value body gets the whole editable list and the column-name
                    // holder, which tells it which filter's options to show.
                    MultiSelectCheckboxList(
                        codedValuesList = editableAllFiltersList.value
                            ?: emptyList(),
                        selectedCodedValueFilterColumnName = selectedFilterOptionColumnName,
                        onAllFiltersListChanged = remember(coroutineScope, editableAllFiltersList) {
                            {
                                coroutineScope.launch {
                                    // The child's list replaces the whole editable filter list,
                                    // and the content kind is then cleared.
                                    editableAllFiltersList.value = it
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        },
                        onSortByListChanged = remember(coroutineScope, editableAllFiltersList) {
                            {
                                coroutineScope.launch {
                                    // A sort list coming back from the coded-value body replaces
                                    // the editable sort list in the same way.
                                    editableSortOptionsList.value = it
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        },
                        onReset = remember(sortByFilterResetTrigger) {
                            {
                                // This reset also signals both the date and coded-value flows
                                // after restoring the lists. It does not change showBottomSheet.
                                editableAllFiltersList.value = defaultFilterOptionsUiState.toMutableList()
                                editableSortOptionsList.value = defaultSortOptionsUiState.toMutableList()
                                secondaryBottomSheetContent.value = null
                                dateFilterResetTrigger.tryEmit(Unit)
                                codedValueFilterResetTrigger.tryEmit(Unit)
                            }
                        },
                        onApply = remember(coroutineScope, editableAllFiltersList) {
                            {
                                // Apply rebuilds only the entry for the stored column name. Its
                                // options are recomputed and its value is normalised according to
                                // its validation type.
                                coroutineScope.launch {
                                    editableAllFiltersList.value = editableAllFiltersList.value?.map {
                                        if (it.columnName == selectedFilterOptionColumnName.value) {
                                            val listOfOptions =
                                                if (it.validationType == ValidationType.MULTI_CHOICE_CHECKLIST) {
                                                    it.listOfOptions?.map { item ->
                                                        item.copy(false)
                                                    }
                                                } else {
                                                    // For single-choice filters, an option is marked
                                                    // selected when its position equals its own value.
                                                    // The option at index 1 with value 1 becomes
                                                    // selected, while the one at index 1 with value 2
                                                    // does not.
                                                    it.listOfOptions?.mapIndexed { index, item ->
                                                        item.copy(isSelected = index == item.value)
                                                    }
                                                }
                                            val selectedValues =
                                                if (it.validationType == ValidationType.MULTI_CHOICE_CHECKLIST) {
                                                    // A multi-choice value that passes
                                                    // isValidMultiChoiceValue is formatted as it is.
                                                    // Otherwise it is decoded as a JSON list of ints,
                                                    // with null treated as "[]", re-encoded by the same
                                                    // json instance and then formatted. Decoding throws
                                                    // when the text is not such a list.
                                                    if (isValidMultiChoiceValue(it.value)) {
                                                        formatValue(it.value, it.validationType)
                                                    } else {
                                                        formatValue(
                                                            json.encodeToString(
                                                                json.decodeFromString<List<Int>>(
                                                                    it.value ?: "[]"
                                                                )
                                                            ), it.validationType
                                                        )
                                                    }
                                                } else {
                                                    // Values of all other validation types are kept
                                                    // unchanged.
                                                    it.value
                                                }
                                            it.copy(
                                                listOfOptions = listOfOptions,
                                                value = selectedValues
                                            )
                                        } else {
                                            it
                                        }
                                    }?.toMutableList()
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        },
                        raiseEvent = raiseEvent
                    )
                }

                AllFiltersSecondaryBottomSheetContent.SORT_BY -> {
                    // The sort body draws its rows from the default sort list. The current choice
                    // comes from the editable list through sortOptionColumnName.
                    Sort(
                        sortOptions = defaultSortOptionsUiState,
                        reset = remember(sortByFilterResetTrigger) {
                            {
                                // Unlike the date and coded-value resets, this one also hides the
                                // sheet. It then signals the date and coded-value flows.
                                editableAllFiltersList.value =
                                    defaultFilterOptionsUiState.toMutableList()
                                editableSortOptionsList.value =
                                    defaultSortOptionsUiState.toMutableList()
                                showBottomSheet.value = false
                                secondaryBottomSheetContent.value = null
                                dateFilterResetTrigger.tryEmit(Unit)
                                codedValueFilterResetTrigger.tryEmit(Unit)
                            }
                        },
                        apply = remember(coroutineScope, editableAllFiltersList,editableSortOptionsList) {
                            {
                                coroutineScope.launch {
                                    // Applying a sort gives every sort option a single value-1
                                    // option that keeps its current selection. An empty or null list is left as it is, and
                                    // the list is then stored again as a fresh mutable copy.
                                    editableSortOptionsList.value?.takeIf { it.isNotEmpty() }
                                        ?.let { list ->
                                            editableSortOptionsList.value = list.map {
                                                it.copy(listOfOptions = listOf(SelectedValue(value = 1, isSelected = it.listOfOptions?.firstOrNull()?.isSelected == true)))
                                            }.toMutableList()
                                        }
                                    editableSortOptionsList.value = editableSortOptionsList.value?.toMutableList()
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        },
                        sortOptionColumnName = editableSortOptionsList.value?.firstOrNull() {
                            // The chosen column is the first editable sort option whose first
                            // option is selected. It is null when none is selected or the list is
                            // null.
                            it.listOfOptions?.firstOrNull()?.isSelected == true
                        }?.columnName,
                        onSortOptionChanged = remember(coroutineScope, editableSortOptionsList) {
                            { columnName ->
                                coroutineScope.launch {
                                    // Selecting a sort option makes it the only selected entry.
                                    // For options A, B and C, choosing B gives each a single
                                    // value-1 option flagged false, true and false. The sheet
                                    // stays open because the content kind is not cleared.
                                    editableSortOptionsList.value = editableSortOptionsList.value?.map {
                                        if (it.columnName == columnName) {
                                            it.copy(listOfOptions = listOf(SelectedValue(value = 1, isSelected = true)))
                                        } else {
                                            it.copy(listOfOptions = listOf(SelectedValue(value = 1, isSelected = false)))
                                        }
                                    }
                                }
                                Unit
                            }
                        },
                        isUserLocationAvailable = isUserLocationAvailable()
                    )
                }

                AllFiltersSecondaryBottomSheetContent.QUERIES_LIST -> {
                    // The list's current choice is savedQueryState. Choosing a query stores it and
                    // closes the sheet but leaves both editable lists as they are.
                    QueryListItemsList(
                        queryListItems = queryListItems ?: emptyList(),
                        selectedQueryState = savedQueryState.value,
                        applyDefaultQuery = remember(coroutineScope) {
                            { selectedQuery: QueryState ->
                                coroutineScope.launch {
                                    // Apply later sends selectedQueryUiState, the parameter, and
                                    // only then overwrites savedQueryState with it.
                                    savedQueryState.value = selectedQuery
                                    showBottomSheet.value = false
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        },
                        reset = remember(queriesListResetTrigger) {
                            {
                                editableAllFiltersList.value =
                                    defaultFilterOptionsUiState.toMutableList()
                                editableSortOptionsList.value =
                                    defaultSortOptionsUiState.toMutableList()
                                // Resetting the queries list also clears the saved query, then
                                // hides the sheet and signals the date and coded-value flows.
                                savedQueryState.value = null
                                showBottomSheet.value = false
                                secondaryBottomSheetContent.value = null
                                dateFilterResetTrigger.tryEmit(Unit)
                                codedValueFilterResetTrigger.tryEmit(Unit)
                            }
                        },
                        onDismiss = remember(coroutineScope,selectedFilterOptionColumnName) {
                            {
                                coroutineScope.launch {
                                    // This matches onDismissRequest: it clears the column name and
                                    // content kind and hides the sheet, keeping all edits.
                                    selectedFilterOptionColumnName.value = ""
                                    secondaryBottomSheetContent.value = null
                                    showBottomSheet.value = false
                                }
                                Unit
                            }
                        },
                        raiseEvent = raiseEvent
                    )
                }

                AllFiltersSecondaryBottomSheetContent.GROUPED_QUERIES_LIST -> {
                    // Grouped queries show all groups, and the current choices come from
                    // savedGroupedQueryStates. Null is shown as no selection.
                    GroupedQueryListItems(
                        queries = groupedQueryListItems,
                        selectedQueries = savedGroupedQueryStates.value ?: emptyList(),
                        onLongPress = remember(coroutineScope) {
                            { list: List<QueryState> ->
                                coroutineScope.launch {
                                    // A long press stores the whole chosen list of queries and
                                    // closes the sheet.
                                    savedGroupedQueryStates.value = list
                                    showBottomSheet.value = false
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        },
                        reset = remember(groupQueriesListResetTrigger) {
                            {
                                editableAllFiltersList.value =
                                    defaultFilterOptionsUiState.toMutableList()
                                editableSortOptionsList.value =
                                    defaultSortOptionsUiState.toMutableList()
                                // The grouped reset clears both the single saved query and the
                                // grouped selection, in addition to restoring the default lists.
                                savedQueryState.value = null
                                savedGroupedQueryStates.value = null
                                showBottomSheet.value = false
                                secondaryBottomSheetContent.value = null
                                dateFilterResetTrigger.tryEmit(Unit)
                                codedValueFilterResetTrigger.tryEmit(Unit)
                            }
                        },
                        onDismiss = remember(coroutineScope,selectedFilterOptionColumnName) {
                            {
                                coroutineScope.launch {
                                    selectedFilterOptionColumnName.value = ""
                                    secondaryBottomSheetContent.value = null
                                    showBottomSheet.value = false
                                }
                                Unit
                            }
                        }
                    )
                }

                AllFiltersSecondaryBottomSheetContent.GROUPED_FILTERS_LIST -> {

                    // The grouped body works on the selected group's filters only. With no group
                    // selected it gets an empty list.
                    MultiSelectGroupedCheckboxList(
                        filters = selectedCategoryGroup.value?.filters ?: emptyList(),
                        onFilterChanged = remember(coroutineScope, editableAllFiltersList) {
                            {
                                coroutineScope.launch {
                                    // Changes are written to the group first and then merged into
                                    // the editable list by columnName. An entry takes the first
                                    // changed filter with the same columnName. Changed filters
                                    // with no matching entry are not added.
                                    selectedCategoryGroup.value =
                                        selectedCategoryGroup.value?.copy(filters = it)

                                    editableAllFiltersList.value =
                                        editableAllFiltersList.value?.map { filterOption ->
                                            it.firstOrNull { it.columnName == filterOption.columnName }
                                                ?: filterOption
                                        }
                                }
                                Unit

                            }
                        },
                        reset = remember(coroutineScope, groupedCodedValueResetTrigger) {
                            {
                                coroutineScope.launch {
                                    // Multi-selection is cleared on every filter in the editable
                                    // list, not only the group's. The write is launched, while the
                                    // flow below is signalled at once, so the signal goes out
                                    // before the list changes.
                                    editableAllFiltersList.value = editableAllFiltersList.value?.map {
                                        it.copy(listOfOptions = it.resetListOfOptionsMultiSelection())
                                    }?.toMutableList()
                                }
                                groupedCodedValueResetTrigger.tryEmit(Unit)
                                Unit

                            }
                        },
                        onApply = remember(coroutineScope, editableAllFiltersList) {
                            {
                                coroutineScope.launch {
                                    // Drops from the editable list every filter that has no option
                                    // with a non-null, non-empty value. A filter whose
                                    // listOfOptions is null or empty is kept, including
                                    // free-text and date filters.
                                    editableAllFiltersList.value = editableAllFiltersList.value?.map {
                                        val filter =
                                            it.listOfOptions?.filterNot { it.value == null || it.value == "" }
                                        if (!filter.isNullOrEmpty() || it.listOfOptions.isNullOrEmpty()) {
                                            it
                                        } else {
                                            null
                                        }
                                    }?.mapNotNull { it }?.toMutableList()
                                    // Clearing the content kind leaves showBottomSheet as it is,
                                    // the same as the other apply callbacks.
                                    secondaryBottomSheetContent.value = null
                                }
                                Unit
                            }
                        }
                    )
                }

                else -> {}
            }
        }


        // Dialog section
        if (showInputAlertDialog.value) {
            // The lookup re-runs whenever editableAllFiltersList or the column name changes.
            // Because this remember sits inside the if, the derived state is dropped when the
            // dialog closes and built again on the next opening.
            val selectedFilterOption = remember(selectedFilterOptionColumnName) {
                derivedStateOf {
                    editableAllFiltersList.value?.find {
                        it.columnName == selectedFilterOptionColumnName.value
                    } ?: FilterOption()
                }
            }
            // The text field starts with the filter's current value, or an empty string when it is
            // null or no filter matches.
            GenericInputDialog(
                value = selectedFilterOption.value.value ?: "",
                genericDialogConfig = GenericDialogProperties(
                    dialogTitle = selectedFilterOption.value.displayName,
                    positiveLabel = text(SharedRes.strings.submit),
                    negativeLabel = text(SharedRes.strings.clear),
                    positiveButtonStyle = ButtonStyle.PRIMARY,
                    negativeButtonStyle = ButtonStyle.OUTLINE_TERTIARY,
                    titleTextStyle = ModusTheme.typography.h3,
                    messageTextStyle = ModusTheme.typography.body1,
                    showTextField = true
                ),
                onValueChanged = remember(selectedFilterOption) {
                    { value ->
                        editableAllFiltersList.value =
                            editableAllFiltersList.value?.map { filterOption ->
                                if (filterOption.columnName == selectedFilterOption.value.columnName) {
                                    // Submitting writes the text to the matching entry
                                    // immediately, without launch, and closes the dialog. Nothing
                                    // is sent until Apply.
                                    filterOption.copy(value = value)
                                } else {
                                    filterOption
                                }
                            }
                        showInputAlertDialog.value = false
                    }
                },
                onClearText = remember(selectedFilterOption) {
                    {
                        editableAllFiltersList.value =
                            editableAllFiltersList.value?.map { filterOption ->
                                if (filterOption.columnName == selectedFilterOption.value.columnName) {
                                    // The replacement is the looked-up filter with its value set
                                    // to null. That filter comes from the same column-name match,
                                    // so the entry keeps its other fields.
                                    selectedFilterOption.value.copy(value = null)
                                } else {
                                    filterOption
                                }
                            }
                        // Clearing closes the dialog as well, so a new value needs another click
                        // on the filter.
                        showInputAlertDialog.value = false
                    }
                }
            )
        }
        // Dialog section Ends
    }
}
