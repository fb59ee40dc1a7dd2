/*
 * Routes each selected feature item to the map view model: GIS features are highlighted with their
 * geometry, and all other types become a map view point request emitted on the platform map UI
 * state.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper class for collecting feature item selection events.
 */
internal class FeatureItemCollector(private val viewModel: DesktopMapViewModel) : FlowCollector<FeatureItem> {
    override suspend fun emit(value: FeatureItem) {
        value.let { featureItem ->
            if (featureItem.featureType == FeatureType.GISFEATURE) {
                // A null feature id stays null through the safe-call conversion to Long.
                viewModel.highlightGISFeature(featureItem.featureId?.toLong(), featureItem.mapGeometry)
            } else {
                // For non-GIS features, update the map view point
                viewModel.platformMapUiState.updateMapViewPointFlow.emit(MapViewPoint(null, featureItem.featureId?.toLong(), true))
            }
        }
    }
}
