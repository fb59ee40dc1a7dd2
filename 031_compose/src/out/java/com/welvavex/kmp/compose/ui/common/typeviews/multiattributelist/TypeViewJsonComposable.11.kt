package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.InlineActionButtons

// Content of the JSON card: the summary or first fields row, and the
// optional inline action buttons.
@Composable
private fun JsonCardContent(
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit,
    showDeleteButton: Boolean,
    actions: List<QuickActionItem>,
    onActionTriggered: (MoreActionItem) -> Unit,
    summaryDisplayFields: List<String>? = null
) {
    Column {
        Row {
            Column(modifier = Modifier.weight(1f)) {
                // A null or empty summary list falls back to the first fields, so an empty
                // configuration still shows content.
                if (!summaryDisplayFields.isNullOrEmpty()) {
                    CardContentSummaryDisplayFields(
                        summaryDisplayFields = summaryDisplayFields,
                        displayItem = displayItem,
                        performAction = performAction
                    )
                } else {
                    CardContentFirstXFields(displayItem, performAction)
                }
            }
        }
        // This flag gates every inline action button, not only delete.
        if (showDeleteButton) {
            // Actions without a known button detail are skipped.
            val inlineActions = remember(actions) {
                actions.mapNotNull { action ->
                    val details = actionButtonDetailsMap[action.action]
                    details?.let {
                        MoreActionItem(it.item.name, it.text, it.imageResource)
                    }
                }
            }
            // Called even when no action maps to a button, in which case it gets an empty list.
            InlineActionButtons(
                actions = inlineActions,
                onActionTriggered = onActionTriggered,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
