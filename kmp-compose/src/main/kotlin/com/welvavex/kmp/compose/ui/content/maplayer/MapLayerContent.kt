package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Icon
import androidx.compose.material.IconToggleButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

import java.util.Locale

/**
 * which will use following input parameters
 * @param layerDisplayItemList List of layer, which will hold MapLayerSelectionModel which is basic model class which has layer id and display name
 * @param onMapLayerSelectionUpdatedItem lambda which will pass updated Item and parent will get result
 * @param onMapLayerSelectionUpdated lambda which will pass updated list to parent and parent will get result
 * @param trackSearchEvent lambda which will track search event
 */
@Composable
public fun MapLayerContent(
    layerDisplayItemList: Collection<MapLayerSelectionModel>,
    onMapLayerSelectionUpdatedItem: (MapLayerSelectionModel) -> Unit,
    onMapLayerSelectionUpdated: (List<MapLayerSelectionModel>) -> Unit,
    trackSearchEvent: () -> Unit,
) {
    var searchTextFieldValue by rememberSaveable { mutableStateOf("") }

    // Both lists are remembered with layerDisplayItemList as the key, so a new list passed by the
    // parent rebuilds them.
    val originalList = remember(layerDisplayItemList) { layerDisplayItemList.toMutableList() } // Keep original as a plain List for reference
    val filteredList = remember(layerDisplayItemList) { layerDisplayItemList.toMutableStateList() } // SnapshotStateList for UI

    // Re-filter the displayed layers whenever the search text changes
    LaunchedEffect(searchTextFieldValue, layerDisplayItemList) {
        filteredList.clear()
        // This filters from layerDisplayItemList as passed in, not from originalList. After a
        // query change, the rows reflect the parameter's flags rather than edits held in
        // originalList.
        filteredList.addAll(
            filterHierarchicalList(
                layerDisplayItemList.toList(),
                searchTextFieldValue
            )
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colors.onPrimary)
            .padding(16.dp)
    ) {
        // Search Field
        if (layerDisplayItemList.isNotEmpty()) {
            Box(
                modifier = Modifier.border(
                    border = BorderStroke(1.dp, color = ModusTheme.colors.tertiary)
                )
            ) {
                SearchField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .kmpTestTag(testTag = "featureLayerSearchField"),
                    searchHint = LocalizedString.search,
                    onSearchTextChange = { query ->
                        searchTextFieldValue = query
                        trackSearchEvent()
                    },
                    searchText = searchTextFieldValue
                )
            }
        } else {
            LayersNotAvailable()
        }


        // Only show Select All/VisibleAllToggleButton when filteredList is not empty
        if (filteredList.isNotEmpty()) {
            // Add padding between search field and toggle buttons if not already handled by Column's spacing
            Spacer(modifier = Modifier.height(16.dp))

            // Toggle buttons Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.modusAccordionHeader),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Determine if all top-level layers are currently selectable for the "Select All" checkbox.
                // This uses the searchability state of the filtered (visible) items.
                val selectAllLayers = filteredList.all { it.isSearchable }

                // The checkbox reflects only the top-level layers currently shown. Clicking while
                // it is unchecked passes true, and all of those layers become searchable.
                SelectAllToggleButton(
                    onSelectAll = { isChecked ->
                        // When "Select All" is toggled:
                        // - It updates the 'isSearchable' property for all top-level layers currently visible ('filteredList').
                        // - It also updates the 'isSearchable' property for all top-level layers in the original, unfiltered list.
                        // - It then notifies the parent composable of the overall update.
                        updateSelectabilityAll(
                            filteredList = filteredList,
                            originalList = originalList,
                            onMapLayerSelectionUpdated = onMapLayerSelectionUpdated,
                            isSearchable = isChecked
                        )
                    },
                    selectAllLayers = selectAllLayers
                )

                // The weight pushes the visibility toggle to the row's far end.
                ModusText(
                    text = text(SharedRes.strings.filter_option_status_select_all), // Using shared string
                    style = ModusTheme.typography.h5,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 15.dp, vertical = 18.dp),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start
                )

                // This button takes the filteredList directly to determine its state.
                VisibleAllToggleButton(
                    onSelectAll = { shouldBeVisible ->
                        // When "Visible All" is toggled:
                        // - It updates the 'isVisible' property for all top-level layers currently visible ('filteredList').
                        // - It also updates the 'isVisible' property for all top-level layers in the original, unfiltered list.
                        // - It then notifies the parent composable of the overall update.
                        updateVisibilityAll(
                            filteredList = filteredList,
                            originalList = originalList,
                            onMapLayerSelectionUpdated = onMapLayerSelectionUpdated,
                            isVisible = shouldBeVisible
                        )
                    },
                    layerDisplayItemList = filteredList // Pass the current displayed list
                )
            }

            // HorizontalDivider after the toggle buttons
            HorizontalDivider(
                modifier = Modifier.height(1.dp),
                color = ModusTheme.colors.secondaryContainer
            )

            // HierarchicalLayerList uses filteredList
            HierarchicalLayerList(
                layerList = filteredList,
                onItemUpdateVisibility = { updatedItem ->
                    // When a single layer's visibility is toggled by the user:
                    // - It updates this layer in 'filteredList' (current view).
                    // - It updates this layer in 'originalList' (with its new state).
                    // - It then notifies the parent with the single updated layer.
                    updateSingleItemVisibility(
                        filteredList = filteredList,
                        onMapLayerSelectionUpdatedItem = onMapLayerSelectionUpdatedItem,
                        originalList = originalList,
                        updatedItem = updatedItem
                    )
                },
                onItemUpdateSelectability = { updatedItem ->
                    // When a single layer's selectability is toggled by the user:
                    // - It updates this layer in 'filteredList' (current view).
                    // - It updates this layer in 'originalList' (with its new state).
                    // - It then notifies the parent with the single updated layer.
                    updateSingleItemSelectability(
                        filteredList = filteredList,
                        onMapLayerSelectionUpdatedItem = onMapLayerSelectionUpdatedItem,
                        originalList = originalList,
                        updatedItem = updatedItem
                    )
                }
            )
        } else if (layerDisplayItemList.isNotEmpty()) {
            // This is also reached when the current search matches no layer.
            LayersNotAvailable()
        }
    }
}

@Composable
fun LayersNotAvailable() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text(SharedRes.strings.layers_not_available),
            color = Color.Gray,
            fontSize = 18.sp
        )
    }
}

@Composable
private fun HierarchicalLayerList(
    layerList: SnapshotStateList<MapLayerSelectionModel>,
    onItemUpdateVisibility: (MapLayerSelectionModel) -> Unit,
    onItemUpdateSelectability: (MapLayerSelectionModel) -> Unit
) {
    val state = rememberLazyListState()

    LazyListScrollable(
        state = state,
        contentPadding = PaddingValues(bottom = 64.dp)
    ) {
        // sortedBy is stable, so layers with equal sortOrder keep their list order. This reads the
        // snapshot list, so any clear or addAll re-sorts the rows.
        val sortedItems = layerList.sortedBy { it.sortOrder }
        // Keys must be unique among top-level layers, because Compose lazy lists reject duplicate
        // keys. The key also keeps each row's remembered state attached to its layer when
        // filtering or sorting moves it.
        items(
            items = sortedItems,
            key = { layer -> layer.layerId }
        ) { layer ->
            ExpandableLayerItem(
                item = layer,
                level = 0,
                onItemUpdateVisibility = onItemUpdateVisibility,
                onItemUpdateSelectability = onItemUpdateSelectability
            )
        }
    }
}

@Composable
private fun ExpandableLayerItem(
    item: MapLayerSelectionModel,
    level: Int,
    onItemUpdateVisibility: (MapLayerSelectionModel) -> Unit,
    onItemUpdateSelectability: (MapLayerSelectionModel) -> Unit,
) {
    val children = item.children
    val isExpandable = children.isNotEmpty()
    // Create a remember block to manage the expanded state based on this specific item's ID
    var isExpanded by remember(item.layerId) { mutableStateOf(false) }

    Column { // Main column for the item and its expanded children
        HierarchicalLayerCell(
            item = item,
            level = level,
            isExpandable = isExpandable,
            isExpanded = isExpanded,
            onToggleExpand = {
                if (isExpandable) {
                    isExpanded = !isExpanded
                }
            },
            onItemUpdateVisibility = onItemUpdateVisibility,
            onItemUpdateSelectability = onItemUpdateSelectability
        )

        // Children are composed only while expanded. They are drawn in this Column, not as
        // separate lazy items, so a large expanded subtree is composed in full.
        if (isExpanded && isExpandable) {
            // Children are sorted on each composition, with the same stable ordering as the top
            // level.
            children.sortedBy { it.sortOrder }.forEach { child ->
                // Recursive call for child items, pass down the same callbacks
                ExpandableLayerItem(
                    item = child,
                    level = level + 1,
                    onItemUpdateVisibility = onItemUpdateVisibility,
                    onItemUpdateSelectability = onItemUpdateSelectability
                )
            }
        }

        // Determine if a divider should be shown
        val showDivider = if (level == 0) {
            true // Always show divider for top-level items
        } else {
            level > 0 && isExpandable // Show divider for expandable nested items
        }

        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp),
                color = ModusTheme.colors.secondaryContainer
            )
        }
    }
}

@Composable
private fun HierarchicalLayerCell(
    item: MapLayerSelectionModel,
    level: Int,
    isExpandable: Boolean,
    isExpanded: Boolean, // Passed from parent
    onToggleExpand: () -> Unit, // Passed from parent
    onItemUpdateVisibility: (MapLayerSelectionModel) -> Unit,
    onItemUpdateSelectability: (MapLayerSelectionModel) -> Unit
) {
    // Each nesting level indents by 24 dp. For example, level 2 starts 48 dp in.
    val indentation = (level * 24).dp
    val backgroundColor = when {
        // Only top-level rows with children get the accordion header color. Everything else uses
        // surface.
        level == 0 && isExpandable -> ModusTheme.colors.modusAccordionHeader
        else -> ModusTheme.colors.surface
    }

    // A click anywhere on the row toggles expansion. The checkbox and visibility button handle
    // their own clicks. Leaf rows ignore the click because onToggleExpand checks isExpandable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .clickable(onClick = onToggleExpand) // Use the passed onToggleExpand
            .padding(start = indentation),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the name take the free width, so the visibility button stays at the
        // right edge.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Expand/Collapse Icon
            if (isExpandable) {
                Icon(
                    painter = if (isExpanded) painterResource(SharedRes.images.chevron_up) else painterResource(
                        SharedRes.images.chevron_down
                    ),
                    contentDescription = "Expand/Collapse",
                    modifier = Modifier.size(24.dp)
                )
            } else {
                // This matches the 24 dp chevron so that checkboxes of leaf and expandable
                // siblings line up.
                Spacer(Modifier.width(24.dp)) // Placeholder for alignment
            }

            // Selectability Checkbox
            SelectToggleButton(item,
                onSelectableToggle = {
                    onItemUpdateSelectability(item.copy(isSearchable = !item.isSearchable))
                })

            // Layer Name Text
            val textStyle = when {
                level == 0 && isExpandable -> ModusTheme.typography.button3
                level > 0 && isExpandable -> ModusTheme.typography.h5
                else -> ModusTheme.typography.body1
            }

            Text(
                text = item.layerDisplayName,
                modifier = Modifier.padding(horizontal = 15.dp, vertical = 18.dp),
                textAlign = TextAlign.Start,
                style = textStyle
            )
        }

        // Visibility Toggle Button
        VisibleToggleButton(
            item, onVisibilityToggle = {
                onItemUpdateVisibility(item.copy(isVisible = !item.isVisible))
            }
        )
    }
}

@Composable
private fun SelectToggleButton(
    layer: MapLayerSelectionModel,
    onSelectableToggle: () -> Unit,
) {
    // Checkbox for selectability
    ModusCheckbox(
        modifier = Modifier
            .wrapContentSize(),
        checked = layer.isSearchable,
        onCheckedChange = {
            onSelectableToggle()
        },
        text = null,
        testTag = "mapLayerCheckBox"
    )
}

@Composable
internal fun VisibleToggleButton(
    layer: MapLayerSelectionModel,
    onVisibilityToggle: () -> Unit,
) {
    // Toggle button for layer visibility
    IconToggleButton(
        modifier = Modifier.size(50.dp),
        checked = layer.isVisible,
        onCheckedChange = { onVisibilityToggle() },
        content = {
            Crossfade(layer.isVisible) { isVisible ->
                val icon = when (isVisible) {
                    true -> painterResource(SharedRes.images.ic_map_visible)
                    else -> painterResource(SharedRes.images.ic_map_inVisible)
                }

                Image(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
            }
        },
    )
}

@Composable
private fun SelectAllToggleButton(
    onSelectAll: (Boolean) -> Unit,
    selectAllLayers: Boolean,
) {
    // Checkbox for selecting all layers
    ModusCheckbox(
        modifier = Modifier
            .wrapContentSize(),
        checked = selectAllLayers,
        onCheckedChange = {
            onSelectAll(it)
        },
        text = null
    )
}

@Composable
internal fun RowScope.VisibleAllToggleButton(
    onSelectAll: (Boolean) -> Unit,
    layerDisplayItemList: List<MapLayerSelectionModel>,
) {
    // The top-level list is never empty here, because the caller shows this button only when
    // filteredList is non-empty. With an empty list, all() would be true.
    val isAllVisible = layerDisplayItemList.all { it.isVisible }
    val isAnyVisible = layerDisplayItemList.any { it.isVisible }

    // Checked only when every layer is visible. A click from the partial or hidden state passes
    // true and makes all of them visible, and a click from fully visible passes false.
    IconToggleButton(
        modifier = Modifier.size(50.dp),
        checked = isAllVisible,
        onCheckedChange = { checked ->
            onSelectAll(checked)
        },
        content = {
            val icon = when {
                // The order matters: "all" must be tested before "any", because all-visible also
                // satisfies any-visible.
                isAllVisible -> painterResource(SharedRes.images.ic_map_visible)
                isAnyVisible -> painterResource(SharedRes.images.ic_map_partial_select_all)
                else -> painterResource(SharedRes.images.ic_map_inVisible)
            }

            Image(
                painter = icon,
                contentDescription = "Toggle All Visible",
                modifier = Modifier.fillMaxSize()
            )
        },
    )
}

/**
 * Filters a hierarchical list of items based on a search query.
 *
 * If the item name or any of its children contain the query, the item is retained.
 * Filtered children will preserve hierarchy until filtered out.
 *
 * @param query The search text.
 * @return A new list containing only the matching items (and their matching children).
 */
private fun filterHierarchicalList(
    layers: List<MapLayerSelectionModel>,
    query: String
): SnapshotStateList<MapLayerSelectionModel> {
    // A blank or whitespace-only query returns every layer unchanged, children included.
    if (query.isBlank()) return layers.toMutableStateList()

    // The query is lowercased and then trimmed. For example, " Road " becomes "road", which
    // matches "Roads" and "Main road".
    val lowerCaseQuery = query.lowercase().trim()

    return filterItems(lowerCaseQuery, layers).toMutableStateList()
}

/**
 * Recursively updates a hierarchical list of items by applying a transformation
 * to the item that matches the provided ID.
 *
 * @param layers The current list of items to search through.
 * @param updatedItemId The ID of the item to update.
 * @param onFound A lambda that receives the found item and returns a new copy with updates.
 * @return A new list with the specified item updated.
 */
private fun updateItemRecursively(
    layers: List<MapLayerSelectionModel>,
    updatedItemId: String,
    onFound: (MapLayerSelectionModel) -> MapLayerSelectionModel
): List<MapLayerSelectionModel> {
    // Every layer with the matching id at any depth is replaced. A matched layer's subtree is not
    // searched further, because onFound's result is used as is. Each ancestor that has children is
    // rebuilt as a copy even when nothing below it matches.
    return layers.map { currentLayer ->
        if (currentLayer.layerId == updatedItemId) {
            onFound(currentLayer)
        } else if (currentLayer.children.isNotEmpty()) {
            currentLayer.copy(
                children = updateItemRecursively(currentLayer.children, updatedItemId, onFound)
            )
        } else {
            currentLayer
        }
    }
}

// Helper function for recursive filtering
private fun filterItems(
    lowerCaseQuery: String,
    hierarchicalLayer: List<MapLayerSelectionModel>
): List<MapLayerSelectionModel> {
    // A layer is kept if its own name contains the query or any descendant matches, so ancestors
    // of a match stay visible.
    return hierarchicalLayer.mapNotNull { item ->
        val selfMatches = item.layerDisplayName
            .lowercase(Locale.ROOT)
            .contains(lowerCaseQuery)

        val filteredChildren = filterItems(
            lowerCaseQuery = lowerCaseQuery,
            hierarchicalLayer = item.children
        )

        if (selfMatches || filteredChildren.isNotEmpty()) {
            // A matching parent keeps only its matching children. For example, with query "road",
            // a parent "Roads" with children "Highway" and "Street" is kept with no children, so
            // it shows no chevron while the search is active.
            item.copy(children = filteredChildren)
        } else {
            null
        }
    }
}

/**
 * Updates a single item in the provided `originalList` by finding it (recursively)
 * and replacing its data with the data from the `updatedItem`.
 *
 * @param originalList The list to modify.
 * @param updatedItem The item that has been clicked, containing new isVisible and isSearchable states.
 */
private fun updateOriginalListForItem(
    originalList: MutableList<MapLayerSelectionModel>,
    updatedItem: MapLayerSelectionModel
) {
    // Only the two flags are taken from updatedItem. The children and other fields come from the
    // full tree, so a layer clicked while search had pruned its children keeps all of its children
    // in originalList.
    val updatedList =
        updateItemRecursively(originalList, updatedItem.layerId) { currentLayerInTree ->
            currentLayerInTree.copy(
                isVisible = updatedItem.isVisible,
                isSearchable = updatedItem.isSearchable
            )
        }

    // Clear and repopulate the original list to ensure the change is reflected.
    originalList.apply {
        clear()
        addAll(updatedList)
    }
}

/**
 * Applies the selectability of a specific item in both the filtered (UI) list and the original list.
 *
 * @param filteredList The list currently displayed in the UI.
 * @param onMapLayerSelectionUpdatedItem Callback to notify of the single item change.
 * @param originalList The underlying full list of layers.
 * @param updatedItem The item to be updated.
 */
private fun updateSingleItemSelectability(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdatedItem: (MapLayerSelectionModel) -> Unit,
    originalList: MutableList<MapLayerSelectionModel>,
    updatedItem: MapLayerSelectionModel
) {
    // Update the filteredList
    val updatedFilteredList =
        updateItemRecursively(filteredList, updatedItem.layerId) { currentLayerInTree ->
            currentLayerInTree.copy(isSearchable = updatedItem.isSearchable)
        }

    // The list is cleared and refilled rather than rebuilt, so the remembered SnapshotStateList
    // instance passed to the UI stays the same one.
    filteredList.apply {
        clear()
        addAll(updatedFilteredList)
    }

    // Also update the originalList using the same logic
    updateOriginalListForItem(originalList, updatedItem)

    // The parent gets the single item as it was in the displayed tree, so its children may be the
    // search-pruned subset.
    onMapLayerSelectionUpdatedItem(updatedItem)
}

/**
 * Applies the visibility of a specific item in both the filtered (UI) list and the original list.
 *
 * @param filteredList The list currently displayed in the UI.
 * @param onMapLayerSelectionUpdatedItem Callback to notify of the single item change.
 * @param originalList The underlying full list of layers.
 * @param updatedItem The item to be updated.
 */
private fun updateSingleItemVisibility(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdatedItem: (MapLayerSelectionModel) -> Unit,
    originalList: MutableList<MapLayerSelectionModel>,
    updatedItem: MapLayerSelectionModel
) {
    // Update the filteredList
    val updatedFilteredList =
        updateItemRecursively(filteredList, updatedItem.layerId) { currentLayerInTree ->
            currentLayerInTree.copy(isVisible = updatedItem.isVisible)
        }
    // The same instance is refilled so the UI keeps observing this SnapshotStateList.
    filteredList.apply {
        clear()
        addAll(updatedFilteredList)
    }

    // Also update the originalList using the same logic.
    updateOriginalListForItem(originalList, updatedItem)

    // The parent gets the single item as it was in the displayed tree, so its children may be the
    // search-pruned subset.
    onMapLayerSelectionUpdatedItem(updatedItem)
}

/**
 * Updates the visibility of all top-level layers in a list.
 */
private fun copyAllVisibility(
    layers: List<MapLayerSelectionModel>,
    isVisible: Boolean
): List<MapLayerSelectionModel> {
    return layers.map { layer ->
        layer.copy(isVisible = isVisible)
    }
}

/**
 * Updates the selectability (isSearchable) of all top-level layers in a list.
 */
private fun copyAllSearchability(
    layers: List<MapLayerSelectionModel>,
    isSearchable: Boolean
): List<MapLayerSelectionModel> {
    return layers.map { layer ->
        layer.copy(isSearchable = isSearchable)
    }
}

/**
 * Sets the visibility for all top-level layers in both the displayed (filtered) and original (full) lists.
 *
 * @param filteredList The list currently displayed in the UI.
 * @param originalList The underlying full list of layers.
 * @param onMapLayerSelectionUpdated Callback to notify the parent of the change.
 * @param isVisible The target visibility state for all layers.
 */
private fun updateVisibilityAll(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    originalList: MutableList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdated: (List<MapLayerSelectionModel>) -> Unit,
    isVisible: Boolean
) {
    // Create updated versions of the lists
    val updatedFilteredList = copyAllVisibility(filteredList, isVisible)
    // Every top-level layer in originalList is changed, including ones the current search hides.
    // Nested children keep their own isVisible.
    val updatedOriginalList = copyAllVisibility(originalList, isVisible)

    // Update the state of both lists
    filteredList.apply {
        clear()
        addAll(updatedFilteredList)
    }
    originalList.apply {
        clear()
        addAll(updatedOriginalList)
    }

    // Notify the parent with the complete, updated original list
    onMapLayerSelectionUpdated(updatedOriginalList)
}

/**
 * Sets the selectability for all top-level layers in both the displayed (filtered) and original (full) lists.
 *
 * @param filteredList The list currently displayed in the UI.
 * @param originalList The underlying full list of layers.
 * @param onMapLayerSelectionUpdated Callback to notify the parent of the change.
 * @param isSearchable The target selectability state for all layers.
 */
private fun updateSelectabilityAll(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    originalList: MutableList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdated: (List<MapLayerSelectionModel>) -> Unit,
    isSearchable: Boolean
) {
    // Create updated versions of the lists
    val updatedFilteredList = copyAllSearchability(filteredList, isSearchable)
    // Every top-level layer in originalList is changed, including ones hidden by the search.
    // Nested children keep their own isSearchable.
    val updatedOriginalList = copyAllSearchability(originalList, isSearchable)

    // Update the state of both lists
    filteredList.apply {
        clear()
        addAll(updatedFilteredList)
    }
    originalList.apply {
        clear()
        addAll(updatedOriginalList)
    }

    // Notify the parent with the complete, updated original list
    onMapLayerSelectionUpdated(updatedOriginalList)
}
