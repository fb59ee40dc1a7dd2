/*
 * Composes the content of an all-filters bottom sheet: a header with cancel, title and reset
 * actions, a list of filter options grouped into categories, and, once a category is picked, a
 * secondary sheet for that category's values. Editable copies of the filter and sort lists, the
 * saved query selections and a set of one-shot reset flows are remembered here and handed to the
 * container, the reset helpers and the secondary sheet, which all read and write the same state
 * objects. An external resetFlow and the local reset button both restore defaults, each by its own
 * path.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Builds the all-filters bottom sheet: its remembered state, the grouped
 * filter list, the reset triggers and the sheet's scaffold content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
@Suppress("LONG_PARAMETER_LIST", "CyclomaticComplexMethod", "LongMethod")
fun AllFiltersBottomSheetContent(
    classificationNameIdMap: Map<String, String>,
    defaultFilterOptionsUiState: List<FilterOption>?,
    editableFilterOptionsUiState: List<FilterOption>?,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onHideBottomSheet: () -> Unit,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    selectedQueryUiState: QueryState,
    queryListItems: List<QueryState>,
    isQueriesSupported: Boolean = false,
    resetFlow: SharedFlow<Unit>,
    groupedQueryListItems: Map<String, List<QueryState>>? = emptyMap(),
    isUserLocationAvailable: () -> Boolean,
    sortByDistanceUnavailable: () -> Unit,
) {
    // Seeded only on the first composition because remember has no key, so later changes to the
    // editable parameters do not replace what the user has already edited; only resets or the
    // children that receive these states change them afterwards.
    val editableAllFiltersListState = remember { mutableStateOf(editableFilterOptionsUiState) }
    val editableSortOptionsListState = remember { mutableStateOf(editableSortOptionsUiState) }

    // Query and group selection state
    val savedQueryState = remember { mutableStateOf(selectedQueryUiState) }
    // Holds one saved QueryState per group key; it starts empty and is emptied again on an
    // external reset.
    val savedGroupedQueryStates = remember { mutableStateOf(mapOf<String, QueryState>()) }
    // Each trigger is a hot flow used as a reset signal, and the buffer of one lets a single
    // signal be held for a collector that is not yet ready rather than being lost.
    val dateFilterResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val codedValueFilterResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val sortByFilterResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val queriesListResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val groupQueriesListResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val groupedCodedValueResetTrigger = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    // Typed as Any? and passed straight to the container, so this function neither reads nor
    // narrows it.
    val secondaryBottomSheetContentState = remember { mutableStateOf<Any?>(null) }
    val selectedFilterOptionColumnNameState = remember { mutableStateOf("") }
    // Whatever the container stores here is read back further down with a safe cast, and only a
    // FilterCategoryGroup opens the secondary sheet.
    val selectedCategoryGroupState = remember { mutableStateOf<Any?>(null) }

    // Organize filters into categories
    val groupedFilters: List<FilterCategoryGroup> = remember(editableAllFiltersListState.value) {
        // Options whose group key or group attribute is null map to a null key and are dropped by
        // mapNotNull, so they never appear in any category. The grouping is recomputed only when
        // the editable filter list object changes, and a null list gives an empty result.
        editableAllFiltersListState.value?.groupBy { it.groupKey?.groupAttribute }
            ?.mapNotNull { (attribute, options) ->
                if (attribute != null && options.isNotEmpty()) {
                    // The first option of a group supplies the column name and field type for the
                    // whole category, on the assumption that all options in a group share them.
                    val firstOption = options.first()
                    // The four known attributes get localized titles and an "all" description. Any
                    // other attribute falls back to the first option's display name, or to the raw
                    // attribute when that is null, and to an empty default description.
                    val (displayName, defaultDescription) = when (attribute) {
                        "relevanceDate" -> text(SharedRes.strings.relevance_date) to text(SharedRes.strings.all_dates)
                        "template" -> text(SharedRes.strings.template) to text(SharedRes.strings.all_templates)
                        "priority" -> text(SharedRes.strings.priority) to text(SharedRes.strings.all_priorities)
                        "status" -> text(SharedRes.strings.status) to text(SharedRes.strings.filter_option_status_description_all)
                        else -> (firstOption.displayName ?: attribute) to ""
                    }
                    // The description is built from the group's options, with the default text
                    // passed in as the fallback.
                    FilterCategoryGroup(
                        displayName = displayName,
                        groupAttribute = attribute,
                        columnName = firstOption.columnName,
                        fieldType = firstOption.fieldType,
                        description = getAllActivityTypeFilterDescriptionText(
                            options,
                            defaultDescription
                        ),
                        filterOptions = options
                    )
                } else {
                    // Returning null here removes the group through mapNotNull.
                    null
                }
            }
            ?.sortedWith(
                compareBy<FilterCategoryGroup> {
                    // Known categories come first in a fixed order, and all others share the last
                    // rank and are ordered by display name. For example, groups "status", "zone"
                    // and "relevanceDate" sort as relevanceDate (1), status (4) and zone (5).
                    when (it.groupAttribute) {
                        "relevanceDate" -> 1
                        "template" -> 2
                        "priority" -> 3
                        "status" -> 4
                        else -> 5
                    }
                }.thenBy { it.displayName }
            ) ?: emptyList()
    }

    // Function to apply filters
    val applyFilterEvent: (List<FilterOption>) -> Unit = remember(raiseEvent) {
        {
            // Wraps the chosen options in an apply event and forwards it. Because the lambda is
            // remembered with raiseEvent as its key, a new raiseEvent instance produces a new
            // lambda.
            val applyFilterEvent = ModuleViewEvents.OnAllFiltersApplyClicked(it)
            raiseEvent(applyFilterEvent)
        }
    }

    // The scope and sheet state belong to the secondary sheet, and skipPartiallyExpanded makes
    // that sheet go straight to full expansion.
    val coroutineScope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // Shared by the container, which receives the state object, and the secondary sheet, which
    // reads its value and sets it to false on dismiss.
    val showBottomSheetState = remember { mutableStateOf(false) }
    // Passed to the secondary sheet so it can control an input alert dialog.
    val showInputAlertDialogState = remember { mutableStateOf(false) }

    // Reset observer
    LaunchedEffect(Unit) {
        // Started once with the Unit key and collects for as long as this content stays composed.
        // The lambda uses the default lists and query items captured when the effect started.
        resetFlow.collect {
            editableAllFiltersListState.value = defaultFilterOptionsUiState
            editableSortOptionsListState.value = defaultSortOptionsUiState
            // When queryListItems is empty, the saved query keeps its current value.
            queryListItems.firstOrNull()?.let { savedQueryState.value = it }
            // Clearing the map drops every per-group query selection.
            savedGroupedQueryStates.value = emptyMap()
        }
    }

    // Main content scaffold
    Scaffold { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(fraction = 0.9f)
                .padding(paddingValues),
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(id = SharedRes.dimensions.dp_16)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Close button
                Text(
                    text = text(stringResource = SharedRes.strings.cancel),
                    style = WelvavexConnectFontFamily.CaptionRegular.textStyle(
                        fontSize = TextUnit(
                            value = Dimens.FONT_HEADING_4,
                            type = TextUnitType.Sp
                        ),
                        color = ColorPalette.WelvavexNeutral.Slate.s90
                    ),
                    modifier = Modifier
                        .testTag(LocKeys.SORT_BY_CLOSE_BUTTON)
                        .pressFeedbackClick(
                            feedbackColor = ColorPalette.WelvavexSecondary.s90,
                            onClick = onHideBottomSheet
                        ),
                )
                // Title
                Text(
                    text = text(SharedRes.strings.all_filters).uppercase(),
                    style = WelvavexConnectFontFamily.TitleSmall.textStyle(
                        fontSize = Dimens.FONT_CAPTION,
                        color = ColorPalette.WelvavexNeutral.Slate.s90,
                        letterSpacing = Dimens.SPACING_LETTER_CAPTION
                    ),
                )
                // Reset button
                Text(
                    text = text(stringResource = SharedRes.strings.reset),
                    style = WelvavexConnectFontFamily.CaptionRegular.textStyle(
                        fontSize = TextUnit(
                            value = Dimens.FONT_HEADING_4,
                            type = TextUnitType.Sp
                        ),
                        color = ColorPalette.WelvavexLink.ResetColor,
                    ),
                    modifier = Modifier
                        .padding(
                            start = dimensionResource(id = SharedRes.dimensions.dp_6),
                            top = dimensionResource(id = SharedRes.dimensions.dp_4),
                            bottom = dimensionResource(id = SharedRes.dimensions.dp_6)
                        )
                        .testTag(LocKeys.RESET_BUTTON)
                        .pressFeedbackClick(
                            feedbackColor = ColorPalette.WelvavexSecondary.s90,
                            onClick = {
                                queryListItems.let {
                                    // The reset button runs three steps in order: queries, grouped
                                    // queries, then coded values and sorting. Each step receives
                                    // the state objects it restores and the trigger flows it can
                                    // signal.
                                    handleQueryReset(it, savedQueryState, queriesListResetTrigger)
                                }
                                groupedQueryListItems?.let {
                                    // Runs only when a grouped query map was supplied, which is
                                    // not the case when the caller passes null.
                                    handleGroupedQueryReset(
                                        it,
                                        savedGroupedQueryStates,
                                        groupQueriesListResetTrigger
                                    )
                                }
                                defaultFilterOptionsUiState?.let {
                                    // Runs only when default filter options exist. It receives
                                    // both the filter and sort editable states together with their
                                    // defaults, the classification map and the date and sort-by
                                    // triggers, so a null default filter list also skips the sort
                                    // reset from this button.
                                    handleCodedValueReset(
                                        it,
                                        classificationNameIdMap,
                                        dateFilterResetTrigger,
                                        editableAllFiltersListState,
                                        selectedCategoryGroupState,
                                        sortByFilterResetTrigger,
                                        editableSortOptionsListState,
                                        defaultSortOptionsUiState
                                    )
                                }
                            }
                        ),
                )
            }

            // Separates the header row from the filter list.
            HorizontalDivider()

            // Filter content area
            AllFiltersBottomSheetContentContainer(
                groupedFilters = groupedFilters,
                selectedCategoryGroupState = selectedCategoryGroupState,
                savedQueryState = savedQueryState,
                queryListItems = queryListItems,
                groupedQueryListItems = groupedQueryListItems,
                secondaryBottomSheetContentState = secondaryBottomSheetContentState,
                isQueriesSupported = isQueriesSupported,
                showBottomSheet = showBottomSheetState,
                isUserLocationAvailable = isUserLocationAvailable,
                sortByDistanceUnavailable = sortByDistanceUnavailable,
                showQueryGroupUiState = false,
                setShowQueryGroupUiState = {},
            )

            // With no FilterCategoryGroup selected, the Column returns here and the secondary
            // sheet is not composed at all. Clearing the selection therefore removes the sheet
            // instead of only hiding it.
            val selectedCategoryGroup =
                selectedCategoryGroupState.value as? FilterCategoryGroup
                    ?: return@Column


            // Opens over the selected category, using its attribute, options and field type.
            // Applying its values raises the apply event through applyFilterEvent, and dismissing
            // it only hides the sheet while leaving the selected category in place.
            GroupedFilterCodedValueSecondaryBottomSheet(
                showBottomSheet = showBottomSheetState.value,
                sheetState = sheetState,
                coroutineScope = coroutineScope,
                resetTrigger = groupedCodedValueResetTrigger,
                selectedColumnNameState = selectedFilterOptionColumnNameState,
                groupAttribute = selectedCategoryGroup.groupAttribute,
                groupedFilters = selectedCategoryGroup.filterOptions,
                fieldType = selectedCategoryGroup.fieldType,
                onAlertDialogShowState = showInputAlertDialogState,
                filtersApplyEvent = {
                    applyFilterEvent(it)
                },
                onDismiss = {
                    showBottomSheetState.value = false
                },
            )
        }
    }
}
