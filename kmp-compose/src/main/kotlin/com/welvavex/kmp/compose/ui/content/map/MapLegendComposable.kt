/*
 * Renders a searchable map legend panel. Layers are filtered by the typed text, then split into
 * layers with at most one legend item, shown as a single row, and layers with several items, shown
 * as a clickable header over their item rows. Each layer's open or closed flag is kept by id in a
 * SnapshotStateMap, which survives saved-state restoration through a Saver that turns it into a
 * list of pairs. Every row loads its own image in a LaunchedEffect and shows only its text until
 * the bitmap arrives.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateMap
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

object MapLegendComposable {

    @Composable
    fun View(mapLegend: List<LayerLegend>) {
        // 1. Ortak state'ler en üstte
        var searchText by rememberSaveable { mutableStateOf("") }
        // Every layer id starts as true, so all multi-item layers open expanded. The init lambda
        // runs only when no saved map exists, so layers added to mapLegend later have no entry and
        // are read through the `?: true` fallbacks below.
        val isExpandedMap = rememberSavableSnapshotStateMap {
            mapLegend.map { layer -> layer.id to true }.toMutableStateMap()
        }

        // 2. Cihaz tipi ve Modifier
        val isCompactScreen = deviceType() == DeviceType.PHONE
        // Phones take the whole screen; other devices get a fixed 350dp column at full height.
        val containerModifier = if (isCompactScreen) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .fillMaxHeight()
                .width(350.dp)
        }

        Column(
            modifier = containerModifier
                .background(color = MaterialTheme.colors.onPrimary)
        ) {
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .border(BorderStroke(1.dp, ModusTheme.colors.onSurfaceVariant), shape = ModusTheme.shapes.standardButton)
            ) {
                // The text is lowercased before it is stored, so the field itself shows lowercase
                // and the filter below matches without regard to case: typing "Road" stores
                // "road", which matches a layer named "Main Road".
                SearchField(
                    modifier = Modifier.fillMaxWidth().kmpTestTag("mapLegendSearchField"),
                    searchHint = LocalizedString.search,
                    onSearchTextChange = { newTextFieldValue ->
                        searchText = newTextFieldValue.lowercase()
                    },
                    searchText = searchText,
                )
            }

            // Created outside the lazy content lambda, so the scroll position persists across
            // recompositions caused by typing or toggling.
            val state = rememberLazyListState()

            LazyListScrollable(
                state = state,
            ) {
                // An empty search keeps every layer, since contains("") is always true. A layer
                // kept because one item name matched still lists all of its items, not only the
                // matching one.
                val filteredLayers = mapLegend.filter { layer ->
                    layer.name.lowercase().contains(searchText) ||
                            layer.legend.any { legendItem ->
                                legendItem.name.lowercase().contains(searchText)
                            }
                }

                // Layers with zero or one legend item both become SINGLE; a SINGLE layer with zero
                // items renders nothing, because firstOrNull yields null.
                val groupedByType = filteredLayers.groupBy { layer ->
                    if (layer.legend.size <= 1) LayerLegendView.SINGLE else LayerLegendView.EXPANDABLE
                }

                // All SINGLE layers are emitted before any EXPANDABLE layer, whatever their order
                // in mapLegend; within each group the original order is kept.
                groupedByType[LayerLegendView.SINGLE]?.let { singleLegendLayers ->
                    items(items = singleLegendLayers, key = { it.id }) { layer ->
                        layer.legend.firstOrNull()?.let { legend ->
                            SingleLegendHeader(text = layer.name, legend = legend)
                        }
                    }
                }

                // The expanded flag is read here, during lazy content building, so a toggle writes
                // to the state map, rebuilds this content and passes the new value to
                // ExpandableArea.
                groupedByType[LayerLegendView.EXPANDABLE]?.forEach { layer ->
                    val isExpandable = isExpandedMap[layer.id] ?: true
                    ExpandableArea(layerLegend = layer, isExpanded = isExpandable) {
                        // A missing entry counts as expanded, so the first click on such a layer
                        // writes false and collapses it.
                        isExpandedMap[layer.id] = !(isExpandedMap[layer.id] ?: true)
                    }
                }
            }
        }
    }

    /**
     * Grouping key that decides which of the two row layouts a layer gets.
     */
    private enum class LayerLegendView {
        SINGLE,
        EXPANDABLE
    }

    private fun LazyListScope.ExpandableArea(
        layerLegend: LayerLegend,
        isExpanded: Boolean,
        onHeaderClick: () -> Unit
    ) {
        // Header keys are the bare layer id, as are the SINGLE row keys; this relies on ids being
        // unique across mapLegend, because each lazy key must be unique.
        item(key = layerLegend.id) {
            ExpandableHeader(
                text = layerLegend.name,
                isExpanded = isExpanded,
                onHeaderClicked = onHeaderClick
            )
        }
        // Item keys join item id and layer id, so the same item id can appear under two layers
        // without clashing: item "7" under layer "roads" gets key "7_roads".
        items(
            items = layerLegend.legend,
            key = { legendItem -> "${legendItem.id}_${layerLegend.id}" }
        ) { legendItem ->
            if (isExpanded) {
                // Collapsed layers still register one lazy item per legend entry, but each
                // composes nothing and takes no height.
                ExpandableContent(legend = legendItem)
            }
        }
    }

    @Composable
    internal fun SingleLegendHeader(text: String, legend: LegendItem) {
        val density = LocalDensity.current
        // Starts as null; loadLegendImage receives this holder and the current density and is
        // expected to fill it once the image is ready.
        val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

        // Resmi yük
        LaunchedEffect(Unit) {
            // Keyed on Unit, so the load runs once while the row stays in composition; a row
            // scrolled out and back in starts over and loads again.
            loadLegendImage(legend, density, imageBitmap)
        }

        Divider(color = ModusTheme.colors.background)
        Row(
            modifier = Modifier.padding(16.dp, 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // The image and its 12dp spacer appear only after the bitmap is set, so the text
            // shifts right when the image arrives.
            imageBitmap.value?.let { bitmap ->
                Image(
                    bitmap = bitmap,
                    contentDescription = "Layer Image: $text",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.size(12.dp))
            }
            ModusText(
                text = text,
                modifier = Modifier.fillMaxWidth(),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onTertiary
            )
        }
    }

    @Composable
    private fun ExpandableHeader(text: String, isExpanded: Boolean, onHeaderClicked: () -> Unit) {
        // Rotates the down chevron smoothly to 180 degrees when the layer is expanded and back to
        // 0 when it is collapsed.
        val rotationState by animateFloatAsState(if (isExpanded) 180f else 0f)
        Row(
            modifier = Modifier
                .clickable {
                    onHeaderClicked()
                }
                .background(
                    color = ModusTheme.colors.background
                )
                .padding(16.dp, 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) lets the title take the remaining width, which keeps the chevron at the
            // row's right edge.
            ModusText(
                text = text,
                modifier = Modifier.weight(1f),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurfaceVariant
            )
            Spacer(modifier = Modifier.size(12.dp))
            Icon(
                painter = painterResource(SharedRes.images.chevron_down),
                contentDescription = "Legend open/close icon",
                modifier = Modifier.size(24.dp).rotate(rotationState),
                tint = ModusTheme.colors.onTertiary
            )
        }
    }

    /**
     * Same layout and image loading as SingleLegendHeader, but the label is the item's own name
     * rather than the layer name.
     */
    @Composable
    internal fun ExpandableContent(legend: LegendItem) {

        val density = LocalDensity.current
        val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

        // Resmi yük
        LaunchedEffect(Unit) {
            loadLegendImage(legend, density, imageBitmap)
        }

        Divider(color = ModusTheme.colors.background)
        Row(
            modifier = Modifier.padding(16.dp, 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            imageBitmap.value?.let { bitmap ->
                Image(
                    bitmap = bitmap,
                    contentDescription = "Legend Image: ${legend.name}",
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.size(12.dp))
            }
            ModusText(
                text = legend.name,
                modifier = Modifier.fillMaxWidth(),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onTertiary
            )
        }
    }
}

/**
 * init is used only on first creation; after recreation the map is rebuilt from the saved list by
 * snapshotStateMapSaver.
 */
@Composable
fun <K, V> rememberSavableSnapshotStateMap(
    init: () -> SnapshotStateMap<K, V>
): SnapshotStateMap<K, V> = rememberSaveable(
    saver = snapshotStateMapSaver(),
    init = init
)

/**
 * Saving flattens the map into a List of key-value Pairs. Restoring casts that list back without
 * checking its element types, and any value that is not a List yields an empty map, in which case
 * every layer counts as expanded through the `?: true` fallbacks.
 */
fun <K, V> snapshotStateMapSaver(): Saver<SnapshotStateMap<K, V>, Any> =
    Saver(
        save = { value -> value.toList() },
        restore = { value ->
            (value as? List<Pair<K, V>>)?.toMutableStateMap() ?: mutableStateMapOf()
        }
    )
