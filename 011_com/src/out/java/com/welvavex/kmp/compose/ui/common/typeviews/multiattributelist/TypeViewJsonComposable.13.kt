/*
 * Private Compose helpers for a card in a multi-attribute list. The card row shows the item's
 * fields next to an optional trailing button. That button only sets a caller-owned MutableState
 * flag to true, and the caller decides whether to show the more-actions sheet. The menu item for
 * deleting, the name-based action dispatch and the editor header each lead to caller-supplied
 * callbacks, so this code holds no state of its own.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info

@Composable
private fun jsonCardRow(
    showDeleteButton: Boolean,
    showMoreActionsSheetState: MutableState<Boolean>,
    summaryDisplayFields: List<String>?,
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Card content column
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Use summary display fields if provided, otherwise show first X fields
            if (!summaryDisplayFields.isNullOrEmpty()) {
                // This branch runs only when the list is non-null and has at least one entry. A
                // null list and an empty list both fall through to the first-fields path.
                CardContentSummaryDisplayFields(
                    summaryDisplayFields = summaryDisplayFields,
                    displayItem = displayItem,
                    performAction = performAction
                )
            } else {
                CardContentFirstXFields(
                    displayItem = displayItem,
                    performAction = performAction
                )
            }
        }

        // Trailing button that opens the more-actions sheet
        if (showDeleteButton) {
            // The remember call is keyed on the state object, so the click lambda is rebuilt only
            // when a different MutableState is passed in.
            IconButton(
                onClick = remember(showMoreActionsSheetState) { { showMoreActionsSheetState.value = true } },
                modifier = Modifier
                    .size(56.dp)
                    .padding(0.dp),
                content = { Text("⋮") }
            )
        }
    }
}

/**
 * Matching is exact and case-sensitive. Any other name, such as "edit", does nothing and does not
 * call onClose. In both handled branches the action runs before onClose.
 */
private fun jsonCardActionSelected(
    onClick: () -> Unit,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    actionName: String,
) {
    when (actionName) {
        "EDIT" -> {
            onClick()
            onClose()
        }

        "DELETE" -> {
            onDelete()
            onClose()
        }
    }
}

/**
 * Passes the option to the callback unchanged.
 */
private fun jsonCardOptionSelected(
    onOptionsSelected: (option: String) -> Unit,
    option: String
) {
    onOptionsSelected(option)
}

@Composable
private fun ColumnScope.showMoreButtonMenuContent(
    onDelete: () -> Unit
) {
    // Clicking logs a message before calling onDelete. The remember call keeps the lambda until a
    // different onDelete arrives.
    DropdownMenuItem(
        text = { Text(text = "Delete") },
        onClick = remember(onDelete) { { info("Multi-attribute list Delete"); onDelete() } },
        modifier = Modifier.kmpTestTag("multiAttributeListDeleteButton")
    )
}

@Composable
private fun childAttributesEditorContainerContent(
    attributeUiState: AttributeUiState,
    title: String,
    onClose: () -> Unit
) {
    // The drag handle is shown only when paging is not supported
    val isPagingSupported = attributeUiState.config?.pagingSupported == true
    // A null config or a null pagingSupported counts as unsupported, because `== true` on null is
    // false, so the handle is shown in those cases.
    if (!isPagingSupported) {
        // The title is also used as the rowId.
        DragHandleWithTitleAndClose(
            title = title,
            showCloseButton = true,
            onCloseClicked = onClose,
            rowId = title
        )
    }
}
