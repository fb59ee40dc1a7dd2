/*
 * Shows a material dropdown menu whose rows come from popupItems, followed by caller-supplied
 * content. Every row click and every dismissal goes through the single onItemClick callback, so
 * the caller tells them apart by whether the item is null. DropdownPopupMenuItem draws one row and
 * takes its look from the selected and enabled flags.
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

@Deprecated(
    "No need of expect and actual implementation, " +
        "It is supported in commonMain as part of material3"
)
@Composable
public fun DropdownPopupMenu(
    modifier: Modifier = Modifier,
    offset: Rect = Rect.Zero,
    popupItems: List<DropdownPopupDisplayItem>,
    expanded: Boolean = false,
    onItemClick: (item: DropdownPopupDisplayItem?) -> Unit,
    manageQueriesContent: @Composable ColumnScope.() -> Unit,
) {
    // Only offset.left is used: it is turned from pixels into dp with the current density (48px at
    // density 2 gives 24.dp). The vertical shift is always -8.dp, and the top, right and bottom of
    // the Rect are ignored.
    DropdownMenu(
        expanded = expanded,
        // Dismissing the menu is reported as a click without an item.
        onDismissRequest = { onItemClick(null) },
        modifier = modifier
            .background(color = Color.White),
        offset = DpOffset((LocalDensity.current.run { offset.left.toDp() }), (-8).dp)
    ) {
        // Rows follow list order and come before manageQueriesContent, so that content always sits
        // below the items; an empty list shows only that content.
        popupItems.forEach { item ->
            DropdownPopupMenuItem(
                isSelected = item.isItemSelected,
                imageVector =
                queriesDisplayIcon(item),
                title = item.title,
                enabled = item.isEnabled,
                onItemClick = { onItemClick(item) }
            )
        }
        manageQueriesContent()
    }
}

@Composable
public fun DropdownPopupMenuItem(
    isSelected: Boolean,
    imageVector: ImageVector?,
    title: String,
    enabled: Boolean = true,
    onItemClick: () -> Unit,
) {
    // Full width lets the selected surfaceVariant or plain surface background span the whole menu;
    // vertical padding is zero.
    DropdownMenuItem(
        onClick = onItemClick,
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isSelected) ModusTheme.colors.surfaceVariant else ModusTheme.colors.surface
            ),
        enabled = enabled,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
    ) {
        DropDownPopupMenuItemContent(imageVector, title, enabled, isSelected)
    }
}
