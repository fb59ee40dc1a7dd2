/*
 * Finds the map features that fall inside a given area on desktop and groups them by layer name.
 * identifyGISFeatures builds one intersect query from the area and hands it to identifyLayers.
 * identifyLayers walks the current map's operational layers, recursing into group layers. For each
 * feature layer it applies the searchable flag and scale limits, registers a MapLayerItem in the
 * shared UI state, queries the layer's table and collects the hits. Layer items are written into
 * uiState as a side effect, even for layers that return no features.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.util.ListenableList
import com.welvavex.data.FeatureItem
import com.welvavex.data.MapLayerItem
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class DesktopMapViewModel(
    private val platformMapUiState: DesktopMapUiState
) : MapViewModel() {

    /**
     * Returns a map from layer name to the features found in it, so a caller gets only layers that
     * produced hits.
     */
    override suspend fun identifyGISFeatures(
        area: MapGeometry,
        currentScale: Double
    ): Map<String, List<FeatureItem>> {

        // An empty area returns before the map state is read, so no layer items are registered.
        if (area.geometry.isEmpty()) {
            return mutableMapOf()
        }

        val map = platformMapUiState.mapFlow.value
        // The area must be a DesktopMapGeometry with native geometry and spatial reference set,
        // otherwise the cast or the non-null assertions throw.
        val internalArea = area as DesktopMapGeometry
        val internalGeometry = internalArea.nativeGeometry!!
        val internalSpatialReference = internalArea.nativeSpatialReference!!

        val qp: QueryParameters = createQueryParameters(internalGeometry, internalSpatialReference)

        val results = mutableMapOf<String, List<FeatureItem>>()

        // Walk the operational layers of the current map, if any
        map?.let {
            // With no map loaded, the empty results map is returned.
            identifyLayers(qp, currentScale, map.operationalLayers, results)
        }

        return results
    }

    /**
     * Fills the caller's results map in place, keyed by layer name, so two layers with the same
     * name overwrite each other's entry.
     */
    private suspend fun identifyLayers(
        qp: QueryParameters,
        currentScale: Double,
        layers: ListenableList<Layer>,
        results: MutableMap<String, List<FeatureItem>>
    ) {
        layers.forEach { layer ->

            when (layer) {

                is GroupLayer -> {
                    // Group layers pass the same query, scale and results map down, so nested
                    // feature layers are handled as if they were top level.
                    identifyLayers(qp, currentScale, layer.layers, results)
                }

                is FeatureLayer -> {
                    // check if layer isSearchable
                    val isSearchable: Boolean =
                        (uiState.value as CommonMapUiState).mapLayers?.get(layer.id)?.isSearchable != false

                    // check limits
                    val includeLayer = isSearchable
                            && (layer.minScale <= 0 || layer.minScale >= currentScale)
                            && (layer.maxScale <= 0 || layer.maxScale <= currentScale)

                    // A NaN scale skips the scale limits only; a layer not searchable is skipped.
                    if (!isSearchable || (!currentScale.isNaN() && !includeLayer)) {
                        // A layer missing from mapLayers counts as searchable. Example: minScale
                        // 50000, maxScale 1000, currentScale 10000 passes both limits. At
                        // currentScale 100000 the minScale limit fails, and the layer is skipped.
                        return@forEach
                    }

                    // taken from the layer definition (layer info)
                    var displayFieldName = ""
                    var alias: String? = ""
                    var primaryKey: String = ""
                    var layerNumber: Long? = null
                    // Other table types keep an empty display field name and primary key, so every
                    // title and value below comes out empty, and alias stays an empty string
                    // instead of null.
                    if (layer.featureTable is ArcGISFeatureTable) {
                        val serviceFeatureTable = layer.featureTable as? ArcGISFeatureTable
                        displayFieldName = serviceFeatureTable?.layerInfo?.displayFieldName ?: ""
                        alias = serviceFeatureTable?.layerInfo?.serviceLayerName
                        primaryKey = serviceFeatureTable?.layerInfo?.objectIdFieldName ?: ""
                        layerNumber = serviceFeatureTable?.layerInfo?.serviceLayerId
                    }

                    // register the layer's item
                    (uiState.value as CommonMapUiState).mapLayerItems[layer.name] = MapLayerItem(
                        displayFieldName, "", layer.name,
                        alias, primaryKey, layerNumber
                    )

                    // query features intersecting the area
                    val result = when (layer.featureTable) {
                        is ServiceFeatureTable -> {
                            // LOAD_ALL asks the service for all fields, so the attributes copied
                            // into each FeatureItem are not limited to a default subset.
                            sync(
                                (layer.featureTable as ServiceFeatureTable).queryFeaturesAsync(
                                    qp,
                                    ServiceFeatureTable.QueryFeatureFields.LOAD_ALL
                                )
                            )
                        }

                        else -> {
                            // QueryFeatureFields is only available on ServiceFeatureTable,
                            // so other tables are queried without it
                            layer.featureTable?.let {
                                // A layer with no feature table yields a null result, and the loop
                                // below adds nothing.
                                sync(it.queryFeaturesAsync(qp))
                            }
                        }
                    }

                    val featureList = mutableListOf<FeatureItem>()
                    result?.result?.forEach { ft: Feature ->
                        val attributes = ft.attributes
                        // A missing or null attribute becomes empty text, not the word "null".
                        val featureTitle = attributes[displayFieldName]?.toString() ?: ""
                        val featureValue = attributes[primaryKey]?.toString() ?: ""
                        featureList.add(
                            FeatureItem(
                                featureValue,
                                layer.name,
                                layerAlias = alias,
                                displayFieldValue = featureTitle,
                                mapGeometry = DesktopMapGeometry(ft.geometry),
                                attributes = ft.attributes
                            )
                        )
                    }
                    // Layers with no matching features get no entry, though their MapLayerItem was
                    // already registered above.
                    if (featureList.isNotEmpty()) {
                        results[layer.name] = featureList
                    }
                }

                else -> {
                    // Unsupported layer type
                }
            }
        }
    }

    /**
     * Builds the single query shared by every layer in one identify call.
     */
    private fun createQueryParameters(
        internalGeometry: Geometry,
        internalSpatialReference: SpatialReference
    ): QueryParameters {
        val qp = QueryParameters()
        qp.setGeometry(internalGeometry)
        qp.setSpatialRelationship(
            QueryParameters.SpatialRelationship.INTERSECTS
        )
        // Geometry is returned so each FeatureItem can carry the feature's shape as a
        // DesktopMapGeometry.
        qp.setReturnGeometry(true)
        // results are returned in the spatial reference of the queried area
        qp.setOutSpatialReference(internalSpatialReference)
        return qp
    }

}
