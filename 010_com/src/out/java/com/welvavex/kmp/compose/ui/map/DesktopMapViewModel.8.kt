/*
 * Finds the map features that fall inside a query area on the desktop map. It walks the current
 * map's operational layers, descends into group layers, and queries each eligible feature layer's
 * table for features that intersect the area. identifyGISFeatures builds one intersect query and
 * passes a single shared result map down through identifyLayers. identifyLayers filters layers by
 * their searchable flag and scale range, records a MapLayerItem per layer in the UI state, and
 * converts the returned features into FeatureItems keyed by layer name. Layers are queried one
 * after another, each suspending on sync before the next begins.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.arcgisservices.ArcGISFeatureLayerInfo
import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.FeatureQueryResult
import com.esri.arcgisruntime.data.FeatureTable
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
import com.welvavex.data.repository.map.FutureResult
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope

class DesktopMapViewModel(
    private val scope: CoroutineScope,
    private val platformMapUiState: DesktopMapUiState
) : MapViewModel() {

    /**
     * Falls back to the base class default while no map is loaded.
     */
    override fun getDefaultSpatialReference(): SpatialReference {
        return platformMapUiState.mapFlow.value?.spatialReference ?: super.getDefaultSpatialReference()
    }

    override suspend fun identifyGISFeatures(area: MapGeometry, currentScale: Double): Map<String, List<FeatureItem>> {
        // An empty area returns an empty result before the cast and the non-null assertions below
        // are reached.
        if (area.geometry.isEmpty()) {
            return mutableMapOf()
        }
        val map = platformMapUiState.mapFlow.value
        // Requires a DesktopMapGeometry whose native geometry and native spatial reference are
        // both set; otherwise the cast or !! throws.
        val queryGeometry = (area as DesktopMapGeometry).nativeGeometry!!
        val queryParameters = createQueryParameters(queryGeometry, area.nativeSpatialReference!!)
        val queryResults = mutableMapOf<String, List<FeatureItem>>()
        // With no map loaded, the empty result map is returned.
        map?.let { arcGISMap ->
                identifyLayers(
                    queryParameters,
                    currentScale,
                    arcGISMap.operationalLayers,
                    queryResults
                )
        }
        return queryResults
    }

    /**
     * ServiceFeatureTable is a subclass of ArcGISFeatureTable, so it must be tested first for
     * LOAD_ALL to apply. A layer with no table, or a table of any other type, yields null.
     */
    private suspend fun queryFeatures(operationalLayer: FeatureLayer, queryParameters: QueryParameters): FutureResult<FeatureQueryResult>? {
        val featureTable = operationalLayer.featureTable ?: return null
        return when(featureTable) {
            is ServiceFeatureTable -> featureTable.queryFeaturesAsync(queryParameters, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL ).sync()
            is ArcGISFeatureTable -> featureTable.queryFeaturesAsync(queryParameters).sync()
            else -> null
        }
    }

    private suspend fun identifyLayers(queryParameters: QueryParameters, currentScale: Double, layers: ListenableList<Layer>, queryResults: MutableMap<String, List<FeatureItem>>) {
        // Layers are visited in list order, and a later layer with the same name overwrites the
        // earlier entries in both mapLayerItems and queryResults.
        layers.forEach { operationalLayer : Layer ->
            if (operationalLayer is GroupLayer) {
                val subLayers: ListenableList<Layer> = operationalLayer.layers
                identifyLayers(queryParameters, currentScale, subLayers, queryResults)
            } else if (operationalLayer is FeatureLayer) {
                // A layer absent from mapLayers counts as searchable; only an explicit false
                // excludes it.
                val isSearchableLayer = uiState.value.mapLayers.value?.get(operationalLayer.id)?.isSearchable != false
                // A zero or negative scale limit means no limit. For example, with minScale 50000,
                // maxScale 1000 and currentScale 10000, 50000 >= 10000 and 1000 <= 10000, so the
                // layer is in range; at currentScale 60000 the min check fails.
                var isLayerInRange = isSearchableLayer && (operationalLayer.minScale <= 0 || operationalLayer.minScale >= currentScale)
                isLayerInRange = isLayerInRange && (operationalLayer.maxScale <= 0 || operationalLayer.maxScale <= currentScale)
                // Skip unsearchable layers, and out-of-range layers unless the scale is unknown
                if (!isSearchableLayer || (!currentScale.isNaN() && !isLayerInRange)) {
                    return@forEach
                }
                val featureTable: FeatureTable? = operationalLayer.featureTable
                val layerInfo: ArcGISFeatureLayerInfo? = (featureTable as? ArcGISFeatureTable)?.layerInfo
                val displayFieldName: String = layerInfo?.displayFieldName ?: ""
                // This is null for an ArcGIS table without layer info, and an empty string for any
                // other table type.
                val serviceLayerName: String? = if (featureTable is ArcGISFeatureTable) layerInfo?.serviceLayerName else ""
                val objectIDField: String = layerInfo?.objectIdFieldName ?: ""
                val serviceLayerId: Long? = layerInfo?.serviceLayerId

                val mapLayerItem = MapLayerItem(displayFieldName, "", operationalLayer.name, serviceLayerName, objectIDField, serviceLayerId)
                // The layer is registered before its query runs, so layers with no hits still
                // appear in mapLayerItems.
                uiState.value.mapLayerItems[operationalLayer.name] = mapLayerItem
                val queryFeaturesResults = ArrayList<FeatureItem>()
                val queryFeatureFuture = queryFeatures(operationalLayer, queryParameters)
                // A null future or null result adds nothing. The cast assumes every returned
                // feature belongs to an ArcGISFeatureTable.
                queryFeatureFuture?.result?.forEach { featureQueryResult: Feature ->
                    val table = featureQueryResult.featureTable as ArcGISFeatureTable
                    val featureItem = convertFeatureToFeatureItem(table, featureQueryResult)
                    queryFeaturesResults.add(featureItem)
                }
                // Only layers with at least one hit get an entry in the results.
                if (queryFeaturesResults.size > 0) {
                    queryResults[operationalLayer.name] = queryFeaturesResults
                }
            }
        }
    }

    private fun convertFeatureToFeatureItem(
        table: ArcGISFeatureTable,
        feature: Feature,
        objectIdValue: String? = null
    ): FeatureItem {

        val layerInfo = table.layerInfo
        val displayFieldName = layerInfo?.displayFieldName
        val serviceLayerName = layerInfo?.serviceLayerName
        val objectIDField = layerInfo?.objectIdFieldName
        val displayValue = feature.attributes[displayFieldName]?.toString()
        // An explicit objectIdValue takes precedence over the attribute lookup.
        val objectId = objectIdValue ?: feature.attributes[objectIDField]?.toString()
        val geometry = feature.geometry?.let{DesktopMapGeometry(it)}
        // The table's layer name is preferred, with the service layer name as the fallback.
        val layerName = table.layer?.name ?: serviceLayerName

        // objectIdValue is filled with the display value, then the object ID, then an empty
        // string, while objectIDField is left null.
        return FeatureItem(
            objectId = objectId,
            featureName = layerName,
            serviceLayerName = serviceLayerName,
            objectIDField = null,
            objectIdValue = displayValue ?: objectId ?: "",
            geometry = geometry,
            attributeMap = feature.attributes
        )
    }

    private fun createQueryParameters(
        queryGeometry: Geometry,
        nativeSpatialReference: SpatialReference
    ): QueryParameters {
        val query = QueryParameters()
        query.geometry = queryGeometry
        // Matches features that touch or overlap the area, with their geometries returned in the
        // area's spatial reference.
        query.spatialRelationship = QueryParameters.SpatialRelationship.INTERSECTS
        query.returnGeometry = true
        query.outSpatialReference = nativeSpatialReference
        return query
    }

}
