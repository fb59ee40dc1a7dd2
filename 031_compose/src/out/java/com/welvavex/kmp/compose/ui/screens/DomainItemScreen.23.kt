/*
 * Renders a list of actions as a vertically scrolling, horizontally centered column and reports
 * the id of the chosen action through the callback. Each entry is keyed by its item, and its click
 * handler is remembered per item and callback. The handler is rebuilt only when one of those
 * changes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.util.info

// Lays out the actions sheet: a scrollable column with one boxed entry per action,
// each wired to its selection callback.
@Composable
fun ActionsSheetContent(
    actions: List<ActionDisplayItem>,
    onSelected: (String) -> Unit = {}
) {
    // Spacing is zero between fixed 56 dp boxes, so three actions give 168 dp of content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 4.dp, end = 4.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        actions.forEach {
            // Keying by the item itself keeps each entry's remembered state with that item when
            // the list is reordered.
            key(it) {
                // This runs on every composition of each entry, so one recomposition logs once per
                // action.
                info("Composing actions.")
                Box(modifier = Modifier.height(56.dp)) {
                    Action(
                        label = it.description,
                        isSupported = it.isSupported,
                        onClick = remember(it, onSelected) {
                            {
                                info("Action clicked ${it.id} ${it.description}")
                                // Only the id reaches the caller. The description is used just for
                                // the label and the log.
                                onSelected(it.id)
                            }
                        }
                    )
                }
            }
        }
    }
}
