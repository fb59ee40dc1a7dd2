package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

// Marks the item at the given index as deleted through its "_status" attribute. An item without
// a "_status" attribute (or with no state for it) is dropped from the returned list.
fun markItemAsDeleted(childAttributeList: List<Map<String, AttributeUiState>>, index: Int): List<Map<String, AttributeUiState>> =
    childAttributeList
        .toMutableList()
        .also {

            // Works on a copy, so the caller's list is unchanged; an index outside the list
            // throws.
            val deletedItem = it[index].toMutableMap()
            it.removeAt(index)
            deletedItem.keys
                .firstOrNull { key -> key == "_status" }
                ?.let { statusKey ->
                    deletedItem[statusKey]?.copy(displayName = "DELETED")?.let { updatedState ->
                        deletedItem[statusKey] = updatedState
                        // Re-inserting at the same index keeps the other items in their order.
                        it.add(index, deletedItem)
                    }
                }
        }

@Composable
fun JsonCard(
    summaryDisplayFields: List<String>?,
    displayItem: Map<String, AttributeUiState>,
    showDeleteButton: Boolean,
    onClick: () -> Unit,
    onDelete: (Map<String, AttributeUiState>) -> Unit,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    val actions = QuickActionConfigUtil.getELMQuickActionConfig().listActions
    // Keyed on the callbacks and the item, so a new displayItem or new handlers rebuild the lambda
    // and Delete never reports a stale item.
    val onActionTriggered = remember(onClick, onDelete, displayItem) {
        { action: String ->
            when (action) {
                "Delete" -> onDelete(displayItem)
                "Edit" -> onClick()
            }
            // Actions other than "Delete" and "Edit" do nothing.
            Unit
        }
    }
    ModusCard(onClick = onClick, testTag = "domainItemListItemContainerTag") {
        JsonCardContent(
            showDeleteButton = showDeleteButton,
            actions = actions,
            onActionTriggered = onActionTriggered,
            summaryDisplayFields = summaryDisplayFields,
            displayItem = displayItem,
            performAction = performAction
        )
    }
}
