package com.welvavex.presenter.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.map.MapLayerDomainModel

/**
 * The feature layer (and subtype, template) a new GIS feature is created in: [id] is the map
 * layer's id in the configuration, [layerName] its name.
 */
data class FeatureLayerInfo(
    val id: String,
    val layerName: String,
    val selectedAssetType: String? = null,
    val selectedAssetTemplate: String? = null,
    val geometryType: Geometry.Type = Geometry.Type.Point,
) {
    val layerId: String get() = id
    val featureType: String? get() = selectedAssetType
    val template: String? get() = selectedAssetTemplate
}

/** A configured map layer with the url of its feature service layer. */
data class MapLayerInfo(
    val featureLayerUrl: String?,
    val mapLayer: MapLayerDomainModel?,
) {
    val name: String get() = mapLayer?.layerDisplayName.orEmpty()
    val entityType: String? get() = mapLayer?.entitytype
}
