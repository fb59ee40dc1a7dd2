/*
 * Renders a sort bar: a full-width row holding SortedItemDisplayBar for the selected item, with
 * DropdownPopupMenu layered in the same top-start Box listing the sort options. The two share the
 * remembered expanded state: the bar gets the MutableState object itself, while the popup reads
 * only its value. This function itself only ever sets expanded to false. A dismissal carrying a
 * non-null item is forwarded to onDropDownMenuItemClicked, and a null dismissal just closes the
 * menu.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.formlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropDownItemSelectedEventType
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupDisplayItem
import com.welvavex.kmp.compose.ui.content.dropdownpopup.DropdownPopupMenu
import com.welvavex.kmp.compose.ui.content.dropdownpopup.SortedItemDisplayBar
import com.welvavex.kmp.compose.ui.content.dropdownpopup.dropDownFieldSize

@Composable
fun FormListSortBar(
    showSortIcon: Boolean,
    selectedDropDownMenuItem: DropdownPopupDisplayItem,
    sortDropDownMenuItems: List<DropdownPopupDisplayItem>,
    onDropDownMenuItemClicked: (DropdownPopupDisplayItem) -> Unit = {},
) {
    // Remembered so the open or closed state survives recomposition, and it starts closed.
    val expanded = remember { mutableStateOf(false) }
    // Passed to the bar as state, starting as Queries, and not read anywhere else here.
    val eventAction = remember { mutableStateOf<DropDownItemSelectedEventType>(DropDownItemSelectedEventType.Queries) }

    // Recreated as Rect.Zero on each composition, and the popup is given dropDownFieldSize instead
    // of this value.
    val outlinedButtonSize = Rect.Zero

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
            ) {
                SortedItemDisplayBar(
                    outlinedButtonSize,
                    expanded,
                    showSortIcon,
                    eventAction,
                    {},
                    {},
                    selectedDropDownMenuItem
                )
            }
        }

        DropdownPopupMenu(
            modifier = Modifier.fillMaxWidth(.87f),
            outlinedButtonSize = dropDownFieldSize,
            items = sortDropDownMenuItems,
            expanded = expanded.value,
            onDismiss = { selectedItem ->
                expanded.value = false
                selectedItem?.let { item -> onDropDownMenuItemClicked(item) }
            }
        ) {}
    }
}
