/*
 * Renders a searchable map legend as a panel: a search field on top and, below it, a lazily
 * scrolled list of layer legends sorted by name, where each root layer can unfold into nested
 * layers and legend entries. View holds the search text, a plain copy of the legend, a snapshot
 * list that is handed to filterLegends with the search state and is the list that gets drawn, and
 * a saveable map of expand flags keyed by layer id. HierarchicalLegendList sorts the shown roots
 * and passes each to ExpandableLegendItem, which recurses and picks a row style per node. Each row
 * style uses calculateIndentation for its start padding. Legend images are loaded in coroutines
 * through loadLegendImage into per-row state, and a row shows the image once that state is
 * non-null.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.content.map.legend.LegendItem
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Holds no fields of its own; all state lives in remember and rememberSaveable slots inside the
 * composables, so it exists only between compositions of the calling screen.
 */
object MapLegendComposable {

    // ============================================================================
    // MAIN COMPOSABLE FUNCTIONS
    // ============================================================================

    @Composable
    fun View(mapLegend: List<LayerLegend>) {
        // Maintain state for search functionality
        val searchTextState = rememberSaveable { mutableStateOf("") }
        // The raw text is read here so the filter effect below can be keyed on the value itself,
        // while the state object goes to filterLegends and to the field's change callback;
        // rememberSaveable keeps the text across configuration changes.
        val searchText = searchTextState.value

        // Store original and filtered legend lists
        val originalList = remember(mapLegend) { mapLegend.toMutableList() }
        // Both lists are rebuilt only when a different mapLegend arrives, because mapLegend is the
        // remember key; originalList is a plain copy, while filteredList is a SnapshotStateList,
        // so changes to its contents recompose the list below.
        val filteredList = remember(mapLegend) { mapLegend.toMutableStateList() }

        // Persistent expanded states for all legend items
        val expandedStateMap = rememberSaveable(saver = snapshotStateMapSaver()) {
            // Created empty once and not keyed on mapLegend, so it outlives legend reloads as well
            // as configuration changes, and an id keeps its entry for as long as the map lives.
            mutableStateMapOf<String, Boolean>()
        }

        // Initialize expanded states when mapLegend changes
        LaunchedEffect(mapLegend) {
            // Runs on first composition and again for each new mapLegend; a key change cancels any
            // unfinished previous run before relaunching.
            updateExpandedStates(expandedStateMap, originalList)
        }

        // Filter legend items based on search text
        LaunchedEffect(searchText, mapLegend) {
            // Keyed on both inputs: every keystroke cancels the running filter coroutine and
            // starts a new one, and a new legend is refiltered against the fresh originalList
            // using the current text.
            filterLegends(originalList, searchTextState, filteredList)
        }

        // Phones get a panel that fills the screen; every other device type gets a full-height
        // side panel fixed at 350dp wide.
        val isPhone = deviceType() == DeviceType.PHONE
        val legendModifier = if (isPhone) Modifier
            .fillMaxSize()
        else Modifier
            .fillMaxHeight()
            .width(350.dp)

        Column(
            modifier = legendModifier
                .background(ModusTheme.colors.surface)
        ) {
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .border(
                        BorderStroke(1.dp, ModusTheme.colors.onSurfaceVariant),
                        shape = ModusTheme.shapes.standardButton
                    )
            ) {
                // Edits write straight into searchTextState, which recomposes View with a new
                // searchText and so restarts the filter effect.
                SearchField(
                    Modifier.fillMaxWidth().kmpTestTag("mapLegendSearchField"),
                    false,
                    LocalizedString.search,
                    onValueChange = { searchTextState.value = it },
                    value = searchText
                )
            }

            // With no matches the list leaves composition entirely while the search field stays,
            // so the query can still be changed.
            if (filteredList.isNotEmpty()) {
                HierarchicalLegendList(
                    legendList = filteredList,
                    expandedStateMap = expandedStateMap
                )
            }
        }
    }

    @Composable
    private fun HierarchicalLegendList(
        legendList: SnapshotStateList<LayerLegend>,
        expandedStateMap: SnapshotStateMap<String, Boolean>
    ) {
        // The scroll position lives only while this list is composed, so it resets after
        // filteredList empties and the list is removed.
        val listState = rememberLazyListState()

        LazyListScrollable(
            state = listState,
        ) {
            // Sorting inside the content lambda means display order is always by name whatever
            // order filteredList holds; sortedBy is stable, so equal names keep their list order.
            val sortedLegendList = legendList.sortedBy { it.name }

            // Lazy list keys must not repeat, so layer ids must be unique among the root layers;
            // keying by id lets a row keep its remembered state when filtering or sorting moves
            // it.
            items(
                count = sortedLegendList.size,
                key = { index -> sortedLegendList[index].id }
            ) { index ->
                val layerLegend = sortedLegendList[index]
                // A root's whole subtree is composed inside this single lazy item, so only root
                // layers are laid out lazily and a large expanded tree is measured as one item.
                ExpandableLegendItem(
                    item = layerLegend,
                    level = 0,  // Starting at level 0 (root level)
                    expandedStateMap = expandedStateMap
                )
            }
        }
    }

    @Composable
    private fun ExpandableLegendItem(
        item: LayerLegend,
        level: Int,
        expandedStateMap: SnapshotStateMap<String, Boolean>
    ) {
        // Keyed on id only: the first value comes from the saved map, defaulting to expanded for
        // an id with no entry, and later changes to the map entry are not read back into this
        // state.
        val expandedState = remember(item.id) {
            mutableStateOf(expandedStateMap[item.id] ?: true)
        }
        val isExpanded = expandedState.value

        // Update the expanded state map whenever the expanded state changes
        LaunchedEffect(isExpanded) {
            // Because isExpanded is the key, this runs on first composition and after every
            // toggle; storeExpandedState receives the live state object rather than a copied
            // value.
            storeExpandedState(
                expandedStateMap = expandedStateMap,
                item = item,
                expandedState = expandedState
            )
        }

        Column {
            val hasChildren = item.children.isNotEmpty()
            val hasLegends = item.legend.isNotEmpty()

            // Branch order sets precedence: a node with children is drawn as a group even if it
            // also has legend entries, and those entries are then not shown; only childless nodes
            // reach the legend branches.
            when {
                hasChildren -> {
                    // INTERMEDIATE LAYER: Has children
                    HorizontalDivider(
                        modifier = Modifier.height(1.dp),
                        color = ModusTheme.colors.secondaryContainer
                    )
                    // A tap flips only this node's local flag; the effect above then passes the
                    // new state on.
                    ExpandableGroupHeader(
                        text = item.name,
                        level = level,
                        isExpanded = isExpanded,
                        onToggleExpand = { expandedState.value = !expandedState.value },
                    )
                    if (isExpanded) {
                        // Children are sorted by name and drawn one level deeper, which widens
                        // their indent; for example a root group at level 0 renders its children
                        // at level 1, where a multi-legend header switches to the h5 style.
                        item.children.sortedBy { it.name }.forEach { child ->
                            ExpandableLegendItem(
                                item = child,
                                level = level + 1,
                                expandedStateMap = expandedStateMap
                            )
                        }
                        // This closing divider exists only while expanded, so a collapsed group is
                        // marked by its top divider alone.
                        HorizontalDivider(
                            modifier = Modifier.height(1.dp),
                            color = ModusTheme.colors.secondaryContainer
                        )
                    }
                }

                hasLegends -> {
                    // A lone legend entry gets no header or toggle, so this node's expand flag has
                    // no visible effect, though it is still passed to storeExpandedState.
                    if (item.legend.size == 1) {
                        // SINGLE LEGEND: Show as simple row (no expansion)
                        SingleLegendRow(
                            text = item.name,
                            legend = item.legend.first(),
                            level = level,
                        )
                    } else {

                        // MULTIPLE LEGENDS: Show expandable list
                        ExpandableLegendsHeader(
                            text = item.name,
                            level = level,
                            isExpanded = isExpanded,
                            onToggleExpand = { expandedState.value = !expandedState.value }
                        )

                        if (isExpanded) {
                            // Legend entries keep their given order, unlike children, which are
                            // sorted; the key joins layer id and legend name, e.g. id "roads" and
                            // legend "Highway" give "roads_Highway", so equal legend names under
                            // different layers get separate image state.
                            item.legend.forEach { legend ->
                                LegendItemRow(
                                    legendItem = legend,
                                    level = level + 1,
                                    itemKey = "${item.id}_${legend.name}"
                                )
                            }
                            HorizontalDivider(
                                modifier = Modifier.height(1.dp),
                                color = ModusTheme.colors.secondaryContainer
                            )
                        }
                    }
                }

                else -> {
                    // BASE LAYER: No children, no legend - show as simple row
                    SimpleLayerRow(
                        text = item.name,
                        level = level,
                    )
                }
            }
        }
    }

    // ============================================================================
    // SPECIALIZED COMPOSABLES
    // ============================================================================

    @Composable
    private fun ExpandableGroupHeader(
        text: String,
        level: Int,
        isExpanded: Boolean,
        onToggleExpand: () -> Unit,
    ) {
        // Expanded maps to 180 degrees, so the downward chevron points up while open;
        // animateFloatAsState animates the turn on each toggle instead of jumping.
        val rotationState by animateFloatAsState(
            targetValue = if (isExpanded) 180f else 0f
        )

        // calculateIndentation turns the nesting level into a dp count used as start padding, so
        // deeper rows begin further right.
        val indentDp = calculateIndentation(level).dp

        // The click area is the whole padded row, not just the chevron.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.modusAccordionHeader)
                .clickable(onClick = onToggleExpand)
                .padding(start = indentDp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this inner row all the width that is left, so long names wrap
            // inside it.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.chevron_down),
                    contentDescription = "Expand/Collapse",
                    modifier = Modifier
                        .size(24.dp)
                        .rotate(rotationState),
                    tint = ModusTheme.colors.onTertiary
                )

                Spacer(Modifier.width(12.dp))
                ModusText(
                    text = text,
                    style = ModusTheme.typography.button4,
                    color = ModusTheme.colors.onSurfaceVariant
                )
            }
        }
    }

    @Composable
    private fun ExpandableLegendsHeader(
        text: String,
        level: Int,
        isExpanded: Boolean,
        onToggleExpand: () -> Unit
    ) {
        val rotationState by animateFloatAsState(
            targetValue = if (isExpanded) 180f else 0f
        )

        val indentDp = calculateIndentation(level).dp

        // Same layout as the group header but on the onPrimary background, which sets multi-legend
        // layers apart from the accordion-coloured layer groups.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.onPrimary)
                .clickable(onClick = onToggleExpand)
                .padding(start = indentDp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.chevron_down),
                    contentDescription = "Expand/Collapse",
                    modifier = Modifier
                        .size(24.dp)
                        .rotate(rotationState),
                    tint = ModusTheme.colors.onTertiary
                )

                Spacer(Modifier.width(12.dp))
                // Only level 1 gets h5; a multi-legend layer at root level 0 or at level 2 and
                // deeper uses body1.
                val textStyle =
                    when (level) {
                        1 -> {
                            ModusTheme.typography.h5
                        }

                        else -> {
                            ModusTheme.typography.body1
                        }
                    }
                ModusText(
                    text = text,
                    style = textStyle,
                    color = ModusTheme.colors.onTertiary
                )
            }
        }
    }

    @Composable
    private fun SingleLegendRow(
        text: String,
        legend: LegendItem,
        level: Int,
    ) {
        // Density is read during composition because the effect's coroutine cannot read
        // composition locals itself.
        val density = LocalDensity.current
        val imageBitmapState = remember { mutableStateOf<ImageBitmap?>(null) }

        val indentDp = calculateIndentation(level).dp

        // Keyed on Unit, the load runs once when the row enters composition and is not repeated on
        // recomposition; it is cancelled if the row leaves composition, for example when its
        // parent collapses.
        LaunchedEffect(Unit) {
            loadLegendImage(legend, density, imageBitmapState)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.onPrimary)
                .padding(start = indentDp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(24.dp))
            // Until a bitmap arrives, neither the image nor its trailing spacer is drawn, so the
            // text starts at indent + 24dp and moves to indent + 60dp (24 + 24 image + 12) once
            // the load finishes.
            imageBitmapState.value?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Layer Image: $text",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.width(12.dp))
            }


            ModusText(
                text = text,
                style = ModusTheme.typography.body1,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onTertiary
            )

        }
    }

    /**
     * itemKey defaults to the legend name; ExpandableLegendItem passes the id-prefixed key
     * instead.
     */
    @Composable
    private fun LegendItemRow(
        legendItem: LegendItem,
        level: Int,
        itemKey: String = legendItem.name
    ) {
        val density = LocalDensity.current
        // Both this state and the effect below are keyed on itemKey, so a new key resets the
        // bitmap to null and starts a fresh load.
        val imageBitmapState = remember(itemKey) { mutableStateOf<ImageBitmap?>(null) }

        val indentDp = calculateIndentation(level).dp

        LaunchedEffect(itemKey) {
            loadLegendImage(legendItem, density, imageBitmapState)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.onPrimary)
                .padding(start = indentDp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(24.dp))
            imageBitmapState.value?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Legend Image: ${legendItem.name}",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.width(12.dp))
            }

            ModusText(
                text = legendItem.name,
                style = ModusTheme.typography.body1,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onTertiary
            )
        }
    }

    @Composable
    private fun SimpleLayerRow(
        text: String,
        level: Int,
    ) {
        val indentDp = calculateIndentation(level).dp
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.onPrimary)
                .padding(start = indentDp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // At level L the text starts at indent(L) + 36dp, the same x as header text at that
            // level, whereas a SingleLegendRow with a loaded image sits 24dp further right.
            Spacer(Modifier.width(24.dp + 12.dp)) // Aligned with icon + spacing
            ModusText(
                text = text,
                style = ModusTheme.typography.body1,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onTertiary,
            )
        }
    }


}
