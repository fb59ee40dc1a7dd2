/*
 * Steers the map for each emitted GIS asset model: its JSON geometry is parsed once, then GIS
 * features are highlighted through the view model and any other feature type becomes a viewpoint
 * update marked as coming from graphic details.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.presenter.domainitem.GisAssetModel

import kotlinx.coroutines.flow.FlowCollector

internal class GisAssetModelCollector(
    private val viewModel: DesktopMapViewModel,
) : FlowCollector<GisAssetModel> {

    override suspend fun emit(value: GisAssetModel) {
        val mapGeom = value.geometry?.let { MapGeometry.parseJsonGeometry(it) }
        if (value.featureType == FeatureType.GISFEATURE) {
            viewModel.highlightGISFeature(
                gisFeatureId = value.featureId?.toLong(),
                gisMapGeom = mapGeom,
            )
        } else {
            // Non-GIS features go through the shared viewpoint flow, with the feature id, if
            // present, as the only extra id.
            viewModel.platformMapUiState.updateMapViewPointFlow.emit(
                MapViewPoint(
                    mapGeometry = mapGeom,
                    otherGeom = value.featureId?.let { listOf(it.toLong()) },
                    isFromGraphicDetails = true,
                ),
            )
        }
    }
}
