/*
 * Renders the add-activity bottom sheet: a search field above a lazy list of activity-type
 * capsules, filtered by the typed text. The public composable hands the list and per-item
 * callbacks to a private layout, which owns the search text as local state. Each keystroke updates
 * that state, recomposition re-filters the list, and a tap on a capsule reports its item back
 * through the matching callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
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

@Composable
fun AddActivityBottomSheetContent(
    activityTypes: List<ActivityTypeDisplayItem>,
    onOptionMenuCloseClick: () -> Unit,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
) {
    // Forwards the item list and the three per-item callbacks to the private layout.
    AddActivityBottomSheetContentUI(
        activityTypes = activityTypes,
        onActivityTypeSelected = onActivityTypeSelected,
        onDownloadForOfflineClick = onDownloadForOfflineClick,
        onCancelDownloadInstancesClick = onCancelDownloadInstancesClick,
    )
}

@Composable
private fun AddActivityBottomSheetContentUI(
    activityTypes: List<ActivityTypeDisplayItem>,
    onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit,
    onDownloadForOfflineClick: (ActivityTypeDisplayItem) -> Unit,
    onCancelDownloadInstancesClick: (ActivityTypeDisplayItem) -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the query survives recompositions but
    // resets when the sheet leaves composition.
    var searchText by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().kmpTestTag("AddActivityBottomSheet"),
    ) {
        // Caps the content width at 665.dp with 16.dp side padding; the search field and list are
        // centered and spaced 8.dp apart.
        Column(
            modifier =
                Modifier
                    .kmpTestTag("AddActivityContentContainer")
                    .widthIn(min = 0.dp, max = 665.dp)
                    .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each edit is written straight into searchText, which drives the filtering below.
            SearchField(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .kmpTestTag("AddActivitySearchField"),
                true,
                value = searchText,
                focusColor = ModusTheme.colors.onTertiary,
                pressedColor = ModusTheme.colors.onTertiary,
                onValueChange = { searchText = it },
            )

            LazyColumn(
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // Recomputed whenever this lambda recomposes; matches keep their original order,
                // and no matches yields an empty list.
                val filtered = activityTypes.filter { it.doesMatchSearchQuery(searchText) }
                // Items are keyed by position, and each capsule's lambdas capture its own item so
                // the parent callbacks learn which type was tapped.
                items(filtered) { activityType ->
                    ActivityTypePickerCapsule(
                        activityType = activityType,
                        onSelect = { onActivityTypeSelected(activityType) },
                        onDownloadForOfflineSelect = { onDownloadForOfflineClick(activityType) },
                        onCancelDownloadInstancesClick = { onCancelDownloadInstancesClick(activityType) },
                    )
                }
            }
        }
    }
}
