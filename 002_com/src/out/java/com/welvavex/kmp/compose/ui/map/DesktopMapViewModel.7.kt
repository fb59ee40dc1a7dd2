/*
 * Builds the desktop map's layer selection list and legend from the ArcGIS map and the domain-item
 * overlays, and tests whether two geometries interact. setMapLayers walks the map's operational
 * layers recursively, then appends one entry per overlay, numbering all entries with a single
 * running index, and stores the result in the shared CommonMapUiState. Visibility stored in the
 * repository is written back onto the native layers and overlays. Legend parsing runs in
 * viewModelScope and emits one result per feature layer, flattening group layers.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.util.ListenableList
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.RELATION_ANY_INTERACTION
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

internal class DesktopMapViewModel(
    mapRepository: MapRepository,
    private val platformMapUiState: DesktopMapUiState,
) : MapViewModel(mapRepository = mapRepository) {

    override fun setMapLayers() {
        // linkedMapOf keeps insertion order, so entries follow traversal order; a repeated id
        // replaces the earlier value but keeps its original position.
        val mapLayers: MutableMap<String, MapLayerSelectionModel> = linkedMapOf()
        // One counter spans both passes, so overlay indices continue after the map layers; for
        // example, three feature layers take 0 to 2 and the first overlay gets 3.
        var index = 0
        (platformMapUiState.mapFlow.value as? ArcGISMap)?.let {
            it.operationalLayers?.let { layers ->
                index = addMapLayers(mapLayers, index, layers)
            }
        }

        (platformMapUiState.domainItemGraphicalOverlayFlow.value)?.forEach {
            // Overlays default to visible and searchable when the repository holds no stored
            // value.
            val isVisible = mapRepository.isLayerVisible(it.key.id, true, true)
            // Name and description are both the entity type, falling back to gisLayerName when it
            // is null or empty, then to an empty string.
            mapLayers[it.key.id] = MapLayerSelectionModel(
                it.key.entityType.takeUnless { entityType -> entityType.isNullOrEmpty() } ?: it.key.gisLayerName
                ?: "",
                it.key.entityType.takeUnless { entityType -> entityType.isNullOrEmpty() } ?: it.key.gisLayerName
                ?: "",
                it.key.id,
                isVisible,
                mapRepository.isLayerSearchable(it.key.id, true, true),
                canInteract = true,
                index = index++,
            )
            // Applies the stored visibility to the overlay itself so the map matches the selection
            // list.
            it.value.isVisible = isVisible
        }

        (uiState.value as CommonMapUiState).mapLayers = mapLayers
    }

    // Adds feature layers (descending into group layers) and returns the next free index.
    private fun addMapLayers(
        mapLayers: MutableMap<String, MapLayerSelectionModel>,
        indexBase: Int,
        layers: ListenableList<Layer>,
        parentVisible: Boolean = true,
    ): Int {
        var index = indexBase
        layers.forEach { layer ->
            val storedVisibility = mapRepository.isLayerVisible(layer.id, parentVisible && layer.isVisible)
            when (layer) {
                is FeatureLayer -> {
                    mapLayers[layer.id] = MapLayerSelectionModel(
                        layer.name,
                        layer.description,
                        layer.id,
                        storedVisibility,
                        mapRepository.isLayerSearchable(layer.id, parentVisible && layer.isVisible),
                        index = index++,
                    )
                    layer.isVisible = storedVisibility
                }
                is GroupLayer -> {
                    // Group layers get no entry of their own; their children inherit the combined
                    // visibility as their default.
                    index = addMapLayers(mapLayers, index, layer.layers, parentVisible && layer.isVisible)
                    // The group is forced visible, so each child's own flag decides what shows.
                    // For example, a hidden group with a visible child and no stored value gives
                    // the child a default of false and hides it, while the group becomes visible.
                    layer.isVisible = true
                }
            }
        }

        // Returns the next free index so the caller can keep numbering without gaps.
        return index
    }

    private fun getMapLegend() {
        platformMapUiState.mapFlow.value?.operationalLayers?.let { layers ->
            viewModelScope.launch {
                try {
                    // The whole tree is parsed before one emission; if anything throws, the error
                    // is logged and nothing is emitted.
                    _mapLegend.emit(parseLayersLegend(layers))
                } catch (e: Exception) {
                    errorLog("Error getting map legend: $e")
                }
            }
        }
    }

    private suspend fun parseLayersLegend(layers: List<Layer>): MutableList<DataResult<LayerLegend>> {
        val mapLegend = mutableListOf<DataResult<LayerLegend>>()

        layers.forEach { layer ->
            if (layer is FeatureLayer) {
                val items = mutableListOf<DesktopLegendItem>()
                val legendInfos =
                    layer.fetchLegendInfosAsync().sync()
                if (legendInfos.success && legendInfos.exception == null) {
                    val legendInfosList = legendInfos.result ?: emptyList()
                    // layerId here is the item's position within this layer's legend, not the
                    // layer's id.
                    legendInfosList.forEachIndexed { index, legendInfo ->
                        items.add(
                            DesktopLegendItem(
                                name = legendInfo.name,
                                layerId = index,
                                symbol = legendInfo.symbol,
                            ),
                        )
                    }
                    mapLegend.add(DataResult(LayerLegend(id = layer.id, name = layer.name, items = items)))
                } else {
                    errorLog("Failed to load legend for layer id: ${layer.id} name: ${layer.name}.", legendInfos.exception)
                    // A failed layer still adds an entry, with no items and an error code, so the
                    // legend keeps one entry for each feature layer.
                    mapLegend.add(
                        DataResult(LayerLegend(id = layer.id, name = layer.name, items = listOf())).apply {
                            error("MAP_LEGEND_FAILED_TO_FETCH_LAYER_LEGEND")
                        },
                    )
                }
            } else if (layer is GroupLayer) {
                // Nested results are flattened into the same list, and the group's own name does
                // not appear in the legend.
                mapLegend.addAll(parseLayersLegend(layer.layers))
            }
        }

        return mapLegend
    }

    override suspend fun anyInteraction(
        firstGeometry: MapGeometry,
        secondGeometry: MapGeometry?,
    ): Boolean {
        // The first geometry must be a DesktopMapGeometry or the cast throws, while the second
        // uses a safe cast, so null or another type yields false.
        val nativeGeometry = (firstGeometry as DesktopMapGeometry).nativeGeometry
        val layerGeometry = ((secondGeometry as? DesktopMapGeometry))?.nativeGeometry

        return if (nativeGeometry == null || layerGeometry == null) {
            false
        } else {
            GeometryEngine.relate(
                nativeGeometry,
                layerGeometry,
                RELATION_ANY_INTERACTION,
            )
        }
    }

}
