/*
 * Draws a header row with a weighted display bar, optional sort and filter icon buttons, and one
 * shared dropdown popup anchored under whichever control last opened it. Each icon button records
 * its root bounds on every layout pass, and its click copies them into dropDownFieldSize, sets the
 * event type and toggles the shared expanded flag before calling its callback. The popup reads
 * that flag and anchor, and when it is dismissed with an item it passes the item's handler the
 * current event type on a background coroutine. queriesDisplayIcon maps an item's download state
 * to an icon, or to none.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.imagevectors.DownloadCompleteWorkorderImage
import com.welvavex.kmp.compose.ui.common.imagevectors.DownloadWorkorderImage
import com.welvavex.kmp.compose.ui.common.imagevectors.DownloadingWorkorderImage
import com.welvavex.kmp.compose.ui.common.imagevectors.FilterAppliedImage
import com.welvavex.kmp.compose.ui.common.imagevectors.FilterImage
import com.welvavex.kmp.compose.ui.common.imagevectors.ImageVectors
import com.welvavex.kmp.compose.ui.common.imagevectors.SortImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Store dropdown field size
public var dropDownFieldSize: Rect = Rect.Zero


/**
 * The composable owns the popup's open state and event type, and it shares both with
 * SortedItemDisplayBar, so that bar can also open the same popup.
 */
@Composable
public fun DomainItemSortAndFilterBar(
    properties: SortAndFilterProperties,
    selectedPopupMenuItem: DropdownPopupDisplayItem,
    popupMenuItems: List<DropdownPopupDisplayItem>,
    onSortClick: () -> Unit = {},
    onQueriesClick: () -> Unit = {},
    onFilterClick: () -> Unit = {}
){
    // The display bar, both icon buttons and the popup all read or write this single flag.
    val expanded = remember { mutableStateOf(false) }
    // Starts as Queries, so the Queries footer shows until a sort or filter click changes the
    // type; the dismiss handler passes the current value to the selected item.
    val eventType = remember { mutableStateOf(DropDownItemSelectedEventType.Queries) }
    // The icon bounds are remembered across recompositions; the positioning callbacks below fill
    // them with root bounds that the click handlers then read. The outlined bound is a plain local.
    var outlinedButtonWidth = Rect.Zero
    var sortButtonWidth by remember { mutableStateOf(Rect.Zero) }
    var filterButtonWidth by remember { mutableStateOf(Rect.Zero) }
    Box {
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(56.dp)
                .background(ModusTheme.colors.background)
                .padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weight makes the display bar take whatever width the visible icons leave.
            Box(modifier = Modifier.weight(1f)) {
                SortedItemDisplayBar(
                    outlinedButtonWidth,
                    expanded,
                    properties.showSortIcon,
                    eventType,
                    onQueriesClick,
                    onSortClick,
                    selectedPopupMenuItem
                )
            }
            // When showSortIcon is false, the button is absent and sortButtonWidth stays
            // Rect.Zero.
            if (properties.showSortIcon) {
                IconButton(
                    onClick = {
                        dropDownFieldSize = sortButtonWidth
                        eventType.value = DropDownItemSelectedEventType.Sort
                        expanded.value = expanded.value.not()
                        onSortClick()
                    },
                    modifier = Modifier.onGloballyPositioned {
                        // This holds Rect.Zero until the first layout, then it is refreshed
                        // whenever the button moves.
                        sortButtonWidth = it.boundsInRoot()
                    }
                ) {
                    Icon(
                        imageVector = ImageVectors.SortImage,
                        contentDescription = "Sort"
                    )
                }
            }
            if (properties.showFilterIcon) {
                // The click sets eventType and calls onFilterClick in every case.
                IconButton(
                    onClick = {
                        dropDownFieldSize = filterButtonWidth
                        eventType.value = DropDownItemSelectedEventType.Filter
                        expanded.value = if (properties.isSelectedFiltersAvailable) expanded.value.not() else false
                        onFilterClick()
                    },
                    modifier = Modifier.onGloballyPositioned {
                        filterButtonWidth = it.boundsInRoot()
                    }
                ) {
                    Icon(
                        imageVector = if (properties.isFilterApplied) ImageVectors.FilterAppliedImage else ImageVectors.FilterImage,
                        contentDescription = "Filter"
                    )
                }
            }
        }
        // The width is fixed at 300dp, whatever the size of the anchoring control.
        DropdownPopupMenu(
            modifier = Modifier.width(300.dp),
            containerFieldSize = dropDownFieldSize,
            menuItems = popupMenuItems,
            expanded = expanded.value,
            onDismissMenu = { selectedItem ->
                expanded.value = false
                selectedItem?.let { item ->
                    CoroutineScope(Dispatchers.Default).launch {
                        // eventType is read when the coroutine runs, not when the item was tapped.
                        item.onItemSelected(eventType.value)
                    }
                }
            },
            footerContent = {
                if (eventType.value == DropDownItemSelectedEventType.Queries) {
                    TabRowDefaults.Divider()
                    TextButton(
                        onClick = {
                            CoroutineScope(Dispatchers.Default).launch {
                                // The popup closes from a coroutine on the Default dispatcher, not
                                // directly in the click.
                                expanded.value = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                    ) {
                        Text(text = "Queries", style = ModusTheme.typography.button.copy(fontWeight = FontWeight.W600))
                    }
                }
            }
        )
    }
}

/**
 * The when covers all four states with no else branch, so a new enum value would not compile here
 * until it is handled.
 */
public fun queriesDisplayIcon(displayItem: DropdownPopupDisplayItem): ImageVector? {
    return when(displayItem.downloadState) {
        CityworksWorkOrderDownloadStatus.Download -> ImageVectors.DownloadWorkorderImage
        CityworksWorkOrderDownloadStatus.Downloading -> ImageVectors.DownloadingWorkorderImage
        CityworksWorkOrderDownloadStatus.Downloaded -> ImageVectors.DownloadCompleteWorkorderImage
        // A null result means the item shows no download icon.
        CityworksWorkOrderDownloadStatus.None -> null
    }
}
