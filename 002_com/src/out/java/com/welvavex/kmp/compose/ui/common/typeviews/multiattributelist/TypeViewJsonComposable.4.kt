package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.info

// Dropdown menu with a single delete item; the item's click handler is remembered per onDelete.
@Composable
fun ShowMoreButtonComposable(
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    expanded: Boolean,
) {
    // Visibility comes only from expanded. Choosing Delete does not call onDismiss, so the caller
    // must set expanded to false itself.
    DropdownMenu(
        modifier = Modifier
            .background(ModusTheme.colors.surface),
        expanded = expanded,
        onDismissRequest = onDismiss,
    ) {
        DropdownMenuItem(
            text = { Text("Delete") },
            modifier = Modifier.kmpTestTag("multiAttributeListDeleteButton"),
            onClick = remember(onDelete) {
                {
                    // The log line is written before onDelete runs, so it appears even if the
                    // delete throws.
                    info("Multi-attribute list Delete")
                    onDelete()
                }
            },
        )
    }
}
