/*
 * Builds the desktop map's layer data from ArcGIS feature layers: a selection tree of subtypes and
 * asset types, a display filter that hides deselected ones, a match against the selected query's
 * layer, and a legend. fetchSubtypesAndAssetTypes records hidden subtype codes, each with a list
 * of hidden asset type codes, in a map of the same shape that
 * buildDisplayFilterExpressionForFeatureLayer turns into a filter expression. An empty list for a
 * subtype means the whole subtype is hidden. Map access goes through platformMapUiState.mapFlow,
 * whose value is cast to ArcGISMap.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.CodedValueDomain
import com.esri.arcgisruntime.data.Field
import com.esri.arcgisruntime.layers.DisplayFilter
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.ManualDisplayFilterDefinition
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.util.singleQuotedString
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(
    private val platformMapUiState: DesktopMapUiState,
) : MapViewModel() {

    // Hides the given subtypes (and, where listed, only their asset types) through a display filter.
    private fun buildDisplayFilterExpressionForFeatureLayer(layer: FeatureLayer, hiddenSubTypesAndAssetTypes: MutableMap<Any, MutableList<Any>>) {
        // The cast throws if the layer's table is not an ArcGISFeatureTable.
        val typeIDFieldName = (layer.featureTable as ArcGISFeatureTable).typeIdField
        // The field's type decides whether subtype codes are quoted. If no field matches, codes
        // are written unquoted.
        val typeIdField = layer.featureTable.fields.firstOrNull { it.name == typeIDFieldName }
        // The field is looked up ignoring case, but the expression always names it as ASSETTYPE.
        val assetTypeField = layer.featureTable?.fields?.firstOrNull { it.name.equals("ASSETTYPE", ignoreCase = true) }

        val filters = mutableListOf<String>()
        hiddenSubTypesAndAssetTypes.forEach { (subTypeCode, assetTypes) ->
            val typeIDFieldValue = if (typeIdField?.fieldType == Field.Type.TEXT) {
                subTypeCode.toString().singleQuotedString()
            } else {
                subTypeCode
            }
            // An empty asset type list yields null, which hides the whole subtype below.
            val hiddenAssetTypesValue = if (assetTypes.isNotEmpty()) {
                if (assetTypeField?.fieldType == Field.Type.TEXT) {
                    assetTypes.map { feature -> feature.toString().singleQuotedString() }
                } else {
                    assetTypes
                }
            } else {
                null
            }
            if (hiddenAssetTypesValue != null) {
                val hiddenAssetTypes = hiddenAssetTypesValue.joinToString(",")
                // For example, with type id field SUBTYPE, code 2 and asset types 10 and 11, this
                // adds NOT (SUBTYPE = 2 AND ASSETTYPE IN (10,11)).
                filters.add("NOT ($typeIDFieldName = $typeIDFieldValue AND ASSETTYPE IN ($hiddenAssetTypes))")
            } else {
                filters.add("NOT ($typeIDFieldName = $typeIDFieldValue)")
            }
        }
        // The clauses are joined with AND, so a feature is drawn only if no clause matches it.
        val finalFilter = filters.joinToString(" AND ")
        // An empty map gives an empty string, and the filter is then cleared so every feature is
        // drawn.
        if (finalFilter.isNotEmpty()) {
            // The filter is named by the layer id and is both the active filter and the only one
            // in the list.
            val displayFilter = DisplayFilter(layer.id, finalFilter)
            layer.displayFilterDefinition = ManualDisplayFilterDefinition(
                displayFilter,
                listOf(displayFilter),
            )
        } else {
            layer.displayFilterDefinition = null
        }
    }

    /**
     * Fetches the subtypes and asset types for a given feature layer.
     *
     * @param layer The feature layer for which subtypes and asset types are to be fetched.
     * @param currentKey The current key used to generate unique keys for subtypes and asset types.
     * @param subTypeChildrenMap The map that will store the subtypes and their updated states.
     * @return The updated key value.
     */
    private fun fetchSubtypesAndAssetTypes(
        layer: FeatureLayer,
        currentKey: Int,
        subTypeChildrenMap: MutableMap<String, MapLayerSelectionModel>,
        hiddenSubtypeAndAssetTypes: MutableMap<Any, MutableList<Any>>,
    ): Int {
        // Keys are handed out in sequence, and the next unused key is returned so the caller can
        // keep numbering.
        var key = currentKey
        // Subtypes whose name contains "unknown" are neither listed nor filtered.
        val subtypes = (layer.featureTable as ArcGISFeatureTable).featureTypes.filterNot { it.name.contains("unknown", ignoreCase = true) }

        for (subtype in subtypes) {
            val subTypeLayerKey = "${layer.id}/${subtype.name}"
            val isSubTypeVisible = isLayerVisible(subTypeLayerKey, layer.isVisible)
            if (!isSubTypeVisible) {
                // An empty list marks the whole subtype as hidden.
                hiddenSubtypeAndAssetTypes[subtype.id] = mutableListOf()
            }
            val assetTypeChildrenMap = mutableMapOf<String, MapLayerSelectionModel>()
            val assetTypeDomain = subtype.domains["ASSETTYPE"]
            if (assetTypeDomain is CodedValueDomain) {
                val assetTypes = assetTypeDomain.codedValues
                val filteredTypes = assetTypes.filterNot { it.name.contains("unknown", ignoreCase = true) }
                for (assetType in filteredTypes) {
                    val assetTypeKey = "${layer.id}/${subtype.name}/${assetType.name}"
                    val isAssetTypeVisible = isLayerVisible(assetTypeKey, layer.isVisible)
                    // Asset types are recorded only under a visible subtype. A hidden subtype
                    // keeps its empty list, so it is filtered as a whole.
                    if (!isAssetTypeVisible && isSubTypeVisible) {
                        if (hiddenSubtypeAndAssetTypes[subtype.id] == null) {
                            hiddenSubtypeAndAssetTypes[subtype.id] = mutableListOf()
                        }
                        hiddenSubtypeAndAssetTypes[subtype.id]?.add(assetType.code)
                    }
                    // Asset type nodes take their keys before their subtype node. For example,
                    // currentKey 0 with two asset types gives keys 0 and 1, the subtype gets 2,
                    // and the method returns 3.
                    assetTypeChildrenMap[assetTypeKey] = MapLayerSelectionModel(
                        title = assetType.name,
                        icon = layer.description,
                        id = assetTypeKey,
                        isVisible = isAssetTypeVisible,
                        hasChildren = isLayerSearchable(assetTypeKey, layer.isVisible),
                        key = key++,
                        children = emptyList(),
                    )
                }
            }
            // Children are built from a map keyed by path, so two asset types with the same name
            // leave only the later one.
            subTypeChildrenMap[subTypeLayerKey] = MapLayerSelectionModel(
                title = subtype.name,
                icon = layer.description,
                id = subTypeLayerKey,
                isVisible = isSubTypeVisible,
                hasChildren = isLayerSearchable(subTypeLayerKey, layer.isVisible),
                key = key++,
                children = assetTypeChildrenMap.values.toList(),
            )
        }
        return key
    }

    override fun isMatchingLayerOrParentForSelectedQuery(layerKey: String): Boolean {
        val selectedQueryId = QueriesRepository.selectedQueryId
        // Without an entity type for the selected query, no layer matches.
        val entityType = mapRepository.findEntityTypeByGisQueryId(selectedQueryId) ?: return false
        val selectedQueryLayer = mapRepository.getMapLayer(entityType)
        val layerId = selectedQueryLayer?.webmapitemid
        // The key is split on "/" and each segment is compared with the id. When there is no
        // selected layer, this direct check is skipped.
        if (layerId != null && layerKey.split("/").contains(layerId)) {
            return true
        }
        // This holds the same webmapitemid as layerId, possibly null, and findMatchingLayer
        // receives it for the search through group layers.
        val selectedQueryLayerId = selectedQueryLayer?.webmapitemid
        // If there is no map, the search runs on an empty list of group layers.
        val map = platformMapUiState.mapFlow.value as ArcGISMap?
        val layers = map?.operationalLayers?.filterIsInstance<GroupLayer>() ?: emptyList()
        return findMatchingLayer(layerKey, selectedQueryLayerId, layers)
    }

    private fun getMapLegend() {
        (platformMapUiState.mapFlow.value as ArcGISMap?)?.operationalLayers?.let { layers ->
            viewModelScope.launch {
                try {
                    // The operational layers are parsed in reverse order.
                    val mapLegend = parseLayersLegend(layers.asReversed())
                    _mapLegend.emit(mapLegend)
                } catch (e: Exception) {
                    errorLog("Error getting map legend: $e")
                }
            }
        }
    }
}
