/*
 * Shows a summary screen after a sync finishes. The screen reads its state from the view model's
 * `uiState` flow and recomposes whenever a new value arrives. A fixed header shows the total
 * number of new work orders. A lazy list below it shows one row per summary item, and each row
 * reports its own count and, when present, its priority count. Tapping a row passes the view model
 * and that item to `syncSummaryItemClick`.
 */
package com.welvavex.kmp.compose.ui.content.syncsummary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
public fun SyncSummaryView(
    viewModel: SyncSummaryUIState = SyncSummaryUIState(),
    onBack: () -> Unit = {},
) {
    // `collectAsState` subscribes to the flow while this composable is in the composition, and
    // each emission triggers recomposition with the new `uiState`.
    val uiState by viewModel.uiState.collectAsState()

    BoxWithConstraints {
        Column(
            modifier =
                Modifier
                    .background(ModusTheme.colors.surface)
                    .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header block has 16dp padding, and its two texts are spaced 10dp apart.
            Column(
                modifier =
                    Modifier
                        .background(ModusTheme.colors.surface)
                        .fillMaxWidth()
                        .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text = "Sync Successful",
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body1,
                )
                // For example, a `newDomainItemsTotalCount` of 3 renders "3 New Work Orders".
                Text(
                    text = "${uiState.newDomainItemsTotalCount} New Work Orders",
                    color = ModusTheme.colors.primary,
                    style = ModusTheme.typography.subHeader,
                )
            }

            Divider()

            // Rows are composed lazily, only as they scroll into view, so long item lists stay
            // cheap.
            LazyColumn(
                modifier = Modifier
                    .background(ModusTheme.colors.surface)
                    .fillMaxWidth()
                    .padding(16.dp),
            ) {
                // No key is given, so rows are identified by their position in
                // `syncSummaryDataItems`.
                items(
                    items = uiState.syncSummaryDataItems,
                ) { aListItem ->
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .clickable { syncSummaryItemClick(viewModel, aListItem) },
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        // A `domainItemCount` of 4 with the title "Inspection" renders "4 X
                        // Inspection".
                        Text(
                            text = "${aListItem.domainItemCount} X ${aListItem.domainItemTitle}",
                            color = ModusTheme.colors.primary,
                            style = ModusTheme.typography.body1,
                        )
                        // The priority line appears only for a positive `priorityCount`; a count
                        // of zero or less leaves the row with just its count line.
                        if (aListItem.priorityCount > 0) {
                            Text(
                                text =
                                    buildAnnotatedString {
                                        append("(includes ${aListItem.priorityCount} ")
                                        // Only the priority text gets the white, semibold,
                                        // red-background span. With `priorityCount` 2 and
                                        // `priority` "High", the line reads "(includes 2  High )",
                                        // and " High " forms the red badge.
                                        withStyle(
                                            style =
                                                SpanStyle(
                                                    color = Color.White,
                                                    fontWeight = FontWeight.SemiBold,
                                                    background = Color.Red,
                                                ),
                                        ) {
                                            // The spaces around the priority value sit inside the
                                            // styled span, so they pad the red badge on both
                                            // sides.
                                            append(" ${aListItem.priority} ")
                                        }
                                        append(")")
                                    },
                                color = ModusTheme.colors.primary,
                                style = ModusTheme.typography.body1,
                            )
                        }
                    }
                    // The divider sits inside the item lambda, so each row, including the last, is
                    // followed by one with 16dp vertical padding.
                    Divider(modifier = Modifier.padding(vertical = 16.dp))
                }
            }
        }
    }
}
