/*
 * Builds the desktop map's layer selection models, its legend and a geometry relation check from
 * the platform map state. setMapLayers walks the operational layers recursively through
 * addMapLayers and then appends the graphic overlay layers. A single running order index is shared
 * across both sources. Each layer's visibility and searchability are resolved, and the resolved
 * visibility is written back onto the native layers before the map is published to uiState.
 * Legends are fetched in viewModelScope, and nested group layers are flattened into one list of
 * per-layer results.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.util.ListenableList
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.RELATION_ANY_INTERACTION
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(private val platformMapUiState: DesktopMapUiState) : MapViewModel() {
    /**
     * In GIS filter mode, a stored filter-mode entry wins. Without one, graphic layers are not
     * searchable, and other layers match the selected query or fall back to the repository
     * default. Outside filter mode, a saved mapLayers entry defers to the repository.
     */
    private fun isLayerSearchable(key: String, defaultSearchable: Boolean, isGraphicLayer: Boolean = false): Boolean {
        val checkedLayer = uiState.value.mapLayers.value?.get(key)
        val isLayerForCurrentClassification = mapRepository.isMapLayerForCurrentClassification(key)
        return if (isGisFilterMapMode) {
            uiState.value.gisFilterMapLayers.value?.get(key)?.isSearchable
                ?: if (isGraphicLayer) {
                    // New graphic layers loaded into gisFilterMapView won't exist in the gisFilterMapMode, so show them as not searchable
                    false
                } else {
                    if (mapRepository.isGisFilterSelected) {
                        // If looking for new item use specific layer it is queried when filter is applied
                        mapRepository.isMatchingLayerForSelectedQuery(key)
                    } else {
                        mapRepository.isLayerSearchable(key, defaultSearchable, false)
                    }
                }
        } else {
            // A current-classification layer with no saved entry is searchable even when
            // defaultSearchable is false.
            if (isLayerForCurrentClassification && checkedLayer == null) {
                true
            } else if (checkedLayer == null && isGraphicLayer) {
                // New graphic layers won't exist in the mapLayers unless they happen to have the same key as an existing layer
                // So show them as not searchable
                false
            } else {
                mapRepository.isLayerSearchable(key, defaultSearchable, isGraphicLayer)
            }
        }
    }

    override fun setMapLayers() {
        // The index continues from the operational layers into the overlays. For example, three
        // feature layers take orders 0 to 2 and the first overlay takes 3.
        var itemIndex = 0
        val mapLayers = mutableMapOf<String, MapLayerSelectionModel>()
        platformMapUiState.mapFlow.value?.operationalLayers?.let { layers ->
            itemIndex = addMapLayers(mapLayers, itemIndex, layers)
        }
        platformMapUiState.domainItemGraphicalOverlayFlow.value?.forEach { layerMap ->
            val isLayerVisible = isLayerVisible(layerMap.key.id, true, true)
            // A non-empty entityType is preferred, then gisLayerName, then an empty name.
            val defaultName = layerMap.key.entityType?.takeIf { it.isNotEmpty() } ?: layerMap.key.gisLayerName ?: ""
            val newMapModel = MapLayerSelectionModel(
                defaultName,
                defaultName,
                layerMap.key.id,
                isLayerVisible,
                isLayerSearchable(layerMap.key.id, true, true),
                true,
                itemIndex++
            )
            // Preferences are saved only while uiState holds no layer map yet, so only the first
            // build persists overlay defaults.
            if (uiState.value.mapLayers.value == null) {
                mapRepository.saveLayerPreference(
                    viewModelScope,
                    newMapModel
                )
            }
            mapLayers[layerMap.key.id] = newMapModel
            // This pushes the resolved visibility onto the native overlay so the map matches the
            // selection model.
            layerMap.value.isVisible = isLayerVisible
        }
        // The whole map is replaced, so layers that are no longer present drop out of the
        // selection.
        uiState.value.mapLayers.value = mapLayers
    }

    /**
     * Returns the next unused order index, which the caller must adopt to keep orders unique
     * across nested groups.
     */
    private fun addMapLayers(
        mapLayers: MutableMap<String, MapLayerSelectionModel>, itemIndex: Int, layers: ListenableList<Layer>,
        parentVisibility: Boolean = true,
    ): Int {
        var layerIndex = itemIndex
        layers.forEach { layer ->
            val isVisible = isLayerVisible(layer.id, parentVisibility && layer.isVisible)
            when (layer) {
                is FeatureLayer -> {
                    // The default searchability follows the effective visibility, so a layer that
                    // is hidden itself or sits under a hidden group starts as not searchable.
                    val isSearchable = isLayerSearchable(layer.id, parentVisibility && layer.isVisible)
                    mapLayers[layer.id] = MapLayerSelectionModel(
                        name = layer.name,
                        description = layer.description,
                        id = layer.id,
                        isVisible,
                        isSearchable = isSearchable,
                        order = layerIndex++
                    )
                    layer.isVisible = isVisible
                }
                is GroupLayer -> {
                    // Sub layers take the visibility of the group and its ancestors; the group layer itself is always kept visible
                    layerIndex = addMapLayers(mapLayers, layerIndex, layer.layers, parentVisibility && layer.isVisible)
                    // This is set only after the recursion, so the children were evaluated with
                    // the group's original visibility.
                    layer.isVisible = true
                }
                else -> {

                }
            }
        }
        return layerIndex
    }

    private fun getMapLegend() {
        platformMapUiState.mapFlow.value?.operationalLayers?.let { layers ->
            viewModelScope.launch {
                // Any failure while parsing or emitting is logged, and in that case nothing is
                // emitted to the legend flow.
                try {
                    val parsedLegend = parseLayersLegend(layers)
                    _mapLegend.emit(parsedLegend)
                } catch (e: Exception) {
                    errorLog("Error getting map legend: $e")
                }
            }
        }
    }

    private suspend fun parseLayersLegend(layers: List<Layer>): List<DataResult<LayerLegend>> {
        val script = layers.fold(mutableListOf<DataResult<LayerLegend>>()) { acc, layer ->
            when (layer) {
                is FeatureLayer -> {
                    val layerLegends = mutableListOf<DesktopLegendItem>()
                    // sync suspends until the native fetch completes, so layers are fetched one
                    // after another.
                    val layerLegendInfo = layer.fetchLegendInfosAsync().sync()
                    if (layerLegendInfo.success && layerLegendInfo.exception == null) {
                        val legendInfos = layerLegendInfo.result ?: emptyList()
                        layerLegends.addAll(legendInfos.mapIndexed { index, legendInfo ->
                            DesktopLegendItem(label = legendInfo.name, index = index, drawable = legendInfo.symbol)
                        })
                        acc.add(DataResult(LayerLegend(layer.id, layer.name, layerLegends)))
                    } else {
                        errorLog(
                            message = "Failed to load legend for layer id: ${layer.id} name: ${layer.name}.",
                            layerLegendInfo.exception
                        )
                        // A failed layer still gets an entry with no items, flagged with an error
                        // key, so every feature layer keeps a place in the legend.
                        acc.add(DataResult(LayerLegend(layer.id, layer.name, emptyList())).apply {
                            error("MAP_LEGEND_FAILED_TO_FETCH_LAYER_LEGEND")
                        })
                    }
                }
                is GroupLayer -> {
                    // Group layers contribute only their descendants' entries and never an entry
                    // of their own.
                    acc.addAll(parseLayersLegend(layer.layers))
                }
                else -> Unit
            }
            acc
        }
        return script
    }

    override suspend fun anyInteraction(area: MapGeometry, target: MapGeometry?): Boolean {
        // A non-desktop `area` throws here, while a non-desktop or null `target` just yields false below.
        val areaGeometry = (area as DesktopMapGeometry).nativeGeometry
        val targetGeometry = (target as? DesktopMapGeometry)?.nativeGeometry
        // A missing native geometry on either side counts as no interaction instead of raising an
        // error.
        return if (areaGeometry == null || targetGeometry == null) {
            false
        } else {
            GeometryEngine.relate(areaGeometry, targetGeometry, RELATION_ANY_INTERACTION)
        }
    }
}
