/*
 * Shows queries grouped by classification in a sheet, lets the user pick one query per
 * classification, and returns those picks. The picks live in a remembered map keyed by
 * classification id. That map is seeded from each group's flagged or first query, re-synced
 * whenever the grouped input changes, and reset to each group's first query whenever resetFlow
 * emits. Each group header collapses or expands its rows through a remembered set of expanded ids.
 * Done sends the map to onSelectGroupedQueryEvent and then calls onHideBottomSheet, while Manage
 * opens a second sheet that renders GroupedQueriesList with the same data.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Keys in groupedQueryListItems are classification ids, and classificationNameIdMap turns those
 * ids into display names. The order of the rendered groups follows the order in which the map
 * iterates.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupedQueriesListBottomSheetContent(
    classificationNameIdMap: Map<String, String>,
    groupedQueryListItems: Map<String, List<QueryState>>,
    resetFlow: SharedFlow<Unit>,
    raiseEvent: (event: ModuleViewEvents) -> Unit,
    onSelectGroupedQueryEvent: (queries: Map<String, QueryState>) -> Unit,
    onHideBottomSheet: () -> Unit,
) {

    // Every group starts expanded. The remember has no key, so a classification id that appears in
    // a later groupedQueryListItems is not in the set and renders collapsed.
    val expandedClassifications = remember { mutableStateOf(groupedQueryListItems.keys.toSet()) }

    // Holds one selected query per classification; updated independently per classification
    val selectedQueryPerClassification = remember {
        // The flagged query wins, then the first query. An empty list still gets a default
        // QueryState(), so every classification key always has an entry. For example, [A,
        // B(selected)] seeds B, and [A, B] seeds A.
        mutableStateOf(groupedQueryListItems.mapValues { (_, queries) ->
            queries.firstOrNull { it.isSelected } ?: queries.firstOrNull() ?: QueryState()
        })
    }
    // The effect restarts when groupedQueryListItems changes by equality. It maps every
    // classification again, so classifications that were removed drop out of the selection and new
    // ones gain an entry.
    LaunchedEffect(groupedQueryListItems) {
        selectedQueryPerClassification.value = groupedQueryListItems.mapValues { (classId, queries) ->
            val currentSelection = selectedQueryPerClassification.value[classId]

            // Check if current selected query still exists and update to latest data
            val currentInNewData = queries.firstOrNull {
                // A missing selection, or one whose queryId is null, matches nothing here, so that
                // classification goes to the fallback branch.
                currentSelection?.queryId != null && it.queryId == currentSelection.queryId
            }

            // If selected query is null OR not downloaded anymore, fall back to the flagged or first query of the same classification
            if (currentInNewData?.downloadStatus != DownloadStatus.DOWNLOADED) {
                // The fallback does not check the download status, so it can pick a query that is
                // not downloaded. The filter below still shows that query because it is the
                // selection.
                queries.firstOrNull { it.isSelected } ?: queries.firstOrNull() ?: QueryState()
            } else {
                // This keeps the pick but swaps in the fresh object from the new data, so changed
                // fields such as the download status show up.
                currentInNewData
            }
        }
    }

    // Reset the selection to the first query of each classification
    val onReset: () -> Unit = {
        selectedQueryPerClassification.value = groupedQueryListItems.mapValues { (_, queries) ->
            queries.firstOrNull() ?: QueryState()
        }
    }

    // Download requests from a row are not handled here. They go upward as a DownloadQuerySelected
    // event.
    val downloadQueryEvent: (QueryState) -> Unit = { queryState ->
        raiseEvent(ModuleViewEvents.DownloadQuerySelected(queryState))
    }

    // Passing true skips the partially expanded state, so the Manage sheet opens either fully or
    // not at all.
    val sheetState = rememberModalBottomSheetState(true)
    // This flag alone decides whether the Manage sheet is shown. It is saveable, so an open sheet
    // stays open after the state is restored.
    val isSheetExpanded = rememberSaveable { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // Collect reset events and call onReset
    val currentOnReset = rememberUpdatedState(onReset)
    // The collector starts once because the key is Unit. Reading onReset through
    // rememberUpdatedState makes each emission run the newest lambda, which sees the current
    // groupedQueryListItems rather than the ones from the first composition.
    LaunchedEffect(Unit) {
        resetFlow.collect { currentOnReset.value() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surface_0d7)
            .kmpTestTag("GroupedQueriesListBottomSheet"),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .kmpTestTag(testTag = "GroupedQueriesListContentContainer"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
            ) {
                LazyListScrollable(
                    state = rememberLazyListState(),
                    modifier = Modifier
                        .weight(1f),
                    contentPadding = PaddingValues(bottom = 56.dp)
                ) {
                    // The "_overview" id is labelled "Dashboard". An id missing from
                    // classificationNameIdMap is shown as the raw id.
                    groupedQueryListItems.forEach { (classificationId, queryList) ->
                        val classificationName = if (classificationId == "_overview") {
                            "Dashboard"
                        } else {classificationNameIdMap.get(classificationId)
                                ?: classificationId
                        }
                        val isClassificationExpanded = classificationId in expandedClassifications.value
                        // Filter to only downloaded queries, but ensure the selected one is always visible
                        val selectedQuery = selectedQueryPerClassification.value[classificationId]
                        // For example, with A downloaded, B not downloaded and B selected, both
                        // rows show. If A is selected instead, only A shows. A group where nothing
                        // is downloaded and nothing matches the selection is skipped entirely.
                        val filteredQueryList = queryList.filter {
                            it.downloadStatus == DownloadStatus.DOWNLOADED || it.queryId == selectedQuery?.queryId
                        }

                        // Only render the group if it contains at least one visible query
                        if (filteredQueryList.isNotEmpty()) {
                            // Groups list for each classification
                            item {
                                // onToggle uses isClassificationExpanded as it was captured during
                                // this composition. Tapping adds the id to the set or removes it,
                                // which recomposes the group.
                                ClassificationGroupRow(
                                    classificationName = classificationName,
                                    isExpanded = isClassificationExpanded,
                                    onToggle = {
                                        expandedClassifications.value = if (isClassificationExpanded) {
                                            expandedClassifications.value - classificationId
                                        } else {
                                            expandedClassifications.value + classificationId
                                        }
                                    }
                                )
                            }
                            if (isClassificationExpanded) {
                                // LazyList keys must be unique across the whole list, not only
                                // within one group, so the key holds the classification and the
                                // row's index beside the queryId, which may repeat (-1).
                                itemsIndexed(filteredQueryList, key = { index, query -> "${classificationId}_${query.queryId}_$index" }) { _, query ->
                                    HorizontalDivider(color = ModusTheme.colors.border_0d1, thickness = 0.7.dp)
                                    // Selection is compared by queryId, so two rows that share an
                                    // id both look selected. A click replaces only this
                                    // classification's entry and leaves the other groups' picks
                                    // unchanged.
                                    GroupedQueryItemCard(
                                        queryItem = query,
                                        isSelected = selectedQueryPerClassification.value[classificationId]?.queryId == query.queryId,
                                        onClicked = {
                                            selectedQueryPerClassification.value = selectedQueryPerClassification.value + (classificationId to query)
                                        },
                                        onDownloadEvent = downloadQueryEvent
                                    )
                                }
                            }
                        }
                    }
                }
            }
            Divider()
            Column {
                // The map passed on also holds the default QueryState entries for empty groups.
                // The sheet is hidden only after the callback returns.
                ModusButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                        .kmpTestTag(testTag = "GroupedQueriesDoneButtonTag"),
                    text = text(SharedRes.strings.done),
                    style = ButtonStyle.SECONDARY,
                    onButtonClicked = {
                        onSelectGroupedQueryEvent(selectedQueryPerClassification.value)
                        onHideBottomSheet()
                    }
                )
                // Manage only sets the flag. The ResponsiveBottomSheetDialog below reads it to
                // open.
                ModusButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                        .kmpTestTag(testTag = "GroupedQueriesManageButtonTag"),
                    text = text(SharedRes.strings.manage),
                    style = ButtonStyle.OUTLINE_PRIMARY,
                    onButtonClicked = {
                        isSheetExpanded.value = true
                    })
            }
        }
    }

    // launch does not wait for the hide animation, so the flag is cleared at once, even while the
    // sheet is still animating away.
    val onDismiss = {
        coroutineScope.launch { sheetState.hide() }
        isSheetExpanded.value = false
    }
    // The back button and the dialog's own dismissal share onDismiss, so both close the sheet in
    // the same way.
    ResponsiveBottomSheetDialog(
        isExpanded = isSheetExpanded.value,
        sheetState = sheetState,
        headerTitle = text(SharedRes.strings.manage_queries),
        headerContainerTestTag = "GroupedManageQueriesHeaderContainer",
        headerButtonConfig = DragHandleButtonConfig(
            buttonTestTag = "GroupedManageQueries_Back_Button",
            buttonIcon = SharedRes.images.arrow_back,
            buttonContentDescription = "Back",
            onButtonClicked = onDismiss
        ),
        onDismiss = onDismiss,
    ) {
        // isExpand takes the value that the dialog passes into its content lambda. Download events
        // from the Manage list use the same raiseEvent as the rows above.
        GroupedQueriesList(
            classificationNameIdMap = classificationNameIdMap,
            groupedQueryListItems = groupedQueryListItems,
            raiseEvent = raiseEvent,
            isExpand = it
        )
    }
}
