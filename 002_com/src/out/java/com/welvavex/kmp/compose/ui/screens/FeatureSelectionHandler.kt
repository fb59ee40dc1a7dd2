package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.GisAssetModel

import kotlinx.serialization.json.Json

/**
 * Handles selected features by sending a create-domain-item event to the MapViewModel.
 * In GIS feature map mode with a given asset model, that model is used instead of the features.
 *
 * @param mapViewModel The MapViewModel to send the event to
 * @param gisAssetModelString Optional GIS asset model string for GIS feature mode
 * @param selectedFeaturesByClassification Classification and its selected features, or null
 */
internal fun handleFeatureSelection(
    mapViewModel: MapViewModel,
    gisAssetModelString: String?,
    selectedFeaturesByClassification: Pair<String, List<FeatureItem>>?
) {
    // A null selection sends no event.
    selectedFeaturesByClassification?.let { result ->
        val event = if (mapViewModel.mapMode == MapMode.GIS_FEATURE_MAP_MODE && gisAssetModelString != null) {
            // In GIS feature mode the selected features are ignored and only their classification
            // is kept. Malformed JSON makes decodeFromString throw, and the exception propagates
            // to the caller.
            val gisModel = Json.decodeFromString<GisAssetModel>(gisAssetModelString)
            MapEvent.OnCreateDomainItemWithGisAssetEvent(
                classification = result.first,
                gisAssetModels = listOf(gisModel)
            )
        } else {
            // Convert FeatureItems to GisAssetModels and process them
            val gisAssetModels = mapViewModel.createDomainItemHelper.convertFeatureItemsToGisModels(result.second)
            MapEvent.OnCreateDomainItemWithGisAssetEvent(
                classification = result.first,
                gisAssetModels = gisAssetModels
            )
        }
        // Exactly one event is sent for each non-null selection, from whichever branch applies.
        mapViewModel.onMapEvent(event)
    }
}
