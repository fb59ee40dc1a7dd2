package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.CodedValueDomain
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.FeatureLayer
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class DesktopMapViewModel : MapViewModel() {

    /**
     * Collects the ids of the searchable subtypes and the codes of the searchable asset types
     * of the given layer. Entries whose name contains "unknown" are skipped.
     *
     * @param operationalLayer The layer whose feature table is inspected.
     * @param searchableSubtypes Receives the ids of the searchable subtypes.
     * @param searchableAssetTypes Receives the codes of the searchable asset types.
     */
    private fun findSearchableSubtypesAndAssetTypes(
        operationalLayer: FeatureLayer,
        searchableSubtypes: MutableList<Any>,
        searchableAssetTypes: MutableList<Any?>
    ) {
        // Identify subtypes within the layer.
        (operationalLayer.featureTable as ArcGISFeatureTable).featureTypes
            .filter { !it.name.contains("unknown", ignoreCase = true) }
            .forEach { subtype ->
                val subTypeLayerKey = "${operationalLayer.id}/${subtype.name}"
                // The key is the layer id and the subtype name joined by "/". The layer's current
                // visibility is passed in, so a subtype is judged together with its layer.
                if (isLayerSearchable(subTypeLayerKey, operationalLayer.isVisible, false, true)) {
                    searchableSubtypes.add(subtype.id)
                }
                // Identify asset types within each subtype.
                (subtype.domains["ASSETTYPE"] as? CodedValueDomain)?.let { domain ->
                    domain.codedValues
                        .filter { !it.name.contains("unknown", ignoreCase = true) }
                        .forEach { assetType ->
                            val layerWithAssetTypeKey =
                                "${operationalLayer.id}/${subtype.name}/${assetType.name}"
                            // The asset type key extends the subtype key with the coded value
                            // name. Asset types are checked even when their subtype was not added.
                            // Codes from every subtype go into one list, and repeats are not
                            // removed.
                            if(isLayerSearchable(layerWithAssetTypeKey, operationalLayer.isVisible, false, true)) {
                                searchableAssetTypes.add(assetType.code)
                            }
                        }
                }
            }
    }

    /**
     * Creates QueryParameters for a map query with the given geometry and spatial reference.
     *
     * @param geometry The geometry to use for the spatial query
     * @param spatialReference The spatial reference for the query
     * @return Configured QueryParameters for the query
     */
    private fun createQueryParameters(
        geometry: Geometry,
        spatialReference: SpatialReference
    ): QueryParameters {
        return QueryParameters().apply {
            this.geometry = geometry
            // INTERSECTS also matches features that only touch or partly overlap the geometry, not
            // just those fully inside it.
            spatialRelationship = QueryParameters.SpatialRelationship.INTERSECTS
            isReturnGeometry = true
            // Returned geometries come back in this reference rather than the table's own.
            outSpatialReference = spatialReference
        }
    }

}
