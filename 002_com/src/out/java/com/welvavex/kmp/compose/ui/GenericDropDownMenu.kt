/*
 * Shows a themed dropdown whose visibility is held in a caller-owned MutableState. The menu is
 * open while that state is true, and both dismissing and choosing an item set it to false. A
 * chosen item closes the menu before the caller's callback runs.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme

/**
 *  Generic drop down menu; choosing an item hides the menu and reports the item
 */
@Composable
fun <T> GenericDropDownMenu(
    value: T,
    menuItems: List<T>,
    onMenuItemClick: (T) -> Unit,
    visibleState: MutableState<Boolean>,
    modifier: Modifier
) {
    // The dismiss lambda is remembered per state object, so recomposition reuses it rather than
    // building a new one.
    DropdownMenu(
        expanded = visibleState.value,
        onDismissRequest = remember(visibleState) { { visibleState.value = false } },
        modifier = modifier.background(ModusTheme.colors.surface)
    ) {
        // There is one entry per list element, in list order, with duplicates included.
        menuItems.forEach { item ->
            DropdownMenuItem(onClick = remember(visibleState, onMenuItemClick, item) {
                {
                    // The state is cleared before the callback, so the menu is already marked
                    // hidden when the callback runs.
                    visibleState.value = false
                    onMenuItemClick(item)
                }
            }) {
                // The label comes from string interpolation, so it is the item's toString, and a
                // null item shows as "null".
                Text(
                    text = "$item",
                    modifier = Modifier.padding(start = 10.dp),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body2
                )
            }
        }
    }
}
