/*
 * Shows saved queries in a bottom sheet and lets the user pick which ones should have their work
 * activities cleared. The outer composable keeps one selection list of query ids and passes it to
 * every ManageQueryRow. Each row adds or removes its own id when its checkbox changes. The clear
 * button reads that list only when clicked, drops ids no longer present in the current items, and
 * raises a dialog event with a copy of what remains.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Clicking the button raises an event and never clears anything directly. The caller supplies the
 * items and the event sink.
 */
@Composable
fun ManageQueriesBottomSheetContent(
    queriesListItems: List<QueryState>,
    raiseEvent: (ModuleViewEvents) -> Unit
)
{
    // Wraps the id list in the dialog event, so the click handler only has to decide whether to
    // fire.
    val clearWorkActivitiesEvent = { workActivityIds: List<Long> ->
        raiseEvent(ModuleViewEvents.showClearActivitiesDialog(workActivityIds))
    }
    // Rows change the list in place, so the state holder keeps the same object through
    // recompositions. The button reads the list's current contents at click time rather than
    // waiting for recomposition.
    var queriesToBeCleared = remember { mutableStateOf(mutableListOf<Long>()) }
    Column(
        modifier = Modifier.fillMaxSize().kmpTestTag("ManageQueriesListBottomSheet")
    ) {
        Column(
            modifier =
                Modifier.fillMaxSize()
                    .kmpTestTag("ManageQueriesListContentContainer"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weight of 1 gives the list all height left over after the divider and button are
            // measured, so the button stays at the bottom and the list scrolls above it.
            Column(modifier = Modifier.fillMaxSize().weight(1f)) {
                // The 25dp bottom padding leaves space under the last row, and the rows are placed
                // 2dp apart.
                LazyListScrollable(
                    Modifier.fillMaxSize(),
                    rememberLazyListState(),
                    PaddingValues(bottom = 25.dp),
                    Arrangement.spacedBy(2.dp),
                ) {
                    // Every row gets the same list object, so a check in any row lands in the one
                    // selection the button reads.
                    items(queriesListItems) { item ->
                        ManageQueryRow(item, queriesToBeCleared.value)
                    }
                }
            }
            Divider()
            Column {
                // Ids of queries no longer listed are dropped first. A click with nothing selected
                // raises no event. Otherwise the dialog gets a snapshot of the selected ids.
                ModusButton(
                    SharedRes.strings.clear_work_activities.text(),
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                        .kmpTestTag("QueriesClearWorkActivitiesTag"),
                    null,
                    null,
                    buttonStyle = ButtonStyle.PRIMARY,
                    onClick = {
                        queriesToBeCleared.value.retainAll { id -> queriesListItems.any { it.queryId == id } }
                        if (queriesToBeCleared.value.isNotEmpty()) {
                            // Hand over a copy so later selection changes don't affect the event
                            val copyQueryList = mutableListOf<Long>()
                            // Example: if ids 3 and 7 are selected but only queries 3 and 5 are
                            // listed, the pruning leaves 3, and the event carries a new list
                            // holding just 3.
                            copyQueryList.addAll(queriesToBeCleared.value)
                            clearWorkActivitiesEvent.invoke(copyQueryList)
                        }
                    },
                )
            }
        }
    }
}

/**
 * One row per query: a checkbox labelled with the title, plus a spinner while that query's
 * clearing is running. It writes selections into the list owned by the caller.
 */
@Composable
internal fun ManageQueryRow(
    savedQuery: QueryState,
    queriesTobeCleared: MutableList<Long>
) {

    // This one flag controls the row's clickability, whether the checkbox is enabled, and whether
    // it shows as checked.
    val downloaded = savedQuery.downloadStatus == DownloadStatus.DOWNLOADED
    // The checked flag starts from the shared list, so a row composed again keeps its check. The
    // box shows checked only while the query is also downloaded.
    var checked by remember(savedQuery.queryId) { mutableStateOf(savedQuery.queryId in queriesTobeCleared) }
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clickable only for downloaded queries; the empty handler adds no behaviour.
        Row(
            modifier =
                Modifier.fillMaxSize()
                    .align(Alignment.CenterVertically)
                    .weight(1f)
                    .clickable(downloaded, onClick = {
                        // Row click has no action
                    })
                    .kmpTestTag("SavedQueryRow_${savedQuery.title}"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier =
                    Modifier.fillMaxSize().align(Alignment.CenterVertically).weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Example: a downloaded query with id -1 shows a disabled checkbox, and a query
                // that is not downloaded shows a disabled, unchecked box whatever the local flag
                // holds.
                ModusCheckbox(
                    modifier =
                        Modifier
                            .kmpTestTag("ManageQueryCheckBox_${savedQuery.title}")
                            .weight(1f),
                    text = savedQuery.title,
                    enabled = downloaded && savedQuery.queryId != -1L,
                    checked = downloaded && checked,
                    onCheckedChange = { bool ->
                        checked = bool
                        if(checked){
                            // Each check adds this row's id unless the list already holds it.
                            if (savedQuery.queryId !in queriesTobeCleared) queriesTobeCleared.add(savedQuery.queryId)
                        }else{
                            // The id is never stored twice, so removing it leaves none behind.
                            queriesTobeCleared.remove(savedQuery.queryId)
                        }
                    },
                    contentDescription = "ManageQueryCheckBox_${savedQuery.title}_checkbox",
                )

                // The 56dp box keeps the 16dp spinner centred in a square as tall as the row's
                // minimum height.
                if (savedQuery.clearActivityInProgress)
                    Box(
                        modifier = Modifier.size(56.dp),
                    ) {
                        // The content description lets accessibility services and tests find the
                        // spinner.
                        CircularProgressIndicator(modifier = Modifier.size(16.dp).align(Alignment.Center).semantics { contentDescription = "Clearing work activities" }, color = ModusTheme.colors.primary)

                    }
            }
        }
    }

}

/**
 * Draws a full-width 1dp line in the theme's outline variant colour to separate the list from the
 * button.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}
