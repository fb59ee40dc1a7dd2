/*
 * Builds a tree of layer selection entries from a map's layers, giving each entry a running
 * selection order and writing the resolved visibility back onto every layer it handles.
 * addMapLayers walks a layer list, recursing into group layers and handing feature layers that
 * have subtypes to fetchSubtypesAndAssetTypes, which adds a child entry per subtype and asset
 * type. The same pass fills a filter map with the subtypes and asset-type codes that are hidden.
 * buildDisplayFilterExpressionForFeatureLayer then turns that map into a display filter on the
 * layer. The index is passed along through return values, so calls must run in sequence.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.internal.StabilityInferred
import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.CodedValueDomain
import com.esri.arcgisruntime.data.Field
import com.esri.arcgisruntime.layers.DisplayFilter
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.layers.ManualDisplayFilterDefinition
import com.esri.arcgisruntime.util.ListenableList
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.map.MapLayerSelectionModel
import org.koin.core.component.KoinComponent

@StabilityInferred(parameters = 0)
class DesktopMapViewModel : MapViewModel(), KoinComponent {

    /**
     * Returns the next unused selection order. Children always get their numbers before their
     * parent. Starting at 0, a group holding two plain feature layers gives the children 0 and 1,
     * the group 2, and returns 3.
     */
    private suspend fun addMapLayers(
        mapLayers: MutableMap<String, MapLayerSelectionModel>,
        currentIndex: Int,
        layers: ListenableList<Layer>,
        reverseTraversal: Boolean = false
    ): Int {
        var mutableIndex = currentIndex
        // Only the top-level call can run in reverse, because the recursion for group children
        // uses the default forward order.
        val indexRange = if (reverseTraversal) {
            layers.size - 1 downTo 0
        } else {
            0 until layers.size
        }
        for (index in indexRange) {
            val layer = layers[index]
            val id = layer.id
            // The layer's current flag is the fallback argument, and it is only overwritten after
            // the entry is built, so isLayerSearchable below still receives the original flag.
            val visible = isLayerVisible(id, layer.isVisible)
            var hasSubtypes = false
            if (layer is FeatureLayer) {
                // A null table skips the load; hasSubtypes and the later feature-type reads only
                // run after this call.
                layer.featureTable?.load()
                hasSubtypes = layer.hasSubtypes()
            }
            when {
                // Layers that are neither FeatureLayer nor GroupLayer match no branch, so they get
                // no entry and use no index.
                layer is FeatureLayer && !hasSubtypes -> {
                    // Entries are keyed by layer id, so a repeated id replaces the earlier entry,
                    // although its index is still used up.
                    mapLayers[id] = MapLayerSelectionModel(
                        layerName = layer.name,
                        layerId = layer.id,
                        layerDescription = layer.description,
                        isVisible = visible,
                        isSearchable = isLayerSearchable(
                            layer.id,
                            layer.isVisible
                        ),
                        selectionOrder = mutableIndex++
                    )
                    layer.isVisible = visible
                }

                layer is GroupLayer -> {
                    //if the layer is GroupLayer need to process sub layers - recursively.
                    val subMapLayers = mutableMapOf<String, MapLayerSelectionModel>()
                    // The subtree is numbered into its own map first, and the group then takes the
                    // index that follows its last child.
                    mutableIndex = addMapLayers(
                        subMapLayers,
                        mutableIndex,
                        layer.layers
                    )
                    // mutableOfMap keeps insertion order, so subLayers lists the children in
                    // traversal order.
                    mapLayers[id] = MapLayerSelectionModel(
                        layerName = layer.name,
                        layerId = layer.id,
                        layerDescription = layer.description,
                        isVisible = visible,
                        isSearchable = isLayerSearchable(
                            layer.id,
                            layer.isVisible
                        ),
                        selectionOrder = mutableIndex++,
                        subLayers = subMapLayers.values.toList()
                    )
                    layer.isVisible = visible
                }
                // Suppose it is the Feature layer and it contains subtypes so all subtypes need to be added
                // as child layers for those features.
                layer is FeatureLayer -> {
                    val subMapLayers = mutableMapOf<String, MapLayerSelectionModel>()
                    val layerFilterMap: MutableMap<Any, MutableList<Any>> = mutableMapOf()
                    // layerFilterMap starts empty, is filled with hidden subtypes and codes here,
                    // and is read when the filter is built below.
                    mutableIndex = fetchSubtypesAndAssetTypes(
                        layer,
                        mutableIndex,
                        subMapLayers,
                        layerFilterMap
                    )
                    mapLayers[id] = MapLayerSelectionModel(
                        layerName = layer.name,
                        layerId = layer.id,
                        layerDescription = layer.description,
                        isVisible = visible,
                        isSearchable = isLayerSearchable(
                            layer.id,
                            layer.isVisible
                        ),
                        selectionOrder = mutableIndex++,
                        subLayers = subMapLayers.values.toList()
                    )
                    // This runs after the subtype pass, so the filter matches the visibilities
                    // just resolved for this layer.
                    buildDisplayFilterExpressionForFeatureLayer(layer, layerFilterMap)
                    layer.isVisible = visible
                }
            }
        }
        return mutableIndex
    }

    private fun buildDisplayFilterExpressionForFeatureLayer(
        layer: FeatureLayer,
        layerFilterMap: Map<Any, MutableList<Any>>
    ) {
        // The cast throws if the table is null or not an ArcGISFeatureTable, and a null type id
        // field name fails at the non-null assertion below.
        val featureLayerTable = layer.featureTable as ArcGISFeatureTable
        val typeIDFieldName = featureLayerTable.typeIdField
        //get the type id field from fields
        val typeIdField = featureLayerTable.fields.firstOrNull { it.name == typeIDFieldName }
        //get the ASSETTYPE field from fields
        val assetTypeField =
            layer.featureTable?.fields?.firstOrNull { it.name.equals("ASSETTYPE", true) }
        // The asset type field is matched ignoring case. If no field matches, the literal name is
        // used and the asset type flag passed below is false.
        val assetTypeFieldName = assetTypeField?.name ?: "ASSETTYPE"
        //build the where clause for the layer
        val whereClause = DisplayFilterExpressionBuilder.buildWhereClause(
            typeIDField = typeIDFieldName!!,
            assetTypeField = assetTypeFieldName,
            isTypeIdCodeValueDomain = typeIdField?.fieldType == Field.Type.TEXT,
            isAssetTypeCodeValueDomain = assetTypeField?.fieldType == Field.Type.TEXT,
            layerFilterMap = layerFilterMap
        )
        //apply the where clause to the layer
        if (whereClause.isNotEmpty()) {
            // The single filter is both the active one and the only one listed, and it is
            // identified by the layer id.
            val displayFilter = DisplayFilter(layer.id, whereClause)
            val filterDefinition = ManualDisplayFilterDefinition(displayFilter, listOf(displayFilter))
            layer.displayFilterDefinition = filterDefinition
        } else {
            // An empty clause clears any earlier filter, so a rebuild with nothing hidden removes
            // the previous hiding.
            layer.displayFilterDefinition = null
        }

    }

    /**
     * Fetches all subtypes and asset types for the given feature layer.
     * @param layer The feature layer to fetch subtypes and asset types for.
     * @param mutableIndex The current index of the layer.
     * @param subMapLayers The map to store the subtypes and asset types.
     * @param hiddenFeatureIDs The map holding the filter to be applied
     * @return The updated index.
     */
    private fun fetchSubtypesAndAssetTypes(
        layer: FeatureLayer,
        mutableIndex: Int,
        subMapLayers: MutableMap<String, MapLayerSelectionModel>,
        hiddenFeatureIDs: MutableMap<Any, MutableList<Any>>
    ): Int {
        var mutableIndex1 = mutableIndex
        // Same cast as in the filter builder, so a table of another type throws here first.
        val table = layer.featureTable as ArcGISFeatureTable
        // Types whose name contains "unknown" in any case, such as "Unknown", get no entry and no
        // filter key.
        val featureTypes = table.featureTypes
            .filterNot {
                it.name.contains(
                    "unknown",
                    true
                )
            }
            .toList()
        for (featureType in featureTypes) {
            // Ids nest by path: layer, then layer/subtype, then layer/subtype/assetType.
            val subTypeLayerId = "${layer.id}/${featureType.name}"
            val isFeatureTypeVisible =
                isLayerVisible(subTypeLayerId, layer.isVisible)
            if (!isFeatureTypeVisible) {
                // A hidden subtype is recorded with an empty code list, which hides the whole
                // subtype; the asset-type loop below adds no codes to it.
                hiddenFeatureIDs[featureType.id] = mutableListOf()
            }

            val assetTypeMap = mutableMapOf<String, MapLayerSelectionModel>()
            // If there is no coded-value domain, no asset-type entries are made and the subtype
            // entry has no children.
            val assetTypeDomain = getAssetTypeDomain(layer.featureTable as ArcGISFeatureTable, featureType)
            if (assetTypeDomain is CodedValueDomain) {
                assetTypeDomain
                        .codedValues
                        .filterNot { subtype ->
                            //filter out all the unknown asset types
                            subtype.name.contains("unknown", true)
                        }.forEach { assetType ->
                            val layerWithAssetTypeId =
                                "${layer.id}/${featureType.name}/${assetType.name}"
                            val isAssetTypeVisible = isLayerVisible(
                                layerWithAssetTypeId, layer.isVisible
                            )
                            // A hidden asset type under a visible subtype adds its code to that
                            // subtype's list, and the first such code creates the list. A visible
                            // subtype with no hidden asset types gets no key at all.
                            if (!isAssetTypeVisible && isFeatureTypeVisible) {
                                if (hiddenFeatureIDs[featureType.id] == null) {
                                    hiddenFeatureIDs[featureType.id] = mutableListOf()
                                }
                                hiddenFeatureIDs[featureType.id]?.add(assetType.code)
                            }

                            // Asset types are numbered before their subtype. Starting at 5 with
                            // two asset types, they get 5 and 6, the subtype gets 7, and 8 is
                            // returned.
                            assetTypeMap[layerWithAssetTypeId] = MapLayerSelectionModel(
                                layerName = assetType.name,
                                layerDescription = layer.description,
                                layerId = layerWithAssetTypeId,
                                isVisible = isAssetTypeVisible,
                                isSearchable = isLayerSearchable(
                                    layerWithAssetTypeId, layer.isVisible
                                ),
                                selectionOrder = mutableIndex1++,
                                subLayers = emptyList()
                            )
                        }
            }

            // Keyed by the subtype path id, so two feature types with the same name leave only the
            // later entry, while both still use indices.
            subMapLayers[subTypeLayerId] = MapLayerSelectionModel(
                layerName = featureType.name,
                layerDescription = layer.description,
                layerId = subTypeLayerId,
                isVisible = isFeatureTypeVisible,
                isSearchable = isLayerSearchable(
                    subTypeLayerId, layer.isVisible
                ),
                selectionOrder = mutableIndex1++,
                subLayers = assetTypeMap.values.toList()
            )

        }

        return mutableIndex1
    }

}
