package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.MoreActionsSheet
import kotlinx.coroutines.launch

@Composable
private fun JsonCard(
    summaryDisplayFields: List<String>,
    displayItem: Map<String, AttributeUiState>,
    showDeleteButton: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    val actions = QuickActionConfigUtil.getELMQuickActionConfig().listActions
    // rememberSaveable keeps the open flag across activity recreation. The state object itself,
    // not its value, goes to JsonCardContent, so writes made there reach this check.
    var showMoreActionsSheet = rememberSaveable { mutableStateOf(false) }
    // skipPartiallyExpanded makes the sheet open fully, with no half-expanded stop.
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    ModusCard(
        onClick = onClick,
        testTagValue = "domainItemListItemContainerTag",
        content = {
            JsonCardContent(
                showDeleteButton, showMoreActionsSheet, summaryDisplayFields,
                displayItem, performAction
            )
        }
    )
    // The sheet is composed only while the flag is set and there is at least one action, so an
    // empty action list never opens an empty sheet even if the flag is true.
    if (showMoreActionsSheet.value && actions.isNotEmpty()) {
        // Hide the sheet before removing it from the composition
        val onClose = {
            scope.launch {
                moreActionsSheetState.hide()
                showMoreActionsSheet.value = false
            }
        }
        val onOptionsSelected = { actionName: String ->
            onJsonCardActionSelected(
                onClick = onClick,
                onClose = onClose,
                onDelete = onDelete,
                actionName = actionName
            )
        }
        MoreActionsSheet(
            state = moreActionsSheetState,
            onOptionsSelected = { onOptionsSelected(it) },
            actions = actions,
            onDismissRequest = { onClose() }
        )
    }
}

@Composable
fun ShowMoreButtonComposable(
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    expanded: Boolean
) {
    DropdownMenu(
        modifier = Modifier.background(ModusTheme.colors.surface),
        expanded = expanded, onDismissRequest = onDismiss
    ) {
        // Passing this gives the menu content the DropdownMenu's column scope.
        ShowMoreButtonMenuContent(
            onDelete = onDelete,
            scope = this
        )
    }
}
