/*
 * Loads a GIS feature's attributes for editing. It resolves the map layer for the feature's layer
 * name and rebuilds the layer info with that layer's web map item id and GIS layer name. It then
 * fetches the attributes, builds the attributes UI state and starts observing attachments.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapLayerInfo

private suspend fun GISFeatureEditViewModel.loadFeatureAttributes() {
    val mapLayerInfo: MapLayerInfo? = mapRepository.getMapLayerInfo(featureLayerInfo.layerName)
    // A missing layer info or mapLayer ends the load early and leaves the UI state untouched.
    if (mapLayerInfo?.mapLayer == null) {
        errorLog(
            "GISFeatureEditViewModel: Unable to find MapLayer for layer name ${featureLayerInfo.layerName}"
        )
        return
    }
    // updatedFeatureLayerInfo must be set here because the attribute query below reads it. If a
    // layer field is null, toString yields the text "null".
    updatedFeatureLayerInfo = FeatureLayerInfo(
        mapLayerInfo.mapLayer?.webmapitemid.toString(),
        featureLayerInfo.layerName,
        featureLayerInfo.featureType,
        mapLayerInfo.mapLayer?.gisLayerName.toString(),
        featureLayerInfo.geometryType,
    )
    // A null result becomes an empty map, so an empty UI state is still built and published.
    val gisFeatureAttributes: Map<AttributeDefinitionData, Any> =
        mapRepository.getGISFeatureAttributes(
            listOf(updatedFeatureLayerInfo.layerName, updatedFeatureLayerInfo.template),
            featureId
        ) ?: emptyMap()
    gisFeatureHelper.attachmentsEnabled(updatedFeatureLayerInfo.layerName, featureId)
    // Each attribute definition keeps its key and is paired with its value in a CustomFieldData.
    val selectedAttributes = gisFeatureAttributes.mapValues { (key, value) ->
        CustomFieldData(key, value)
    }
    val attributesUIState = getAttributesUiState(selectedAttributes, true, false)
    // Fall back to an empty display group when the state has no group or an empty list.
    selectedDisplayGroupItem =
        attributesUIState.displayGroupList?.firstOrNull() ?: DisplayGroupsDisplayItem(
            "",
            displayGroupId = ""
        )
    _attributesUiState.value = attributesUIState
    gisFeatureHelper.observeAttachments(featureId, _attributesUiState)
}
