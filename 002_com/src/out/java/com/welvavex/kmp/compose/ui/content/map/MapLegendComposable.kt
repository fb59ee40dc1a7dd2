/*
 * Renders a searchable map legend panel: a search box above a lazy list of layers. Layers with at
 * most one legend item show as a single row. Layers with more show as a clickable header followed
 * by their items, which hide when the header is collapsed. View owns the shared state (the
 * lowercased search text and a map of layer id to expanded flag) and builds the list content
 * lambda that filters and groups layers each time it runs. ExpandableArea adds one layer's entries
 * to that list, and each row composable loads its legend icon in a LaunchedEffect into its own
 * state before drawing it.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.DeviceType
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

object MapLegendComposable {
    @Composable
    fun View(mapLegend: List<LayerLegend>) {
        // Saved across configuration changes; it holds the query already lowercased by the search
        // field's callback, so filtering only needs to lowercase the names.
        val searchText = rememberSaveable { mutableStateOf("") }

        // Starts with every layer id in the given legend mapped to true, so all groups open
        // expanded; readers also fall back to true for ids missing from the map.
        val isExpandedMap = rememberSavableSnapshotStateMap(
            init = {
                mapLegend.map {
                    it.id to true
                }.toMutableStateMap()
            }
        )

        val isCompactScreen = deviceType() == DeviceType.PHONE

        // Phones get the whole screen; other devices get a full-height panel fixed at 350 dp wide.
        val modifier: Modifier = if(isCompactScreen) Modifier.fillMaxSize() else Modifier
            .fillMaxHeight()
            .width(350.dp)

        Column(
            modifier = modifier.background(MaterialTheme.colors.onPrimary),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier.padding(16.dp)
                    .border(
                        border = BorderStroke(
                            1.dp,
                            ModusTheme.colors.onSurfaceVariant,
                        ),
                        shape = ModusTheme.shapes.standardButton,
                    ),
            ) {
                SearchField(
                    modifier = Modifier.fillMaxWidth()
                        .kmpTestTag("mapLegendSearchField"),
                    placeholder = LocalizedString.search,
                    onValueChange = remember(searchText) { {
                        searchText.value = it.lowercase()
                    }},
                    text = searchText.value,
                )
            }

            val state = rememberLazyListState()
            // Keyed on the state holders rather than their values, so the same lambda survives
            // typing and toggling; the current query and expanded flags are read each time the
            // list runs this lambda.
            val lazyContent: LazyListScope.() -> Unit = remember(mapLegend, searchText, isExpandedMap) { {
                // A layer stays if its own name or any of its items' names contains the query, and
                // a kept layer keeps all of its items. Example: the query "road" keeps a layer
                // named "Roads" and also a layer "Utilities" whose items are "Road culvert" and
                // "Pipe"; both of those items still show.
                val filteredLegendList = mapLegend.filter { it.name.lowercase().contains(searchText.value) ||
                        it.legend.any { legendItems -> legendItems.name.lowercase().contains(searchText.value) } }

                // Layers with zero or one item go to SINGLE, and those with two or more go to
                // EXPANDABLE. groupBy keeps input order inside each group, but every single layer
                // is listed before every expandable one.
                val separatedLists = filteredLegendList.groupBy { if (it.legend.size <= 1) {
                    LayerLegendView.SINGLE
                } else { LayerLegendView.EXPANDABLE } }

                val singleLegendList = separatedLists[LayerLegendView.SINGLE] // Layers which has 0 or 1 sublayer
                if(singleLegendList!=null) {
                    // Item keys are layer ids, so rows keep their identity while filtering removes
                    // their neighbours.
                    items(
                        count = singleLegendList.size,
                        key = { index: Int -> singleLegendList[index].id }
                    ) { index: Int ->
                        val layer = singleLegendList[index]
                        // A layer with no items yields null here: it still takes a list slot, but
                        // it draws nothing and only prints a message.
                        val legend = layer.legend.getOrNull(0)
                        if(legend != null)
                            SingleLegendHeader(layer.name, legend)
                        else
                            print("Could not find Legend")
                    }
                }

                val expandableList = separatedLists[LayerLegendView.EXPANDABLE]  // Layers which has multiple sublayers
                // Each layer's expanded flag defaults to true when absent, and the click handler
                // flips that same default, so a first click on an id missing from the map
                // collapses it.
                expandableList?.forEach { layer ->
                    ExpandableArea(
                        layerLegend = layer,
                        isExpanded = isExpandedMap[layer.id] ?: true,
                        onHeaderClick = {
                            isExpandedMap[layer.id] = !(isExpandedMap[layer.id] ?: true)
                        },
                    )
                }
            } }
            LazyListScrollable(state = state, content = lazyContent)
        }
    }

    /**
     * Not a composable: it only registers entries on the lazy list while the content lambda runs.
     * The header and each item row are separate list entries.
     */
    private fun LazyListScope.ExpandableArea(
        layerLegend: LayerLegend,
        isExpanded: Boolean,
        onHeaderClick: () -> Unit,
    ) {

        item (key = layerLegend.id) {
            ExpandableHeader(layerLegend.name, isExpanded) { onHeaderClick() }
        }

        val expandableList = layerLegend.legend
        // Item keys join the item id and the layer id, so the same item id under two layers does
        // not clash.
        items(
            count = expandableList.size,
            key = { index: Int -> expandableList[index].id + "_" + layerLegend.id }
        ) { index: Int ->
            val legend = expandableList[index]
            // Collapsed layers keep their item entries under the same keys but compose nothing in
            // them, so toggling only changes what those entries draw.
            if (isExpanded) {
                ExpandableContent(legend)
            }
        }
    }

    @Composable
    fun SingleLegendHeader(
        text: String,
        legend: LegendItem,
    ) {
        // Density converts the 24 dp icon size to pixels so the bitmap is decoded at its drawn
        // size; at density 2.0 that is 48 by 48 pixels.
        val density = LocalDensity.current
        val painterState = remember { mutableStateOf<ImageBitmap?>(null) }

        // Keyed on Unit, so the image loads once each time this row enters composition; a missing
        // image source or null bytes leave the state null.
        LaunchedEffect(Unit) {
            legend.imageSource?.let { imageSource ->
                imageSource.bytes()?.let { bytes ->
                    with (density) {
                        painterState.value = bytes.toImageBitmap(24.dp.toPx().toInt(), 24.dp.toPx().toInt())
                    }
                }
            }
        }

        Divider(
            color = ModusTheme.colors.background
        )

        Row (
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Until the bitmap arrives, or if it never does, only the text shows, without the icon
            // or its spacer.
            painterState.value?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Layer Image: $text",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit,
                )
                Spacer(modifier = Modifier.size(12.dp))
            }

            ModusText(
                text = text,
                modifier = Modifier.fillMaxWidth(),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onTertiary,
            )
        }
    }

    /**
     * Header for the group, clickable to toggle visibility of the group items
     *
     */
    @Composable
    fun ExpandableHeader(
        text: String,
        isExpanded: Boolean,
        onHeaderClicked: () -> Unit,
    ) {
        // Animates between 0 and 180 degrees, turning the down chevron to point up while the group
        // is expanded.
        val rotationState: Float by animateFloatAsState(targetValue = if (isExpanded) 180f else 0f)
        val onClick = remember(onHeaderClicked) { { onHeaderClicked() } }

        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .background(ModusTheme.colors.background)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1 lets the title take the remaining width, which pushes the chevron to the
            // end of the row.
            ModusText(
                text = text,
                modifier = Modifier.weight(1f),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurfaceVariant,
            )

            Spacer(modifier = Modifier.size(12.dp))

            Icon(
                painter = painterResource(SharedRes.images.chevron_down),
                modifier = Modifier
                    .size(24.dp)
                    .rotate(rotationState),
                contentDescription = "Legend open/close icon",
                tint = ModusTheme.colors.onTertiary,
            )
        }
    }

    /**
     * The collapsible content of the layer group
     */
    @Composable
    fun ExpandableContent(
        legend: LegendItem
    ) {
        val density = LocalDensity.current
        val painterState = remember { mutableStateOf<ImageBitmap?>(null) }

        // Same one-time loading as the single row: the icon is decoded at 24 dp in pixels and
        // stays absent if no bytes come back.
        LaunchedEffect(Unit) {
            legend.imageSource?.let { imageSource ->
                imageSource.bytes()?.let { bytes ->
                    with (density) {
                        painterState.value = bytes.toImageBitmap(24.dp.toPx().toInt(), 24.dp.toPx().toInt())
                    }
                }
            }
        }

        Divider(
            color = ModusTheme.colors.background
        )

        Row (
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            painterState.value?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Legend Image: ${legend.name}",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit,
                )

                Spacer(modifier = Modifier.size(12.dp))
            }

            ModusText(
                text = legend.name,
                modifier = Modifier.fillMaxWidth(),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onTertiary,
            )
        }
    }

    /**
     * Buckets that View uses to split the filtered layers by how many legend items each has.
     */
    private enum class LayerLegendView {
        SINGLE,
        EXPANDABLE
    }
}
