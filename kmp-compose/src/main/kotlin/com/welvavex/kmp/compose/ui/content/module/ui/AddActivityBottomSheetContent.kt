/*
 * Builds the content of a bottom sheet for adding an activity: a fixed-height header with a title
 * and close action, a search field, and a scrolling list of activity types narrowed by the typed
 * query. The public entry point forwards its arguments unchanged to a private composable that
 * holds the search text as local state. Each keystroke recomposes the list, which filters the full
 * activityTypes input again. Row actions are passed straight through to each ActivityTypeItem.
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
 * Holds no state of its own. Callers supply the items and the four callbacks.
 */
@Composable
fun AddActivityBottomSheetContent(
    activityTypes: List<ActivityTypeDisplayItem>,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit
) {
    AddActivityBottomSheetContentUI(
        activityTypes = activityTypes,
        onOptionMenuCloseClick = onOptionMenuCloseClick,
        onActivityTypeSelected = onActivityTypeSelected,
        onDownloadForOfflineClick = onDownloadForOfflineClick,
        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick
    )
}

@Composable
private fun AddActivityBottomSheetContentUI(
    activityTypes: List<ActivityTypeDisplayItem>,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit
) {
    // Because this uses remember, the query starts empty each time the content enters composition.
    // It is kept across recompositions only while the content stays in composition.
    var searchText by remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("AddActivityBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is fixed at 60 dp tall and centres its content both vertically and
        // horizontally.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .kmpTestTag("AddActivityBottomSheetTitleContainer"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Close calls the caller's onOptionMenuCloseClick directly, and no open or closed
            // state is kept here.
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.add),
                showClose = true,
                onClose = onOptionMenuCloseClick,
            )
        }
        // widthIn comes before padding, so the 16 dp padding falls inside the width cap. The
        // column is at most 665 dp wide, leaving children at most 665 − 32 = 633 dp, and they are
        // spaced 8 dp apart.
        Column(
            modifier = Modifier
                .kmpTestTag("AddActivityContentContainer")
                .widthIn(min = 0.dp, max = 665.dp)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            SearchField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .kmpTestTag("AddActivitySearchField"),
                searchText = searchText,
                onSearchTextChange = {
                    searchText = it
                }
            )

            // The filtered list is rebuilt from the full activityTypes each time this block runs.
            // The result therefore depends only on the current query, never on an earlier narrowed
            // list.
            LazyColumn {
                // Only show activity types matching the current search text
                val filteredItems = activityTypes.filter { it.doesMatchSearchQuery(searchText) }
                // Every row receives null for activityTypeSelected. No key is given to items, so
                // rows are identified by their position in the filtered list.
                items(filteredItems) { activityType ->
                    ActivityTypeItem(
                        activityTypeDisplayItem = activityType,
                        activityTypeSelected = null,
                        onActivityTypeSelected = onActivityTypeSelected,
                        onDownloadForOfflineClick = onDownloadForOfflineClick,
                        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick,
                    )
                }
            }
        }
    }
}
