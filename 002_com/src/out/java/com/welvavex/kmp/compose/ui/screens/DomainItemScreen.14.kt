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

@Composable
fun ActionsSheetContent(
    actions: List<ActionDisplayItem>,
    onSelected: (String) -> Unit = {}
) {
    // Plain scrolling Column: every action is composed at once, and the list scrolls when it is
    // taller than the sheet.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 4.dp, end = 4.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ModusText(
            text = SharedRes.strings.take_action.text,
            style = ModusTheme.typography.h5,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            color = ModusTheme.colors.onTertiary,
            textAlign = TextAlign.Center,
        )
        DividerLine()

        actions.forEach { action ->
            key(action) {
                // Logs on every composition of each row, not only the first.
                info("Composing actions.")
                Box(
                    modifier = Modifier.height(56.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Rebuilt only when the action or the callback changes, so Action receives the
                    // same lambda instance across recompositions.
                    val onClick = remember(action, onSelected) {
                        {
                            info("Action clicked ${action.id} ${action.description}")
                            onSelected(action.id)
                        }
                    }
                    Action(action.description, action.isSupported, onClick)
                }
            }
        }
    }
}
