/*
 * Builds a Material 3 dropdown menu from a list of popup items, where each row shows the item's
 * text and a leading icon when the item has an image. The caller owns the expansion state: the
 * menu is shown only while expanded is true, and outside clicks or back presses go to onDismiss.
 * Picking a row sends that item's id to onItemSelected. The menu never closes itself, so the
 * caller must set expanded to false.
 */
package com.welvavex.kmp.compose.ui.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ImageIcon
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.info
import dev.icerock.moko.resources.ImageResource

@Composable
fun ShowPopupMenu(
    popupItems: List<PopupItem>,
    onItemSelected: (String) -> Unit, // Callback for item selection
    onDismiss: () -> Unit,            // Callback for dismissing the popup (click outside or back press)
    expanded: Boolean
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier
            .background(ModusTheme.colors.surface)
    ) {
        // Each item becomes one row. Its click lambda is remembered with onItemSelected and the
        // item as keys, so it is rebuilt only when one of them changes.
        popupItems.forEach { item ->
            DropdownMenuItem(
                text = {
                    Text(
                        item.text,
                        modifier = Modifier.padding(end = 8.dp),
                        color = ModusTheme.colors.onSurface,
                    )
                },
                onClick = remember(onItemSelected,item) {
                    {
                        info("view on map button")
                        // Only the item's id reaches the caller, not the whole item.
                        onItemSelected(item.id)
                    }
                },
                modifier = Modifier.kmpTestTag("ViewOnMapTextTag"),
                leadingIcon = {
                    item.imageResource?.let { PopupMenuItemLeadingIcon(it) }
                }
            )
        }
    }
}

/**
 * Centres a 24dp tinted icon in a 40dp box, leaving 8dp of space on each side.
 */
@Composable
fun PopupMenuItemLeadingIcon(imageResource: ImageResource) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .wrapContentSize(Alignment.Center)
    ) {
        ImageIcon(
            null, imageResource = (imageResource), iconSize = 24.dp,
            tintColor = ModusTheme.colors.onSurfaceVariant,
            contentDescription = null,
            contentModifier = Modifier.kmpTestTag("PopupMenuItemLeadingIcon")
        )
    }
}
