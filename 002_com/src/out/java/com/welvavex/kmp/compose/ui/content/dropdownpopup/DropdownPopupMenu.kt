/*
 * Shows a popup menu of selectable items, each drawn as a full-width row whose background marks
 * the selected one, followed by extra content from the caller. Item clicks and dismissal share one
 * callback: a clicked item passes itself, and dismissal passes null. The caller owns the expanded
 * flag, so the menu opens or closes only when the caller changes it.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme

@Deprecated("No need of expect and actual implementation, It is supported in commonMain as " +
        "part of material3")
@Composable
fun DropdownPopupMenu(
    modifier: Modifier = Modifier,
    offset: Rect = Rect.Zero,
    popupItems: List<DropdownPopupDisplayItem>,
    expanded: Boolean = false,
    onItemClick: (DropdownPopupDisplayItem?) -> Unit,
    manageQueriesContent: @Composable ColumnScope.() -> Unit,
) {
    // A tap outside the menu or a back press calls onItemClick(null), so callers must handle null
    // as a dismissal.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { onItemClick(null) },
        modifier = modifier.background(Color.White),
        offset = with(LocalDensity.current) {
            // The Rect's left edge is in pixels, so it is converted with the current density, for
            // example 48px at density 2 gives 24dp; top, right and bottom are ignored, and the
            // menu is always lifted 8dp.
            DpOffset(x = offset.left.toDp(), y = -8.dp)
        }
    ) {
        popupItems.forEach {
            DropdownPopupMenuItem(
                isSelected = it.isItemSelected,
                imageVector = it.queriesDisplayIcon(),
                title = it.title,
                enabled = it.isEnabled
            ) {
                onItemClick(it)
            }
        }
        // This content is drawn below every item, inside the same menu column.
        manageQueriesContent()
    }
}

@Composable
fun DropdownPopupMenuItem(
    isSelected: Boolean,
    imageVector: ImageVector?,
    title: String,
    enabled: Boolean = true,
    onItemClick: () -> Unit
) {
    DropdownMenuItem(
        onClick = onItemClick,
        modifier = Modifier.fillMaxWidth().background(
            if (isSelected) {
                // The selected row gets surfaceVariant and every other row gets surface, so more
                // than one row can look selected.
                ModusTheme.colors.surfaceVariant
            } else {
                ModusTheme.colors.surface
            }
        ),
        enabled = enabled,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
    ) {
        DropDownPopupMenuItemContent(imageVector, title, enabled, isSelected)
    }
}
