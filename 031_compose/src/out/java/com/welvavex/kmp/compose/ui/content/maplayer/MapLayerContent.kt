/*
 * Renders a map layer panel: a search field, a header row with select-all and show-all toggles,
 * and a recursive, expandable tree of layers where each row has a searchable checkbox and a
 * visibility toggle. MapLayerContent keeps two copies of the tree: originalList, a plain list
 * holding the full tree, and filteredList, a snapshot list that drives the UI and holds only the
 * rows matching the query. Each toggle goes through an update helper in a fixed order: rewrite
 * filteredList, mirror the change into originalList, then call the parent's callback.
 * filterHierarchicalList and updateItemRecursively build new trees by copying nodes and never
 * mutate the models they receive.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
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

/**
 * A blank or whitespace-only query returns every layer unfiltered. Any other query is lowercased
 * and trimmed first, so "  Roads " is matched as "roads".
 */
private fun filterHierarchicalList(layers: List<MapLayerSelectionModel>, query: String): SnapshotStateList<MapLayerSelectionModel> {
    if (query.isBlank()) return layers.toMutableStateList()
    val lowercaseQuery = query.lowercase().trim()
    return filterHierarchicalListItems(lowercaseQuery, layers).toMutableStateList()
}

/**
 * Returns a new tree in which every node whose layerId equals updatedItemId is replaced by
 * onFound's result. A matched node's children are not searched further, because onFound receives
 * the whole node. Every node that has children is copied even when nothing below it matches.
 */
private fun updateItemRecursively(layers: List<MapLayerSelectionModel>, updatedItemId: String, onFound: (MapLayerSelectionModel) -> MapLayerSelectionModel): List<MapLayerSelectionModel> {
    return layers.map { currentLayer ->
        when {
            currentLayer.layerId == updatedItemId -> onFound(currentLayer)
            currentLayer.children.isNotEmpty() -> currentLayer.copy(children = updateItemRecursively(currentLayer.children, updatedItemId, onFound))
            else -> currentLayer
        }
    }
}

@Composable
fun MapLayerContent(
    layerDisplayItemList: Collection<MapLayerSelectionModel>,
    onMapLayerSelectionUpdatedItem: (MapLayerSelectionModel) -> Unit,
    onMapLayerSelectionUpdated: (List<MapLayerSelectionModel>) -> Unit,
    trackSearchEvent: () -> Unit,
) {
    // rememberSaveable keeps the query across configuration changes. filteredList is only
    // remembered, so the LaunchedEffect below re-applies the saved query after it is rebuilt.
    var searchTextFieldValue by rememberSaveable { mutableStateOf("") }
    // originalList holds the unfiltered tree, so toggles made during a search also reach the
    // stored copy of rows the filter hides. Both are keyed on layerDisplayItemList, so a new list
    // passed by the parent rebuilds them.
    val originalList = remember(layerDisplayItemList) { layerDisplayItemList.toMutableList() }
    val filteredList = remember(layerDisplayItemList) { layerDisplayItemList.toMutableStateList() }

    // Runs on first composition and whenever the query or the list changes. The filtered list is
    // rebuilt from layerDisplayItemList as passed in, not from originalList.
    LaunchedEffect(searchTextFieldValue, layerDisplayItemList) {
        // The list is cleared and refilled in place rather than replaced, because the header and
        // the tree read this same remembered SnapshotStateList instance.
        filteredList.clear()
        filteredList.addAll(filterHierarchicalList(layerDisplayItemList.toList(), searchTextFieldValue))
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.onPrimary)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
                // The search field appears whenever the parent passed any layers, even while the
                // current query matches nothing.
                if (layerDisplayItemList.isNotEmpty()) {
                    Box(
                        modifier = Modifier.border(BorderStroke(1.dp, color = ModusTheme.colors.tertiary)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        SearchField(
                            modifier = Modifier.fillMaxWidth()
                                .kmpTestTag("featureLayerSearchField"),
                            strSearchHint = LocalizedString.search,
                            onTextFieldValueChange = {
                                searchTextFieldValue = it
                                trackSearchEvent.invoke()
                            },
                            textFieldValue = searchTextFieldValue
                        )
                    }
                } else {
                    // An empty input list shows this message here, and the else-if branch further
                    // down is skipped, so the message appears only once.
                    LayersNotAvailable()
                }

                // Empty only when the query matched nothing, or when the input itself is empty.
                if (filteredList.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(color = ModusTheme.colors.modusAccordionHeader),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Only the top-level rows are checked here. The checkbox shows as checked
                        // when each of them is searchable, whatever state their children are in.
                        val allSearchable = filteredList.all { it.isSearchable }
                        // The lambda receives the Boolean reported by the checkbox.
                        // updateSelectabilityAll applies it to the full originalList as well, so
                        // rows hidden by the current query are changed too.
                        SelectAllToggleButton(onSelectAll = {
                            updateSelectabilityAll(filteredList, originalList, onMapLayerSelectionUpdated, it)
                        }, selectAllLayers = allSearchable)

                        ModusText(
                            text = text(SharedRes.strings.filter_option_status_select_all),
                            textAlign = TextAlign.Start,
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 15.dp, vertical = 18.dp),
                            style = ModusTheme.typography.h5,
                            color = ModusTheme.colors.onSurface
                        )
                        // Like select-all, this writes to originalList as a whole, not just to the
                        // visible rows, and it sets only the top-level isVisible flags.
                        VisibleAllToggleButton(onSelectAll = {
                            updateVisibilityAll(filteredList, originalList, onMapLayerSelectionUpdated, it)
                        }, layerDisplayItemList = filteredList)
                    }
                    HorizontalDivider(
                        modifier = Modifier.height(1.dp),
                        color = ModusTheme.colors.secondaryContainer
                    )
                    HierarchicalLayerList(
                        layerList = filteredList,
                        onItemUpdateVisibility = { updatedItem ->
                            updateSingleItemVisibility(filteredList,onMapLayerSelectionUpdatedItem,  originalList, updatedItem)
                        },
                        onItemUpdateSelectability = { updatedItem ->
                            updateSingleItemSelectability(filteredList, onMapLayerSelectionUpdatedItem, originalList, updatedItem)
                        }
                    )
                } else if (layerDisplayItemList.isNotEmpty()) {
                    // The query matched nothing even though layers exist.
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
    // A bottom content padding of 64dp keeps the last row from ending flush with the bottom edge.
    LazyListScrollable(lazyListState = state, contentPadding = PaddingValues(bottom = 64.dp)) {
        // The top level is re-sorted by sortOrder on every composition, and nested levels are
        // sorted in ExpandableLayerItem. The stored list order is never changed.
        val sortedItems = layerList.sortedBy { it.sortOrder }
            // Compose lazy lists reject duplicate keys, so top-level layerIds must be unique.
            // Keying by layerId lets a row keep its expansion state when a refilter moves it to a
            // new position.
            items(
                items = sortedItems,
                key = { layer -> layer.layerId }
            ) { item ->
                ExpandableLayerItem(
                    item = item,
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
    onItemUpdateSelectability: (MapLayerSelectionModel) -> Unit
) {
    val hasChildren = item.children.isNotEmpty()
    // Rows start collapsed. Nested children are emitted in a forEach without keys, so keying
    // remember on layerId resets the state when a different layer lands in the same slot.
    var isExpanded by remember(item.layerId) { mutableStateOf(false) }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HierarchicalLayerCell(
            item = item,
            level = level,
            hasChildren = hasChildren,
            isExpanded = isExpanded,
            onToggleExpand = { if (hasChildren) isExpanded = !isExpanded },
            onItemUpdateVisibility = onItemUpdateVisibility,
            onItemUpdateSelectability = onItemUpdateSelectability
        )
        // Children are composed right under their parent's cell, one level deeper, which adds 24dp
        // more indentation per level.
        if (isExpanded && hasChildren) {
            item.children.sortedBy { it.sortOrder }.forEach { child ->
                // Pass the callbacks down recursively
                ExpandableLayerItem(
                    item = child,
                    level = level + 1,
                    onItemUpdateVisibility = onItemUpdateVisibility,
                    onItemUpdateSelectability = onItemUpdateSelectability
                )
            }
        }

        // Every top-level entry gets a divider, and so does every nested parent. The divider sits
        // below the expanded children. Nested leaves get none.
        val showDivider =   level == 0 || (level > 0 && hasChildren)
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.height(1.dp),
                color = ModusTheme.colors.secondaryContainer
            )
        }

    }
}

/**
 * The whole row is clickable to expand, and onToggleExpand does nothing for leaves. The checkbox
 * and the visibility button report a copy of item with one flag flipped. While a search is active,
 * that copy carries the filtered children.
 */
@Composable
private fun HierarchicalLayerCell(
    item: MapLayerSelectionModel,
    level: Int,
    hasChildren: Boolean,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onItemUpdateVisibility: (MapLayerSelectionModel) -> Unit,
    onItemUpdateSelectability: (MapLayerSelectionModel) -> Unit
) {
    // Indentation is based on level. 0 for top-level, 1 for first child, etc.
    val indentation = (level * 24).dp

    // Define background color based on level and parent status
    val backgroundColor =
        if (level == 0 && hasChildren) ModusTheme.colors.modusAccordionHeader else ModusTheme.colors.surface

    // Start padding grows by 24dp per level: level 0 gets 0dp, level 2 gets 48dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .clickable(onClick = onToggleExpand)
            .padding(start = indentation, top = 0.dp, end = 0.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            if (hasChildren) {
                val imageVector =
                if (isExpanded) {
                    painterResource(SharedRes.images.chevron_up)
                } else {
                    painterResource(SharedRes.images.chevron_down)
                }

                Icon(
                    painter = imageVector,
                    contentDescription = "Expand/Collapse",
                    modifier = Modifier.size(24.dp)
                )
            } else {
                // A leaf gets a 24dp spacer where a parent shows its chevron, so the checkboxes of
                // leaves and parents at the same level line up.
                Spacer(modifier = Modifier.width(24.dp))
            }
            SelectToggleButton(
                layer = item,
                onSelectableToggle = {
                    onItemUpdateSelectability(item.copy(isSearchable = !item.isSearchable))
                }
            )


            // Three text styles: one for top-level parents, one for nested parents, and body1 for
            // every leaf at any depth.
            val style =  if (level == 0 && hasChildren){
                ModusTheme.typography.button4
            } else if (level > 0 && hasChildren) {
                ModusTheme.typography.h5
            }
            else {
                ModusTheme.typography.body1
            }

            Text(
                text = item.layerDisplayName,
                modifier = Modifier
                    .padding(horizontal = 15.dp, vertical = 18.dp),
                textAlign = TextAlign.Start,
                style = style
            )
         }

        // The visibility toggle sits outside the weighted inner Row, so it stays pinned at the
        // row's end.
        VisibleToggleButton(layer = item,
            onVisibilityToggle = {
                onItemUpdateVisibility(item.copy(isVisible = !item.isVisible))
            }
        )

    }
}
@Composable
private fun SelectToggleButton(
    layer: MapLayerSelectionModel,
    onSelectableToggle: () -> Unit
) {
    val isSearchable = layer.isSearchable
    // The Boolean from the checkbox is ignored. The caller flips item.isSearchable itself, so the
    // new value always comes from the model.
    ModusCheckbox(
        modifier = Modifier.wrapContentSize(),
        errorText = null,
        checked = isSearchable,
        onCheckedChange = { onSelectableToggle() },
        tag = "mapLayerCheckBox"
    )
}
@Composable
fun VisibleToggleButton(
    layer: MapLayerSelectionModel,
    onVisibilityToggle: () -> Unit
) {
    val isVisible = layer.isVisible
    // onCheckedChange ignores the new value passed in, and the caller flips layer.isVisible
    // instead.
    IconToggleButton(
        checked = isVisible,
        onCheckedChange = { onVisibilityToggle() },
        modifier = Modifier.size(50.dp)
    ) {
        // Crossfade animates the swap between the visible and hidden icons whenever
        // layer.isVisible changes.
        Crossfade(targetState = layer.isVisible) { visible ->
            if (visible) {
                Icon(
                    painter = painterResource(SharedRes.images.ic_map_visible),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified
                )
            } else {
                Icon(
                    painter = painterResource(SharedRes.images.ic_map_inVisible),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified
                )
            }
        }
    }
}

@Composable
private fun SelectAllToggleButton(
    onSelectAll: (Boolean) -> Unit,
    selectAllLayers: Boolean
) {
    ModusCheckbox(
        modifier = Modifier.wrapContentSize(),
        errorText = null,
        checked = selectAllLayers,
        onCheckedChange = onSelectAll,
    )
}
@Composable
fun RowScope.VisibleAllToggleButton(
    onSelectAll: (Boolean) -> Unit,
    layerDisplayItemList: List<MapLayerSelectionModel>
) {
    // Both checks look only at top-level entries. With 2 of 3 entries visible, isAllVisible is
    // false and isAnyVisible is true, so the partial icon is shown.
    val isAllVisible = layerDisplayItemList.all { it.isVisible }
    val isAnyVisible = layerDisplayItemList.any { it.isVisible }

    // IconToggleButton passes !checked. From the partial or hidden state a tap sends true and
    // shows everything, and from the all-visible state it sends false.
    IconToggleButton(
        checked = isAllVisible,
        onCheckedChange = onSelectAll,
        modifier = Modifier.size(50.dp)
    ) {
        val painter = when {
            isAllVisible -> painterResource(SharedRes.images.ic_map_visible)
            isAnyVisible -> painterResource(SharedRes.images.ic_map_partial_select_all)
            else -> painterResource(SharedRes.images.ic_map_inVisible)
        }

        Image(
            painter = painter,
            contentDescription = "Toggle All Visible",
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Keeps an item if its lowercased name contains the query or any descendant is kept. Its children
 * are replaced by the filtered ones. For a parent "Roads" with children "Bridges" and "Tunnels",
 * the query "road" yields Roads with no children, while "bridge" yields Roads containing only
 * Bridges.
 */
private fun filterHierarchicalListItems(
    lowerCaseQuery: String,
    items: List<MapLayerSelectionModel>
): List<MapLayerSelectionModel> {
    return items.mapNotNull { item ->
        val matchesItself = item.layerDisplayName.lowercase().contains(lowerCaseQuery)
        val filteredChildren = filterHierarchicalListItems(lowerCaseQuery, item.children)

        if (matchesItself || filteredChildren.isNotEmpty()) {
            item.copy(children = filteredChildren)
        } else {
            null
        }
    }
}

/**
 * Copies only the two flags onto the matching node in the full tree, so that node keeps its
 * complete children even when updatedItem came from a pruned, filtered copy.
 */
private fun updateOriginalListForItem(
    originalList: MutableList<MapLayerSelectionModel>,
    updatedItem: MapLayerSelectionModel
) {
    val newList = updateItemRecursively(originalList, updatedItem.layerId) { existingItem ->
        existingItem.copy(
            isVisible = updatedItem.isVisible,
            isSearchable = updatedItem.isSearchable
        )
    }
    // The list is rewritten in place because originalList is a remembered reference that the other
    // handlers also hold. It is not snapshot state, so this write triggers no recomposition.
    originalList.clear()
    originalList.addAll(newList)
}

/**
 * Changes only the toggled node. Neither its children nor its parent are updated. updatedItem is
 * passed to the callback as built by the row, so during a search it carries only the filtered
 * children.
 */
private fun updateSingleItemSelectability(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdatedItem: (MapLayerSelectionModel) -> Unit,
    originalList: MutableList<MapLayerSelectionModel>,
    updatedItem: MapLayerSelectionModel
) {
    // Only isSearchable is copied onto the filtered node, so any other field that differs on
    // updatedItem is ignored here.
    val newList = updateItemRecursively(filteredList, updatedItem.layerId) { it.copy(isSearchable = updatedItem.isSearchable) }
    filteredList.clear()
    filteredList.addAll(newList)
    updateOriginalListForItem(originalList, updatedItem)
    onMapLayerSelectionUpdatedItem(updatedItem)
}

/**
 * Same flow as updateSingleItemSelectability, but for isVisible. It also does not cascade to
 * children.
 */
private fun updateSingleItemVisibility(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdatedItem: (MapLayerSelectionModel) -> Unit,
    originalList: MutableList<MapLayerSelectionModel>,
    updatedItem: MapLayerSelectionModel
) {
    val newList = updateItemRecursively(filteredList, updatedItem.layerId) { it.copy(isVisible = updatedItem.isVisible) }
    filteredList.clear()
    filteredList.addAll(newList)
    updateOriginalListForItem(originalList, updatedItem)
    onMapLayerSelectionUpdatedItem(updatedItem)
}

/**
 * Changes only the top level. Nested children keep their own isVisible values.
 */
private fun mapVisibility(isVisible: Boolean, layers: List<MapLayerSelectionModel>) =
    layers.map { it.copy(isVisible = isVisible) }

/**
 * Recurses through every depth, unlike mapVisibility, so select-all reaches nested layers.
 */
private fun mapSelectability(isSearchable: Boolean, layers: List<MapLayerSelectionModel>): List<MapLayerSelectionModel> =
    layers.map { it.copy(isSearchable = isSearchable, children = mapSelectability(isSearchable, it.children)) }

/**
 * Both lists are mapped before either one is written. The callback receives the whole unfiltered
 * top-level list, not the visible subset.
 */
private fun updateVisibilityAll(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    originalList: MutableList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdated: (List<MapLayerSelectionModel>) -> Unit,
    isVisible: Boolean
) {
    val updatedFilteredList = mapVisibility(isVisible, filteredList)
    val updatedOriginalList = mapVisibility(isVisible, originalList)

    // The filtered list is updated first, so the UI reflects the change, and originalList follows.
    filteredList.clear()
    filteredList.addAll(updatedFilteredList)

    originalList.clear()
    originalList.addAll(updatedOriginalList)

    // The list passed here is the same one now stored in originalList.
    onMapLayerSelectionUpdated(updatedOriginalList)
}

/**
 * Entries at every depth get the new isSearchable, nested children included. The
 * callback receives the whole unfiltered top-level list.
 */
private fun updateSelectabilityAll(
    filteredList: SnapshotStateList<MapLayerSelectionModel>,
    originalList: MutableList<MapLayerSelectionModel>,
    onMapLayerSelectionUpdated: (List<MapLayerSelectionModel>) -> Unit,
    isSearchable: Boolean
) {
    // Both trees are mapped first, and then each stored list is replaced in place. filteredList is
    // updated before originalList, the same order the single-item handlers use.
    val updatedFilteredList = mapSelectability(isSearchable, filteredList)
    val updatedOriginalList = mapSelectability(isSearchable, originalList)

    filteredList.clear()
    filteredList.addAll(updatedFilteredList)

    originalList.clear()
    originalList.addAll(updatedOriginalList)

    onMapLayerSelectionUpdated(updatedOriginalList)
}
