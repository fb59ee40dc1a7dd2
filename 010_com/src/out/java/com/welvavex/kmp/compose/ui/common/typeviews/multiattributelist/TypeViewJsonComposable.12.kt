package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info

@Composable
private fun JsonCardContent(
    showDeleteButton: Boolean,
    showMoreActionsSheet: MutableState<Boolean>,
    summaryDisplayFields: List<String>?,
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Create a row containing a column on left side, and {possibly} a IconButton right-side.
    // Main column is for the overall card content.
    val width = Modifier
    Row(
        modifier = width,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {


        // A card is a column.
        // Fill remaining row with column.  Let the buttons be fixed size.
        // This means I have to use weight to fill the remaining future width.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Summary display is configured. Use the list of field identifiers
            // to display those fields.
            if (!summaryDisplayFields.isNullOrEmpty()) {
                // Show the display configured summary fields.
                CardContentSummaryDisplayFields(summaryDisplayFields, displayItem, performAction)
            } else {
                // Show all fields.
                CardContentFirstXFields(displayItem, performAction)
            }
        }

        // Show the more menu button if configured.
        if (showDeleteButton) {
            // The fixed 56dp size lets the weighted column take the rest of the row's width.
            val deleteBtnWidth = Modifier
                .size(56.dp)
            val deleteBtnPadding = deleteBtnWidth
                .padding(0.dp)
            // Only sets the shared state to true to open the more-actions sheet. Nothing in this
            // composable sets it back to false.
            IconButton(
                onClick = { showMoreActionsSheet.value = true },
                modifier = deleteBtnPadding,
                content = {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = "More Button",
                        tint = MaterialTheme.colorScheme.primary
                    )
                },
            )
        }
    }
}

/**
 * Handle the action selected
 *
 * @param actionName Name of the action to perform
 */
private fun onActionSelected(
    onClick: () -> Unit,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    actionName: String,
) {
    // Action names other than "EDIT" and "DELETE" are ignored and leave the menu open. In both
    // handled cases the action runs before onClose.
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
 * Forward the selected option to the callback.
 */
private fun onOptionSelected(
    onOptionsSelected: ((String) -> Unit),
    item: String,
) {
    onOptionsSelected(item)
}

@Composable
private fun ColumnScope.ShowMoreButtonDropdownContent(
    onDelete: () -> Unit
) {
    // Tests can find this item by its test tag, so keep the tag string unchanged.
    DropdownMenuItem(
        modifier = Modifier.kmpTestTag("multiAttributeListDeleteButton"),
        text = {
            Text(
                text = "Delete"
            )
        },
        onClick = {
            info("Multi-attribute list Delete")
            onDelete()
        }
    )
}


@Composable
private fun ChildAttributesEditorDragHandle(
    attributeUiState: AttributeUiState,
    title: String,
    onClose: () -> Unit
) {
    // A null config or null pagingSupported falls into the else branch, so only an explicit true
    // hides the drag handle.
    when (attributeUiState.config?.pagingSupported) {
        true -> {} // Nothing here
        else -> {
            DragHandleWithTitleAndClose(
                title = title,
                showCloseButton = true,
                onClose = onClose
            )
        }
    }

}
