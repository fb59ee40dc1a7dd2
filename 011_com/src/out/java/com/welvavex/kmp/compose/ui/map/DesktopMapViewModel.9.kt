/*
 * Adapts the shared map view model to the ArcGIS runtime on desktop by casting the shared UI state
 * and geometries to their desktop forms to reach the native objects. Legends are built by walking
 * the layer tree, awaiting each layer's legend fetch with sync and wrapping each outcome in a
 * DataResult. Feature identification turns a desktop geometry into query parameters and collects
 * matches per key from the map's operational layers, while queryFeatures picks the query call by
 * table type. Resetting clears the stored identify results and the selection overlay's graphics.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.internal.StabilityInferred
import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.FeatureQueryResult
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.layers.LegendInfo
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.FutureResult
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.RELATION_ANY_INTERACTION
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.errorLog

@StabilityInferred(parameters = 0)
class DesktopMapViewModel() : MapViewModel() {

    /**
     * The cast runs at construction, so the view model fails with a ClassCastException if the
     * shared state is not a DesktopMapUiState.
     */
    private val platformMapUiState = MAP_UI_STATE as DesktopMapUiState

    // Builds legends for feature layers and, recursively, for group layers
    private suspend fun parseLayersLegend(layers: List<Layer>): List<DataResult<LayerLegend>> {
        val mapLegend = mutableListOf<DataResult<LayerLegend>>()
        // The numbering is local to one call, and a recursive call starts again at 0. For example,
        // [feature, group(A, B), feature] gives 0, 1, 2 at the top level and 0, 1 for A and B.
        // Layers that are neither feature nor group layers get no entry and use no number.
        var sortOrder = 0
        layers.forEach { layer ->
            when (layer) {
                is FeatureLayer -> {
                    val legendItems = mutableListOf<DesktopLegendItem>()
                    var result: DataResult<LayerLegend>
                    val operationLegendFeatureResult = layer.fetchLegendInfosAsync().sync()
                    // A legend counts as loaded only when the result reports success and also
                    // carries no exception.
                    if (operationLegendFeatureResult.success && operationLegendFeatureResult.exception == null) {
                        // A null result list becomes an empty list. Each item's index is its
                        // position in this layer's legend list.
                        val legendList = operationLegendFeatureResult.result as List<LegendInfo>?
                            ?: emptyList<LegendInfo>()
                        legendList.forEachIndexed { index, legend ->
                            legendItems.add(DesktopLegendItem(legend.name, index, legend.symbol))
                        }
                        result = DataResult(
                            LayerLegend(
                                id = layer.id,
                                name = layer.name,
                                legendItems = legendItems,
                                sortOrder = sortOrder++,
                                childLegends = emptyList()
                            )
                        )
                    } else {
                        errorLog(
                            "Failed to load legend for layer: id=${layer.id}, name=${layer.name}.",
                            operationLegendFeatureResult.exception
                        )
                        result = DataResult(
                            LayerLegend(
                                id = layer.id,
                                name = layer.name,
                                legendItems = emptyList(),
                                sortOrder = sortOrder++,
                                childLegends = emptyList()
                            )
                        )
                        // A failed layer still gets an entry with no items, so it keeps its place
                        // in the order, and the entry carries this error code.
                        result.error("MAP_LEGEND_FAILED_TO_FETCH_LAYER_LEGEND")
                    }
                    mapLegend.add(result)
                }

                is GroupLayer -> {
                    // The children are numbered before the group takes its own sortOrder. Only
                    // each child's non-null data is kept, so error codes on child results are not
                    // carried into the group's legend.
                    val childLayers = parseLayersLegend(layer.layers)
                    mapLegend.add(
                        DataResult(
                            LayerLegend(
                                id = layer.id,
                                name = layer.name,
                                legendItems = emptyList(),
                                sortOrder = sortOrder++,
                                childLegends = childLayers.mapNotNull { it.data }
                            )
                        )
                    )
                }
            }
        }
        return mapLegend
    }

    override suspend fun anyInteraction(area: MapGeometry, target: MapGeometry?): Boolean {
        val areaGeometry = (area as DesktopMapGeometry).nativeGeometry
        val targetGeometry = (target as? DesktopMapGeometry)?.nativeGeometry
        // The area cast throws for a non-desktop geometry, but the target uses a safe cast. A null
        // or non-desktop target, or either native geometry being null, gives false.
        return if (areaGeometry != null && targetGeometry != null) {
            GeometryEngine.relate(areaGeometry, targetGeometry, RELATION_ANY_INTERACTION)
        } else {
            false
        }
    }

    override suspend fun identifyGISFeatures(
        area: MapGeometry, currentScale: Double
    ): Map<String, List<FeatureItem>> {
        // Returning here means an empty area never reaches the casts and non-null assertions
        // below.
        if (area.geometry.isEmpty()) {
            return mutableMapOf()
        }
        // With no map loaded, the query parameters are still built, but the empty map is returned.
        val map = platformMapUiState.mapFlow.value as ArcGISMap?
        val queryParameters =
            with(area as DesktopMapGeometry) {
                // Throws a NullPointerException if the native geometry or its spatial reference is
                // null.
                createQueryParameters(nativeGeometry!!, nativeSpatialReference!!)
            }

        val queryResults = mutableMapOf<String, MutableList<FeatureItem>>()
        // loop through all layers
        map?.let { arcGisMap ->
            identifyLayers(queryParameters, currentScale, arcGisMap.operationalLayers, queryResults)
        }
        return queryResults
    }

    private suspend fun queryFeatures(
        operationalLayer: FeatureLayer,
        queryParameters: QueryParameters
    ): FutureResult<FeatureQueryResult>? {
        val table = operationalLayer.featureTable
            ?: return null

        // ServiceFeatureTable is a subclass of ArcGISFeatureTable, so it must be tested first to
        // get the LOAD_ALL field request. Any other table type yields null, as a missing table
        // does.
        return if (table is ServiceFeatureTable) {
            table.queryFeaturesAsync(
                queryParameters,
                ServiceFeatureTable.QueryFeatureFields.LOAD_ALL
            ).sync()
        } else if (table is ArcGISFeatureTable) {
            table.queryFeaturesAsync(queryParameters).sync()
        } else {
            null
        }
    }

    override fun resetIdentifiedFeatures() {
        // The stored results are cleared before the highlighted graphics are removed from the
        // selection overlay.
        setIdentifyQueryResults(null)
        val selectionGraphics =
            platformMapUiState.selectionLayerGraphicsOverlay.value as GraphicsOverlay
        selectionGraphics.graphics.clear()
    }
}
