package com.welvavex.kmp.compose.ui.content.dropdownpopup

import com.welvavex.kmp.compose.ui.common.imagevectors.sortImage
import kotlinx.coroutines.flow.MutableSharedFlow
import androidx.compose.foundation.background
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.imagevectors.downloadCompleteWorkorderImage
import com.welvavex.kmp.compose.ui.common.imagevectors.downloadWorkorderImage
import com.welvavex.kmp.compose.ui.common.imagevectors.downloadingWorkorderImage
import com.welvavex.kmp.compose.ui.common.imagevectors.filterAppliedImage
import com.welvavex.kmp.compose.ui.common.imagevectors.filterImage
import com.welvavex.kmp.compose.ui.common.imagevectors.ImageVectors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Bounds of the icon that the dropdown popup menu is anchored to.
 */
var dropDownFieldSize = Rect.Zero

/**
 * The item picked in the bar's popup menu, tagged with the menu (queries, sort, filter) it came from.
 */
val dropDownItemSelectedEvent = MutableSharedFlow<DropDownItemSelectedEvent>()

/**
 * Displays a bar with the selected item and optional sort and filter icons that open a dropdown popup menu
 * @param properties Properties that decide the display of the bar
 * @param selectedPopupMenuItem Selected Item that need to be displayed in outlined text field
 * @param popupMenuItems Item that need to be displayed in the dropdown
 * @param onSortClick Call back to be implemented to get the event for click of sort icon
 * @param onQueriesClick Call back to be implemented to get the event for click of queries
 * @param onFilterClick Call back to be implemented to get the event for click of filter icon
 */
@Composable
fun DomainItemSortAndFilterBar(
    properties: SortAndFilterProperties,
    selectedPopupMenuItem: DropdownPopupDisplayItem,
    popupMenuItems: List<DropdownPopupDisplayItem>,
    onSortClick: () -> Unit = {},
    onQueriesClick: () -> Unit = {},
    onFilterClick: () -> Unit = {}
) {

    // A single expanded flag serves every trigger. Clicking the sort icon while the popup is open
    // for another menu closes it instead of switching menus.
    val enableSortDropdown = remember { mutableStateOf(false) }
    // This state is shared with SortedItemDisplayBar. Whichever control opened the popup sets it,
    // and that decides the emitted event's tag and whether the footer shows.
    val displayDropDownForMenu = remember { mutableStateOf(DropDownItemSelectedEventType.Queries) }
    val outlinedButtonWidth = Rect.Zero
    // Remembered across recompositions. The positioning callbacks overwrite them on each layout and
    // the click handlers read them later, so the anchor is whatever bounds were recorded at the
    // last layout.
    var sortButtonWidth by remember { mutableStateOf(Rect.Zero) }
    var filterButtonWidth by remember { mutableStateOf(Rect.Zero) }

    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .background(ModusTheme.colors.background)
                .padding(start = 16.dp,top = 8.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
            ) {
            Box(modifier = Modifier.weight(1f)) {
                SortedItemDisplayBar(
                    outlinedButtonWidth = outlinedButtonWidth,
                    expanded = enableSortDropdown,
                    showSortIcon = properties.showSortIcon,
                    eventType = displayDropDownForMenu,
                    onQueriesClick = onQueriesClick,
                    onSortClick = onSortClick,
                    selectedPopupMenuItem = selectedPopupMenuItem
                )
            }

            if (properties.showSortIcon) {
                // The anchor is copied into the top-level dropDownFieldSize before the expanded
                // state flips. That state change causes the recomposition in which
                // DropdownPopupMenu reads the new anchor.
                IconButton(modifier = Modifier.onGloballyPositioned { coordinates: LayoutCoordinates ->
                            sortButtonWidth = coordinates.boundsInRoot()
                        },
                    onClick = {
                            dropDownFieldSize = sortButtonWidth
                            displayDropDownForMenu.value = DropDownItemSelectedEventType.Sort
                            enableSortDropdown.value = !enableSortDropdown.value
                            onSortClick()
                        }
                ) {
                    Icon(
                        imageVector = ImageVectors.sortImage,
                        contentDescription = "Sort"
                    )
                }
            }

            // A filter click only toggles the popup when isSelectedFiltersAvailable is true.
            // Otherwise it forces the popup closed, but onFilterClick still fires either way.
            if (properties.showFilterIcon) {
                IconButton(modifier = Modifier.onGloballyPositioned { coordinates: LayoutCoordinates ->
                    filterButtonWidth = coordinates.boundsInRoot()
                },
                    onClick = {
                        dropDownFieldSize = filterButtonWidth
                        displayDropDownForMenu.value = DropDownItemSelectedEventType.Filter
                        enableSortDropdown.value = if (properties.isSelectedFiltersAvailable) !enableSortDropdown.value else false
                        onFilterClick()
                    }
                ) {
                    Icon(
                        imageVector = if (properties.isFilterApplied) ImageVectors.filterAppliedImage else ImageVectors.filterImage,
                        contentDescription = "Filter"
                    )
                }
            }
        }

        DropdownPopupMenu(modifier = Modifier
            .width(300.dp),
            offset = dropDownFieldSize,
            popupItems = popupMenuItems,
            expanded = enableSortDropdown.value, onItemClick = {
                enableSortDropdown.value = false
                if(it != null) {
                    // A null item means the popup was dismissed without a choice, so nothing is
                    // emitted. The emit runs in its own coroutine because the dismiss callback
                    // cannot suspend.
                    CoroutineScope(Dispatchers.Default).launch {
                        dropDownItemSelectedEvent.emit(
                            DropDownItemSelectedEvent
                                (selectedItem = it, eventType = displayDropDownForMenu.value)
                        )
                    }
                }
            }){
            // Only the queries menu gets the divider and "Manage queries" footer. Sort and filter
            // menus show just their items.
            if(displayDropDownForMenu.value == DropDownItemSelectedEventType.Queries) {
                TabRowDefaults.Divider()
                TextButton(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    content = {
                        Text(
                            "Manage queries",
                            modifier = Modifier.padding(vertical = 13.dp)
                        )
                    },
                    onClick = {
                    CoroutineScope(Dispatchers.Default).launch {
                        // The event carries an empty DropdownPopupDisplayItem because the
                        // ManageQueries tag alone identifies the action.
                        enableSortDropdown.value = false
                        dropDownItemSelectedEvent.emit(
                            DropDownItemSelectedEvent
                                (selectedItem = DropdownPopupDisplayItem(),
                                eventType = DropDownItemSelectedEventType.ManageQueries)
                        )
                    }
                })
            }
        }
    }
}

/**
 * Maps a download state to its icon. None yields null, meaning no icon. The when covers every
 * status, so adding a status requires a new branch here.
 */
fun queriesDisplayIcon(displayItem: DropdownPopupDisplayItem): ImageVector? {
    val imageVector = when (displayItem.downloadState) {
        CityworksWorkOrderDownloadStatus.Download -> ImageVectors.downloadWorkorderImage
        CityworksWorkOrderDownloadStatus.Downloading -> ImageVectors.downloadingWorkorderImage
        CityworksWorkOrderDownloadStatus.Downloaded -> ImageVectors.downloadCompleteWorkorderImage
        CityworksWorkOrderDownloadStatus.None -> null
    }
    return imageVector
}
