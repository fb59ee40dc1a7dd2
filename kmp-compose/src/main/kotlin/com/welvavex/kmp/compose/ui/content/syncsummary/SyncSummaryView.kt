/*
 * Shows a sync result screen: a fixed header reporting success and the total of new items, then a
 * scrolling list with one row per summary item. Data flows in from the view model's uiState, so
 * each new state value redraws the screen. Clicks flow back out as an event emitted on the view
 * model's uiEventFlow, carrying the clicked row's title.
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Both parameters have defaults, so the view can be called with no arguments and still get a view
 * model of its own.
 */
@Composable
fun SyncSummaryView(
    viewModel: SyncSummaryUIState = SyncSummaryUIState(),
    onBack: () -> Unit = {}
) {
    // Reading the collected state's value here makes this composable recompose whenever uiState
    // produces a new value, so the header and list always reflect the latest state.
    val uiState = viewModel.uiState.collectAsState().value
    BoxWithConstraints {
        Column(
            modifier =
                Modifier
                    .background(ModusTheme.colors.surface)
                    .fillMaxWidth(),
        ) {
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
                // The count is shown as given, with no singular form, so a total of 1 reads "1 New
                // Work Orders".
                Text(
                    text =
                        "${uiState.newDomainItemsTotalCount} New Work Orders",
                    color = ModusTheme.colors.primary,
                    style = ModusTheme.typography.subHeader,
                )
            }
            // Separates the fixed header from the list so the header stays on top while the list
            // scrolls.
            HorizontalDivider()
            LazyColumn(
                modifier =
                    Modifier
                        .background(ModusTheme.colors.surface)
                        .fillMaxWidth()
                        .padding(16.dp),
            ) {
                // One row per item, in list order; an empty list leaves only the header and the
                // top divider.
                items(uiState.syncSummaryDataItems) { item: SyncSummaryDataItem ->
                    Column(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The click callback is not a suspend function, so the
                                    // suspending emit in syncItem needs a coroutine, started here
                                    // on the Default dispatcher.
                                    CoroutineScope(Dispatchers.Default).launch {
                                        syncItem(viewModel, item)
                                    }
                                },
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        // For example, a count of 3 and a title of Pumps render as "3 X Pumps".
                        Text(
                            text = "${item.domainItemCount} X ${item.domainItemTitle}",
                            color = ModusTheme.colors.primary,
                            style = ModusTheme.typography.body1,
                        )
                        // The priority line appears only for a positive count; zero or a negative
                        // count hides it.
                        if (item.priorityCount > 0) {
                            Text(
                                text =
                                    buildAnnotatedString {
                                        append("(includes ${item.priorityCount} ")
                                        // Only the priority name is drawn bold white on red, so it
                                        // reads as a badge inside the plain text.
                                        withStyle(
                                            style =
                                                SpanStyle(
                                                    color = Color.White,
                                                    fontWeight = FontWeight.SemiBold,
                                                    background = Color.Red,
                                                ),
                                        ) {
                                            // The padding spaces widen the red badge; with a count
                                            // of 2 and a priority of High the whole line reads
                                            // "(includes 2  High )".
                                            append(" ${item.priority} ")
                                        }
                                        append(")")
                                    },
                                color =
                                    ModusTheme.colors.primary,
                                style = ModusTheme.typography.body1,
                            )
                        }
                    }
                    // Drawn after every item, the last one included, with 16 dp of space above and
                    // below.
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 16.dp),
                    )
                }
            }
        }
    }
}

// Tells the screen which summary item was clicked; the item is named by its title.
private suspend fun syncItem(viewModel: SyncSummaryUIState, item: SyncSummaryDataItem) {
    // Because emit suspends, the click coroutine can wait here until the event is accepted.
    viewModel.uiEventFlow.emit(SyncSummaryEvents.SummaryItemClickEvent(item.domainItemTitle))
}
