/*
 * Builds the bottom-sheet body for choosing an activity type to add: a titled header with a close
 * action, a search field, and a lazily built list of the activity types that match the typed
 * query. The public composable only forwards its arguments to a private one, which owns the search
 * text as remembered state. Each keystroke updates that state, which triggers recomposition; the
 * list is then filtered again and redrawn. Selection, download and cancel actions are not handled
 * here but passed up through callbacks for each item.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Entry point for callers; it holds no state of its own, and here showCountBadge defaults to
 * false.
 */
@Composable
fun AddActivityBottomSheetContent(
    activityTypes: List<ActivityTypeDisplayItem>,
    showCountBadge: Boolean = false,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
) {
    AddActivityBottomSheetContentUI(
        activityTypes = activityTypes,
        showCountBadge = showCountBadge,
        onOptionMenuCloseClick = onOptionMenuCloseClick,
        onActivityTypeSelected = onActivityTypeSelected,
        onDownloadForOfflineClick = onDownloadForOfflineClick,
        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick
    )
}

/**
 * The default of true for showCountBadge does not apply from this file, because the only call
 * shown passes the value explicitly.
 */
@Composable
private fun AddActivityBottomSheetContentUI(
    activityTypes: List<ActivityTypeDisplayItem>,
    showCountBadge: Boolean = true,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit
) {

    // Kept with remember, so the query survives recomposition but is lost when this content leaves
    // the composition.
    var searchText by remember { mutableStateOf("") }

    Column(modifier = Modifier
        .fillMaxSize()
        .kmpTestTag("AddActivityBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        // Fixed 60dp header height, so the header keeps the same size whatever the list below
        // holds.
        Row(modifier = Modifier.fillMaxWidth().height(60.dp).kmpTestTag("AddActivityBottomSheetTitleContainer"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            DragHandleWithTitleAndClose(
                title = SharedRes.strings.add.text,
                hasClose = true,
                onCloseClick = onOptionMenuCloseClick
            )
        }
        // The width cap comes before the padding, so the padding falls inside it: at most 665dp
        // overall leaves 665 - 2×16 = 633dp for the search field and list.
        Column(
            modifier = Modifier
                .kmpTestTag("AddActivityContentContainer")
                .widthIn(min = 0.dp, max = 665.dp)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Search bar at the top
            SearchField(
                useStandardHeight = true,
                onSearchChanged = { newText ->
                    searchText = newText
                },
                searchText = searchText,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp).kmpTestTag("AddActivitySearchField"),
                colorSearchField = ModusTheme.colors.onTertiary,
                textColor = ModusTheme.colors.onTertiary,
            )

            // With no weight or height given, the list takes the remaining space its parent allows
            // and scrolls within it.
            LazyColumn() {
                // Computed inside the list's content block, so the filter runs again whenever that
                // block reruns after searchText or activityTypes changes. Which items match,
                // including for an empty query, depends entirely on doesMatchSearchQuery.
                val filteredItems = activityTypes.filter { activityType ->
                    activityType.doesMatchSearchQuery(searchText)
                }

                // No key is supplied, so rows are identified by position and a change to the
                // filter can shift which item a row's state belongs to.
                items(filteredItems) { activityType ->
                    ActivityTypeItem(
                        activityType = activityType,
                        showCountBadge = showCountBadge,
                        onActivityTypeSelected = onActivityTypeSelected,
                        onDownloadForOfflineClick = onDownloadForOfflineClick,
                        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick
                    )
                }
            }
        }
    }
}
