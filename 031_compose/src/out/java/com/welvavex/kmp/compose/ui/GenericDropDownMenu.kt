/*
 * Shows a themed dropdown listing any items as text, opened and closed through a caller-owned
 * Boolean state; choosing an item hides the menu and returns that item to the caller.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme

@Composable
fun<T> GenericDropDownMenu(
    value: T,
    menuItems: List<T>,
    onMenuItemClick: (T) -> (Unit),
    visibleState: MutableState<Boolean>,
    modifier: Modifier,
) {
    // The menu shows while visibleState is true, so the caller opens it by setting true; a dismiss
    // request sets it false.
    DropdownMenu(
        expanded = visibleState.value,
        onDismissRequest = {
            visibleState.value = false
        },
        modifier = modifier.background(ModusTheme.colors.surface)
    ) {
        // Each click hides the menu before calling onMenuItemClick, and an empty list gives an
        // empty menu.
        menuItems.forEach { menuItem ->
            DropdownMenuItem(onClick = {
                visibleState.value = false
                onMenuItemClick(menuItem)
            }) {
                // The label is the item's toString result.
                Text(
                    text = "$menuItem",
                    modifier = Modifier.padding(start = 10.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body2
                )
            }
        }
    }
}
