/*
 * Renders the project chooser's list in two private composables: a sheet variant that forwards
 * everything to projectListSheetContentRenderer, and a content variant that shows either a
 * progress bar or the app grid. The content variant reads AppChooserUIState to choose between
 * loading and list, and takes its grid rows from FilterSortUIState.appListDisplayItems. Filter
 * toggles leave as FilterSortEvent and project picks leave as AppChooserEvent, so the caller owns
 * all state changes.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState

/**
 * Wraps the sheet renderer in a top-start column and passes all state and callbacks through
 * unchanged.
 */
@Composable
private fun ProjectListSheetContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    onSortEvent: (FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        projectListSheetContentRenderer(
            uiFilterSortState = uiFilterSortState,
            scrollState = scrollState,
            onSortEvent = onSortEvent,
            uiState = uiState,
            onProjectSelectedEvent = onProjectSelectedEvent
        )
    }
}

/**
 * The caller's modifier reaches only the grid column; the progress branch always uses its own
 * full-size, padded box.
 */
@Composable
private fun ProjectListProjectContent(
    uiFilterSortState: FilterSortUIState,
    scrollState: LazyGridState,
    modifier: Modifier = Modifier,
    onSortEvent: (FilterSortEvent) -> Unit,
    uiState: AppChooserUIState,
    onProjectSelectedEvent: (AppChooserEvent) -> Unit,
    ) {
    var progress: Float? = null
    // Only a non-null, non-empty progressMessage shows the progress bar; null or "" falls through
    // to the grid.
    if(uiState.progressMessage?.isNotEmpty() == true) {
        Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            CustomLinearProgressBar(uiState.progressMessage, "", progress, false)
        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppListGrid(
                modifier = Modifier.fillMaxSize()
                    .semantics {
                        // Screen readers hear the current search value, e.g. searchValue "abc"
                        // gives "Search field with value abc".
                        contentDescription = "Search field with value ${uiState.searchValue}"
                    },
                scrollState = scrollState,
                apppListDisplayItems = uiFilterSortState.appListDisplayItems,
                uiFilterSortState = uiFilterSortState,
                onInCourtFilterToggled = { onSortEvent(FilterSortEvent.ToggleInCourtFilter(it)) },
                renderItem = { item ->
                    if (item.appId == "ALL_ACTIVITY_TYPES") {
                        // The sentinel appId "ALL_ACTIVITY_TYPES" becomes an aggregate row showing
                        // totalDomainItemCount instead of a normal project row.
                        AllProjectsItem(uiState.totalDomainItemCount, onProjectSelectedEvent)
                    } else {
                        // Hoist event handler to avoid recreation on every render
                        val onSelect = remember(onProjectSelectedEvent) {
                            { event: AppChooserEvent -> onProjectSelectedEvent(event) }
                        }

                        // Every regular row gets the same in-court limit from uiState, so changing
                        // it re-renders all rows.
                        ProjectListItem(
                            appListDisplayItem = item,
                            modifier = Modifier,
                            workflowsInCourtLimitToDisableSync = uiState.workflowsInCourtLimitToDisableSync,
                            onProjectSelectedEvent = onSelect
                        )
                    }
                }
            )
        }
    }
}
