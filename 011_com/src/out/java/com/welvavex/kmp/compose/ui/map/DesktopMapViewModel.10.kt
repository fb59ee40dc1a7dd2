/*
 * Searches a map's operational layers and fills a caller-supplied map with FeatureItem lists for
 * the feature layers that pass the checks. identifyLayers descends through group layers and
 * filters each feature layer by the searchable and scale checks. It narrows the shared
 * QueryParameters' where clause to the visible levels through getWhereClauseForFacilityIdLevelId,
 * runs the query, then puts the clause back. Each result becomes a FeatureItem stamped with the
 * selected facility and level. Layers that hasSubtypes reports as typed keep only the items whose
 * subtype, and asset type when present, are searchable.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.FeatureTable
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.util.ListenableList
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.convertToFeatureItem
import com.welvavex.data.repository.map.getAttributeDescription
import com.welvavex.data.repository.map.getRawAttributeValue
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import tables.map.MapLayer

internal class DesktopMapViewModel() : MapViewModel() {

    // Walks the layers (recursing into group layers) and collects the searchable features
    // of every feature layer that is in scale, keyed by layer name.
    private suspend fun identifyLayers(queryParameters: QueryParameters, currentScale: Double, layers: ListenableList<Layer>, queryResults: MutableMap<String, List<FeatureItem>>) {
        // The facility and level ids are read again on each recursive call and are copied onto
        // every item that call builds.
        val selectedFacilityId = (uiState.value as CommonMapUiState).selectedFacilityId.value
        val selectedLevelId = (uiState.value as CommonMapUiState).selectedLevelId.value
        layers.forEach { operationalLayer ->
            if(operationalLayer is GroupLayer) {
                // Nested layers receive the same queryParameters and queryResults, so all levels
                // of the tree write into one map, and a later layer with the same name replaces an
                // earlier entry.
                identifyLayers(queryParameters,
                    currentScale,
                    operationalLayer.layers,
                    queryResults)
            } else {
                if (operationalLayer is FeatureLayer) {
                    val layerId = operationalLayer.id
                    var isLayerSearchable =
                        isLayerSearchable(layerId, operationalLayer.isVisible, false, true)
                    isLayerSearchable =
                        isLayerSearchable && ((operationalLayer.minScale <= 0 || operationalLayer.minScale >= currentScale))
                    val isLayerInSalesArea =
                        isLayerSearchable && (operationalLayer.maxScale <= 0 || operationalLayer.maxScale <= currentScale)
                    // isLayerInSalesArea already includes the searchable test, so a NaN scale
                    // queries the layer even when that test failed.
                    if (currentScale.isNaN() || isLayerInSalesArea) {
                        // Saved because queryParameters is shared by every layer visited,
                        // including those reached through recursion.
                        val originalWhereClause = queryParameters.whereClause
                        val levelIds = getVisibleLevelIds(this)
                        if (levelIds.isNotEmpty()) {
                            val facilityIdLevelIdWhereClause =
                                getWhereClauseForFacilityIdLevelId(
                                    operationalLayer.featureTable,
                                    levelIds
                                )
                            // The where clause is set on the shared parameters only when this
                            // table has a LEVEL_ID field, and is restored after this layer's query.
                            if (facilityIdLevelIdWhereClause != null) {
                                queryParameters.whereClause = facilityIdLevelIdWhereClause
                            }
                        }
                        val queryResult = queryFeatures(operationalLayer, queryParameters)
                        // The clause is restored whether or not it was changed, so the next layer
                        // starts from the caller's clause.
                        queryParameters.whereClause = originalWhereClause
                        val featureItems = arrayListOf<FeatureItem>()
                        // A null query result or a null result list adds no items.
                        queryResult?.result?.forEach { feature: Feature ->
                            val value = mapRepository.getMapLayer(operationalLayer.name)
                                ?.let { mapLayer: MapLayer ->
                                    val featureTable = feature.featureTable as? ArcGISFeatureTable
                                    // If the table is not an ArcGISFeatureTable, an empty field
                                    // name is looked up instead.
                                    val typeIdField = featureTable?.typeIdField ?: ""
                                    val typeID: Any? = feature.getRawAttributeValue(typeIdField)
                                    val assetTypeID: Any? = feature.getRawAttributeValue("ASSETTYPE")
                                    // The uid field comes from the type id, the asset type and the
                                    // layer's configuration. When it is null, an empty field name
                                    // is used, and when the layer has no MapLayer entry the name
                                    // is null.
                                    val uidField = mapRepository.getEntityUidFieldForFeature(typeID, assetTypeID, mapLayer)
                                    feature.getAttributeDescription(uidField ?: "")
                                }
                            val name = value?.toString()
                            val item = feature.convertToFeatureItem(
                                table = feature.featureTable as ArcGISFeatureTable,
                                entityUidValue = name,
                                facilityId = selectedFacilityId,
                                levelId = selectedLevelId
                            )
                            featureItems.add(item)
                        }
                        val subtypes = arrayListOf<Any>()
                        val assetTypes = arrayListOf<Any>()
                        val typeIdField =
                            (operationalLayer.featureTable as ArcGISFeatureTable).typeIdField
                        // Layers with no feature types keep every item. An empty list is never
                        // stored, so a layer with no results has no key.
                        if (!operationalLayer.hasSubtypes()) {
                            if (featureItems.isNotEmpty()) {
                                queryResults[operationalLayer.name] = featureItems
                            }
                        } else {
                            // Fills the subtypes and assetTypes lists that the filter below checks
                            // each item against.
                            findSearchableSubtypesAndAssetTypes(
                                operationalLayer,
                                subtypes,
                                assetTypes
                            )
                            val searchableFeatureItems = arrayListOf<FeatureItem>()
                            featureItems.forEach { item: FeatureItem ->
                                val fType = item.attributes?.get(typeIdField)
                                val aType = item.attributes?.get("ASSETTYPE")
                                // An item that has an ASSETTYPE must match both lists, and one
                                // without it only the subtype list. For example, with fType 3,
                                // aType 7, subtypes [3] and assetTypes [5], the item is dropped.
                                val isFeatureSearchable =
                                    if (aType != null)
                                        ((subtypes.contains(fType) && assetTypes.contains(
                                            aType))) else subtypes.contains(fType)
                                if (isFeatureSearchable) {
                                    searchableFeatureItems.add(item)
                                }
                            }
                            if (searchableFeatureItems.isNotEmpty()) {
                                queryResults[operationalLayer.name] = searchableFeatureItems
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the table is null, has no LEVEL_ID field (names are compared in upper
     * case), or the list is empty. Otherwise it ORs one equality per id, doubling single quotes:
     * ["L1", "O'B"] gives LEVEL_ID = 'L1' OR LEVEL_ID = 'O''B'.
     */
    fun getWhereClauseForFacilityIdLevelId(featureTable: FeatureTable?, visibleLevelIds: List<String>): String? {
        var whereClause: String? = null
        val fieldNames: List<String>? = featureTable?.fields?.map { field -> field.name.uppercase() }
        val containsLevelId = fieldNames?.contains("LEVEL_ID") == true
        if (containsLevelId) {
            if (visibleLevelIds.isNotEmpty()) {
                whereClause = visibleLevelIds.joinToString(" OR ", transform = { levelId ->
                    "LEVEL_ID = '${levelId.replace("'", "''")}'"
                })
            }
        }
        return whereClause
    }

    /**
     * True only when the table is an ArcGISFeatureTable with at least one feature type. Any other
     * table type counts as having none.
     */
    fun FeatureLayer.hasSubtypes(): Boolean {
        val subtypes = featureTable is ArcGISFeatureTable
        return subtypes && ((featureTable as ArcGISFeatureTable).featureTypes.isNotEmpty())
    }
}
