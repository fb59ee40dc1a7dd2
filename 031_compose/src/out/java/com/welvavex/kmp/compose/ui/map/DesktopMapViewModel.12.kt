/*
 * Identifies map features for a desktop map by walking a layer list, descending into group layers,
 * and querying each feature layer that is searchable and within its scale range. Before each query
 * the shared query parameters get a where clause limited to the visible levels, and the original
 * clause is put back afterwards. Each hit is turned into a FeatureItem whose display text comes
 * from the entity uid field chosen by the map repository. For layers with subtypes, items are then
 * filtered by searchable subtypes and asset types. Non-empty lists are stored in the caller's map
 * under the layer name.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.FeatureQueryResult
import com.esri.arcgisruntime.data.FeatureTable
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.util.ListenableList
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.FutureResult
import com.welvavex.data.repository.map.convertToFeatureItem
import com.welvavex.data.repository.map.getAssetTypeAttributeValue
import com.welvavex.data.repository.map.getAttributeDescription
import com.welvavex.data.repository.map.getRawAttributeValue
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import java.util.Locale
import org.koin.core.component.KoinComponent

/**
 * Desktop map view model. Identifies features across the operational layers, including
 * recursion into group layers, querying features per level, filtering by subtype and
 * asset type, and building the where clause for facility and level ids.
 */
internal class DesktopMapViewModel : MapViewModel(), KoinComponent {
    /**
     * Holds the selection graphics overlay that resetIdentifiedFeatures empties.
     */
    private val platformMapUiState: DesktopMapUiState = DesktopMapUiState()

    /**
     * Clears both the stored identify results and the drawn selection graphics, so the list and
     * the map highlight stay in step.
     */
    override fun resetIdentifiedFeatures() {
        setIdentifyQueryResults(null)
        platformMapUiState.selectionLayerGraphicsOverlay.value.graphics.clear()
    }



    /**
     * Recursive; queryParameters and queryResults are shared across every level of recursion, so
     * the results of nested group layers land in the same map.
     */
    private suspend fun identifyLayers(
        queryParameters: QueryParameters,
        currentScale:Double,
        layers: ListenableList<Layer>,
        queryResults: MutableMap<String, List<FeatureItem>>
    ) {
        // The selected facility and level are read again on each call, including each recursive
        // call for a group layer, and are passed into every FeatureItem built below.
        val selectedFacilityId = (getUiState().value as CommonMapUiState).selectedFacilityId.value
        val selectedLevelId = (getUiState().value as CommonMapUiState).selectedLevelId.value

        layers.forEach { layer ->

            if (layer is GroupLayer) {
                // Group layers are never queried themselves; only their feature-layer descendants
                // are.
                identifyLayers(queryParameters,currentScale, layer.layers, queryResults)
            } else if (layer is FeatureLayer) {
                val isSearchable = isLayerSearchable(
                    layerId = layer.id,
                    isLayerVisible = layer.isVisible,
                    isEditablePointLayer = false,
                    isEditableLineLayer = true
                )

                // Check if current scale is within the layer's min/max scale range
                // Prevent unnecessary identify operations for layers outside their scale range
                val isWithinMinScale = isSearchable && (layer.minScale <= 0 || layer.minScale >= currentScale)
                // A scale of 0 or less means no limit. For example, minScale 50000, maxScale 1000
                // and currentScale 10000 passes both tests, while currentScale 60000 fails the
                // first. A NaN scale makes every comparison false, which is why it is handled
                // separately on the next lines.
                val isWithinMaxScale = isWithinMinScale && (layer.maxScale <= 0 || layer.maxScale <= currentScale)
                val shouldIgnoreScale = currentScale.isNaN()

                // A NaN scale still requires the layer to be searchable, because isWithinMaxScale
                // already includes isSearchable.
                if ((shouldIgnoreScale && isSearchable) || isWithinMaxScale) {
                    val originalWhereClause = queryParameters.whereClause
                    val visibleLevelIds = getVisibleLevelIds()
                    // With no visible levels, or a table without LEVEL_ID, the original where
                    // clause is used unchanged.
                    if (visibleLevelIds.isNotEmpty()) {
                        getWhereClauseForFacilityIdLevelId(
                            layer.featureTable,
                            visibleLevelIds
                        )?.let { clause ->
                            queryParameters.whereClause =
                                clause
                        }
                    }

                    val identifyQueryResult = queryFeatures(layer, queryParameters)
                    // The level clause applies to this layer only; later layers share the parameters.
                    queryParameters.whereClause = originalWhereClause
                    val featureItems = ArrayList<FeatureItem>()
                    identifyQueryResult?.result?.forEach { feature ->
                        val mapLayer: tables.map.MapLayer? =
                            getMapRepository().getMapLayer(layer.name)
                        // If the layer name has no MapLayer in the repository, entityValue is null
                        // and the display text passed on is null.
                        val entityValue = mapLayer?.let { layer ->
                            val featureTable = feature.featureTable as? ArcGISFeatureTable
                            // Falls back to an empty field name when the feature's table is not an
                            // ArcGISFeatureTable.
                            val subtypeFieldName = featureTable?.typeIdField ?: ""
                            val subtypeValue = getRawAttributeValue(feature, subtypeFieldName)
                            val assetTypeValue = feature.getAssetTypeAttributeValue()
                            val entityFieldName = getMapRepository().getEntityUidFieldForFeature(
                                subTypeIdValue = subtypeValue,
                                assetTypeValue = assetTypeValue,
                                mapLayer = layer,
                            )
                            feature.getAttributeDescription(
                                entityFieldName ?: ""
                            )
                        }
                        val displayField =
                            entityValue?.toString()
                        val featureItem: FeatureItem = feature.convertToFeatureItem(
                            featureTable = feature.featureTable as ArcGISFeatureTable,
                            displayText = displayField,
                            selectedFacilityId = selectedFacilityId,
                            selectedLevelId = selectedLevelId
                        )
                        featureItems.add(featureItem)
                    }
                    // These lists are filled by findSearchableSubtypesAndAssetTypes and are only
                    // used when the layer has subtypes.
                    val searchableSubtypes: MutableList<Any> = mutableListOf()
                    val searchableAssetTypes: MutableList<Any> = mutableListOf()
                    val subtypeField = (layer.featureTable as ArcGISFeatureTable).typeIdField
                    val hasSubtypes = layer.hasSubtypes()
                    if (hasSubtypes) {
                        findSearchableSubtypesAndAssetTypes(
                            layer,
                            searchableSubtypes,
                            searchableAssetTypes
                        )
                        val updatedFeatureItems: List<FeatureItem> =
                            featureItems.filter { featureItem ->
                                val typeIDValue = featureItem.attributes?.get(subtypeField)
                                val retrievedAssetTypeValue: Any? =
                                    featureItem.attributes?.entries?.firstOrNull { it.key.equals("ASSETTYPE", ignoreCase = true) }?.value

                                // For example, with searchable subtypes [1] and asset types [5],
                                // an item with subtype 1 and asset type 5 is kept, an item with
                                // subtype 1 and asset type 7 is dropped, and an item with subtype
                                // 1 and no asset type is kept.
                                if (retrievedAssetTypeValue != null) {
                                    searchableSubtypes.contains(typeIDValue) && searchableAssetTypes.contains(
                                        retrievedAssetTypeValue
                                    )
                                } else {
                                    searchableSubtypes.contains(typeIDValue)
                                }
                            }
                        // Layers with no matches get no entry. A later layer with the same name
                        // replaces an earlier entry.
                        if (updatedFeatureItems.isNotEmpty())
                            queryResults[layer.name] = updatedFeatureItems
                    } else {
                        if (featureItems.isNotEmpty())
                            queryResults[layer.name] = featureItems
                    }
                }
            }
        }
    }

    // Helper function to query features asynchronously based on table type
    private suspend fun queryFeatures(
        layer: FeatureLayer,
        queryParameters: QueryParameters
    ): FutureResult<FeatureQueryResult>? {
        // A null table, or a table type not listed below, yields null, and the caller then builds
        // no items.
        return layer.featureTable?.let {
            // ServiceFeatureTable is a subclass of ArcGISFeatureTable, so it must be matched first
            // to get the LOAD_ALL overload, which requests all fields.
            when (it) {
                is ServiceFeatureTable -> it.queryFeaturesAsync(
                    queryParameters,
                    ServiceFeatureTable.QueryFeatureFields.LOAD_ALL
                ).sync()
                is ArcGISFeatureTable -> it.queryFeaturesAsync(queryParameters).sync()
                else -> null // Unsupported table type
            }
        }
    }

    /**
     * True only for an ArcGISFeatureTable that defines at least one feature type.
     */
    fun FeatureLayer.hasSubtypes(): Boolean {
        return if (featureTable is ArcGISFeatureTable) {
            (featureTable as ArcGISFeatureTable).featureTypes.isNotEmpty()
        } else {
            false
        }
    }

    /**
     * For example, visible levels ["L1", "L2"] on a table with a level_id field give "LEVEL_ID =
     * 'L1' OR LEVEL_ID = 'L2'".
     */
    fun getWhereClauseForFacilityIdLevelId(
        featureTable: FeatureTable?,
        visibleLevelIds: List<String>
    ): String? {
        // Get the upper-cased field names of the layer's feature table
        val layerFields: List<String>? = featureTable?.fields?.map { layerFIelds ->
            layerFIelds.name.uppercase(
                Locale.ROOT
            )
        }
        // Field names are upper-cased with Locale.ROOT, so a field named level_id or Level_Id
        // still matches, independent of the default locale.
        if (layerFields?.contains("LEVEL_ID") == true && visibleLevelIds.isNotEmpty()) {
            return visibleLevelIds.joinToString(" OR ") { levelId ->
                "LEVEL_ID = '$levelId'"
            }
        }

        // If "LEVEL_ID" is missing or no levels are visible, return null
        return null
    }

}
