/*
 * Handles each emitted feature item: GIS features go to the view model for highlighting, and any
 * other type becomes a map view point request.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint

import kotlinx.coroutines.flow.FlowCollector

internal class FeatureItemCollector(private val viewModel: DesktopMapViewModel) : FlowCollector<FeatureItem> {
    override suspend fun emit(value: FeatureItem) {
        if (value.featureType == FeatureType.GISFEATURE) {
            viewModel.highlightGISFeature(value)
        } else {
            // Map-only update with no geometry; a null featureId gives a null item id.
            viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                MapViewPoint(
                    mapGeometry = null, domainItemId = value.featureId?.toLong(), updateMapOnly = true
                )
            )
        }
    }
}
