/*
 * Renders a bottom sheet for choosing saved queries whose work activities should be cleared: a
 * title bar with a close button, a scrolling list of checkbox rows, and a button that raises a
 * dialog event with the chosen ids. One MutableList<Long>, remembered in the sheet, is handed to
 * every row. Each row adds or removes its own query id in that list in place when its checkbox
 * changes, and the button reads the same list only when pressed. Closing the sheet is left to the
 * onHideBottomSheet callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.material.CircularProgressIndicator

import com.welvavex.data.repository.domainitem.DEFAULT_QUERY_ID
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

@Composable
public fun ManageQueriesBottomSheetContent(
    queriesListItems: List<QueryState>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    // The clear button reaches raiseEvent only through this lambda, which wraps the ids in the
    // event built by ModuleViewEvents.showClearActivitiesDialog.
    val clearWorkActivitiesEvent = { queryIds: List<Long> ->
        raiseEvent(ModuleViewEvents.showClearActivitiesDialog(queryIds))
    }
    // Ids of the queries whose work activities are selected for clearing
    val queriesToBeCleared = remember { mutableStateOf<MutableList<Long>>(mutableListOf<Long>()) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .kmpTestTag("ManageQueriesListBottomSheet"),
    ) {
        // The Box stacks the title and the close button in one 60dp strip. The title is aligned to
        // the centre and the button to the start, so the button does not push the title off
        // centre.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((60).dp)
                .kmpTestTag("ManageQueriesListBottomSheetTitleContainer"),
            contentAlignment = Alignment.TopStart,
        ) {
            ModusText(
                text = stringResource(SharedRes.strings.manage_queries),
                style = ModusTheme.typography.h5,
                modifier =
                    Modifier.align(
                        Alignment.Center,
                    ),
                color = ModusTheme.colors.onSurface,
            )

            // Pressing close only calls onHideBottomSheet. Nothing here empties
            // queriesToBeCleared.
            IconButton(
                onClick = onHideBottomSheet,
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .kmpTestTag("ManageQueriesListCloseButton"),
            ) {
                Icon(
                    painter =
                        painterResource(
                            SharedRes.images.close,
                        ),
                    contentDescription = null,
                )
            }
        }
        Divider()
        // The lower column holds the list, a divider, the clear button and a bottom spacer.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .kmpTestTag("ManageQueriesListContentContainer"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives the list whatever height is left after the divider, button and
            // spacer are measured, so those stay pinned at the bottom while the list scrolls.
            Column(modifier = Modifier.fillMaxSize().weight(1f)) {
                LazyListScrollable(
                    modifier = Modifier.fillMaxSize(),
                    state = rememberLazyListState(),
                    contentPadding = PaddingValues(bottom = 25.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Every row gets the same list instance, not a copy, so a tick in any row is
                    // visible to the button's onClick.
                    items(queriesListItems) { savedQuery ->
                        ManageQueryRow(savedQuery, queriesToBeCleared.value)
                    }
                }
            }
            Divider()
            Column {
                // Ids of queries no longer listed are dropped first. Pressing the button with
                // nothing selected raises no event.
                ModusButton(
                    text = text(SharedRes.strings.clear_work_activities),
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp).kmpTestTag("QueriesClearWorkActivitiesTag"),
                    style = ButtonStyle.PRIMARY,
                    onClick = {
                        queriesToBeCleared.value.retainAll { id -> queriesListItems.any { it.queryId == id } }
                        if (queriesToBeCleared.value.isNotEmpty()) {
                            // The event gets a separate copy, so later checkbox changes that
                            // mutate queriesToBeCleared do not alter the ids already sent.
                            val copyQueryList = mutableListOf<Long>()
                            copyQueryList.addAll(queriesToBeCleared.value)
                            clearWorkActivitiesEvent(copyQueryList)
                        }
                    },
                )
            }

            // The spacer's height is the top safe-content inset plus 5dp. For example, a 24dp
            // inset gives 29dp.
            Spacer(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(
                            height = WindowInsets.safeContent
                                .asPaddingValues()
                                .calculateTopPadding() + 5.dp,
                        ),
            )
        }
    }
}

/**
 * Draws one query as a checkbox labelled with its title, plus a small spinner while clearing is
 * running. Tick changes are written both to local state and to the shared queriesTobeCleared list.
 */
@Composable
@Suppress("FunctionNaming")
internal fun ManageQueryRow(
    savedQuery: QueryState,
    queriesTobeCleared: MutableList<Long>,
) {
    // A query can be picked only when it is fully downloaded. Any other status disables the
    // checkbox and the row's clickable.
    val enabled = savedQuery.downloadStatus == DownloadStatus.DOWNLOADED
    // Keyed on queryId, the local state is rebuilt from membership in the shared list whenever
    // this slot shows a different query. So a tick made earlier for that id is shown again.
    val checkedState = remember(savedQuery.queryId) { mutableStateOf(savedQuery.queryId in queriesTobeCleared) }
    val onClick = {}

    // The outer row keeps each entry at least 56dp tall, with 8dp of side padding.
    Row(
        modifier =
            Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 8.dp), // Consistent minimum height
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Query title content
        Row(
            modifier =
                Modifier
                    .fillMaxSize()
                    .align(Alignment.CenterVertically)
                    .weight(1f)
                    .clickable(enabled = enabled, onClick = onClick)
                    .kmpTestTag("SavedQueryRow_${savedQuery.title}"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .align(Alignment.CenterVertically)
                        .weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) lets the checkbox and title take all the width not used by the 56dp
                // spinner box.
                ModusCheckbox(
                    modifier = Modifier.kmpTestTag("ManageQueryCheckBox_${savedQuery.title}").weight(1f),
                    checked = if (enabled) checkedState.value else false,
                    text = savedQuery.title,
                    enabled = enabled && savedQuery.queryId != DEFAULT_QUERY_ID,
                    onCheckedChange = { isChecked ->
                        checkedState.value = isChecked
                        if (checkedState.value) {
                            // Setting checkedState redraws the tick. Updating queriesTobeCleared
                            // is what the clear button reads. The membership check keeps each id
                            // in the list at most once.
                            if (savedQuery.queryId !in queriesTobeCleared) queriesTobeCleared.add(savedQuery.queryId)
                        } else {
                            // remove(Long) removes the first matching id by value; the add above
                            // never stores an id twice, so no entry is left behind.
                            queriesTobeCleared.remove(savedQuery.queryId)
                        }
                    },
                )
                // The spinner appears only while clearActivityInProgress is true. Otherwise the
                // checkbox takes the full row width.
                if (savedQuery.clearActivityInProgress) {
                    Box(
                        modifier =
                            Modifier
                                .size(56.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // A 16dp spinner is centred in a 56dp box so it lines up with the row's
                        // minimum height.
                        CircularProgressIndicator(
                            modifier =
                                Modifier
                                    .size(16.dp)
                                    .align(Alignment.Center)
                                    .semantics {
                                        // The spinner has no text of its own, so this description
                                        // is what accessibility services announce.
                                        contentDescription = "Clearing work activities"
                                    },
                            color = ModusTheme.colors.primary,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A full-width, 1dp line in the outlineVariant colour. It separates the title bar from the list,
 * and the list from the clear button.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}
