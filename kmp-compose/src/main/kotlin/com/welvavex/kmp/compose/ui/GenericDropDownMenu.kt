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
 * A composable function that represents a menu with clickable elements.
 *
 * @param T the type of elements in the list of menu items
 * @param value the current value; not used when drawing the menu
 * @param menuItems the list of elements to be displayed in the menu
 * @param onMenuItemClick a callback function that is called with the clicked element
 * @param visibleState the mutable state for whether the menu should be visible or not
 * @param modifier the modifier to be applied to the composable
 */
@Composable
fun <T> GenericDropDownMenu(
	value: T,
	menuItems: List<T>,
	onMenuItemClick: (item: T) -> Unit,
	visibleState: MutableState<Boolean>,
	modifier: Modifier
) {
	// Keyed on visibleState so the dismiss lambda stays the same instance across recompositions
	// and is rebuilt only when a different state object is passed in.
	DropdownMenu(
		visibleState.value,
		onDismissRequest = remember(visibleState) {
			{ visibleState.value = false }
		},
		modifier = modifier
			.background(ModusTheme.colors.surface)
	) {
		// Each label is the item's toString(); an empty list opens an empty menu.
		menuItems.forEach { item ->
			DropdownMenuItem(
				{
					// The menu is closed before the callback runs, so a callback that sets
					// visibleState back to true leaves the menu open.
					visibleState.value = false
					onMenuItemClick(item)
				},
			) {
				Text(
					item.toString(),
					modifier = Modifier.padding(start = 10.dp),
					color = ModusTheme.colors.onSurface,
					style = ModusTheme.typography.body2
				)
			}
		}
	}
}
