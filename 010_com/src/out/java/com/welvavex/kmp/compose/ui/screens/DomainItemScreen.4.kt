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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Lists actions under a title and passes the chosen action's id to onSelected. An empty list shows
 * only the title and divider.
 */
@Composable
fun ActionsSheetContent(
    actions: List<ActionDisplayItem>,
    onSelected: (String) -> Unit = {}
) {
    // Scrolls vertically so a long action list stays reachable.
    Column(
        verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 4.dp, end = 4.dp)
    ) {
        ModusText(
            text = text(SharedRes.strings.take_action),
            style = ModusTheme.typography.h5,
            textAlign = TextAlign.Center,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
            color = ModusTheme.colors.onTertiary
        )
        DividerLine()
        // Each row is keyed by the action itself, so remembered state follows its action when the
        // list is reordered or shrinks.
        actions.forEach { action ->
            key(action) {
                // This logs on every composition of each row, including recompositions, not just
                // once.
                info("Composing actions.")
                // Every row has a fixed height of 56dp.
                Box(
                    modifier = Modifier.height(56.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Remembered per action and onSelected, so the click lambda survives
                    // recomposition and is rebuilt only when either changes, never calling a stale
                    // onSelected.
                    val onClick =
                        remember(action, onSelected) {
                            {
                                info("Action clicked ${action.id} ${action.description}")
                                onSelected(action.id)
                            }
                        }
                    Action(
                        label = action.description,
                        isSupported = action.isSupported,
                        onClick = onClick
                    )
                }
            }
        }
    }
}
