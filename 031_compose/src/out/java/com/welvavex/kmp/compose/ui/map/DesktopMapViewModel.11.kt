/*
 * Serves the desktop map screen, reading the current ArcGIS map from platformMapUiState.mapFlow at
 * each call. It checks whether a layer key belongs to the selected query's layer, and builds a
 * legend tree from the operational layers that it emits to _mapLegend. It also tests whether two
 * geometries interact and identifies features inside an area through createQueryParameters and
 * identifyLayers.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.RELATION_ANY_INTERACTION
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent

class DesktopMapViewModel(
    private val platformMapUiState: DesktopMapUiState,
) : MapViewModel(), KoinComponent {

    override fun isMatchingLayerOrParentForSelectedQuery(layerKey: String): Boolean {
        // If this selected query has a map layer associated, use that.
        val selectedQueryLayerId = QueriesRepository.selectedQueryId

        // With no entity type for the selected query, the method returns false before any layer is
        // checked.
        val entityType = getMapRepository().findEntityTypeByGisQueryId(selectedQueryLayerId) ?: return false
        val fallbackLayer = getMapRepository().getMapLayer(entityType)
        // The key's "/"-separated segments are compared with the id; with no mapped layer this
        // direct check is skipped.
        val fallbackOperationalLayerId = fallbackLayer?.webmapitemid
        // Segments must match exactly: the key "a/b/c" matches the id "b", but "a/bc" does not.
        if (fallbackOperationalLayerId != null && layerKey.split("/").contains(fallbackOperationalLayerId)) {
            return true
        }

        val arcGISMap = platformMapUiState.mapFlow.value
        // Only top-level GroupLayers are passed on, and a null map gives an empty list.
        val layers = arcGISMap?.operationalLayers?.filterIsInstance<GroupLayer>() ?: listOf()
        // This is the same value as fallbackOperationalLayerId, so it may be null here.
        val selectedQueryTypeLayerId = fallbackLayer?.webmapitemid

        return findMatchingLayer(layerKey, selectedQueryTypeLayerId, layers)
    }

    private fun getMapLegend() {
        val map = platformMapUiState.mapFlow.value ?: return
        val layers = map.operationalLayers ?: return

        // Any exception while parsing or emitting is only logged, and no legend is emitted for
        // that call.
        viewModelScope.launch {
            try {
                // The reversed list is walked, so the last operational layer gets sortOrder 0.
                val mapLegend = parseLayersLegend(layers.asReversed())
                _mapLegend.emit(mapLegend)
            } catch (e: Exception) {
                errorLog("Error getting map legend: $e")
            }
        }
    }

    private suspend fun parseLayersLegend(layers: List<Layer>): List<DataResult<LayerLegend>> {
        val mapLegend = mutableListOf<DataResult<LayerLegend>>()
        // Each recursion level counts from 0, so a group's children are numbered again from 0.
        // Three top-level layers get 0, 1 and 2.
        var sortOrder = 0

        for (layer in layers) {
            if (layer is FeatureLayer) {
                val legendItems = mutableListOf<DesktopLegendItem>()
                // Each FeatureLayer's legend is fetched in turn before the next layer is handled.
                val legendInfo = layer.fetchLegendInfosAsync().sync()
                if (!legendInfo.success || legendInfo.exception != null) {
                    // Error getting legend for layer
                    errorLog("Failed to load legend for layer: id=${layer.id}, name=${layer.name}.", legendInfo.exception)
                    // A failed layer still takes its sort slot and carries an error code with
                    // empty items.
                    val legendLayer = LayerLegend(layer.id, layer.name, emptyList(), sortOrder++, emptyList())
                    val result = DataResult(legendLayer)
                    result.error("MAP_LEGEND_FAILED_TO_FETCH_LAYER_LEGEND")
                    mapLegend.add(result)
                } else {
                    (legendInfo.result ?: listOf()).forEachIndexed { index, legend ->
                        legendItems.add(DesktopLegendItem(legend.name, index, legend.symbol))
                    }
                    mapLegend.add(DataResult(LayerLegend(layer.id, layer.name, legendItems, sortOrder++, emptyList())))
                }
            } else if (layer is GroupLayer) {
                val childLayers = parseLayersLegend(layer.layers)
                // Children whose data is null are dropped by mapNotNull, so a child's error does
                // not reach the group. Layers that are neither feature nor group layers are
                // skipped and use no sortOrder.
                mapLegend.add(DataResult(LayerLegend(layer.id, layer.name, emptyList(), sortOrder++, childLayers.mapNotNull { it.data })))
            }
        }
        return mapLegend
    }

    override suspend fun anyInteraction(area: MapGeometry, target: MapGeometry?): Boolean {
        // A non-desktop `area` throws on the cast, while a non-desktop or null `target` just yields false.
        val areaEngineGeometry = (area as DesktopMapGeometry).nativeGeometry
        val targetEngineGeometry = (target as? DesktopMapGeometry)?.nativeGeometry
        if (areaEngineGeometry == null || targetEngineGeometry == null) {
            return false
        }
        // The relation string passed in decides which spatial relation counts as an interaction.
        return GeometryEngine.relate(areaEngineGeometry, targetEngineGeometry, RELATION_ANY_INTERACTION)
    }

    override suspend fun identifyGISFeatures(area: MapGeometry, currentScale: Double): Map<String, List<FeatureItem>> {
        // An empty area returns early, before the cast and the non-null assertions that would
        // throw on a non-desktop area or a missing native geometry or spatial reference.
        if (area.geometry.isEmpty()) {
            return mutableMapOf()
        }

        val map = platformMapUiState.mapFlow.value
        val geometry = (area as DesktopMapGeometry).nativeGeometry!!
        val spatialReference = area.nativeSpatialReference!!
        val queryParams = createQueryParameters(geometry, spatialReference)
        val queryResults = mutableMapOf<String, MutableList<FeatureItem>>()

        // A null map leaves queryResults empty.
        if (map != null) {
            identifyLayers(queryParams, currentScale, map.operationalLayers, queryResults)
        }

        return queryResults
    }
}
