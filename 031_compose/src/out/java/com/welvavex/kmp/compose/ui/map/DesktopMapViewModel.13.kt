package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.ArcGISFeatureTable
import com.esri.arcgisruntime.data.CodedValueDomain
import com.esri.arcgisruntime.data.Domain
import com.esri.arcgisruntime.data.FeatureType
import com.esri.arcgisruntime.data.InheritedDomain
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.FeatureLayer
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import org.koin.core.component.KoinComponent

class DesktopMapViewModel : MapViewModel(), KoinComponent {

    /**
     * Collects the searchable feature layer subtypes and asset types of an operational layer.
     */
    private fun findSearchableSubtypesAndAssetTypes(
        operationalLayer: FeatureLayer,
        searchableSubtypes: MutableList<Any>,
        searchableAssetTypes: MutableList<Any>
    ) {
        // The cast throws if the layer's table is not an ArcGISFeatureTable. Types whose name
        // contains "unknown" in any case are dropped.
        val featureTypes =
            (operationalLayer.featureTable as ArcGISFeatureTable).featureTypes
                .filterNot { type -> type.name.contains("unknown", ignoreCase = true) }

        featureTypes.forEach { featureType ->
            // Check the searchability of the subtype, if applicable
            val subTypeLayerKey = "${operationalLayer.id}/${featureType.name}"
            if (
                isLayerSearchable(subTypeLayerKey, operationalLayer.isVisible, false, true)
            ) {
                // Results are appended and never cleared, so the caller owns resetting the lists
                // between layers.
                searchableSubtypes.add(featureType.id)
            }

            // Check the searchability of asset types in the subtype, if applicable
            val assetTypeDomain = getAssetTypeDomain(operationalLayer.featureTable as ArcGISFeatureTable, featureType)                    ?: return@forEach

            // Only coded-value domains list asset types. Any other domain kind adds nothing for
            // this subtype.
            if (assetTypeDomain is CodedValueDomain) {
                assetTypeDomain.codedValues
                    .filterNot { type -> type.name.contains("unknown", ignoreCase = true) }
                    .forEach { assetType ->
                        val layerWithAssetTypeKey = "${operationalLayer.id}/${featureType.name}/${assetType.name}"
                        val isSearchableAssetType =
                            isLayerSearchable(layerWithAssetTypeKey, operationalLayer.isVisible, false, true)

                        if (isSearchableAssetType) {
                            searchableAssetTypes.add(assetType.code)
                        }
                    }
            }
        }
    }

    /**
     * Returns the asset type domain of a feature subtype, if present.
     */
    private fun getAssetTypeDomain(
        featureTable: ArcGISFeatureTable,
        subtype: FeatureType
    ): Domain? {
        // Matching on the domain name ignores case, and the first match wins. A subtype with no
        // ASSETTYPE entry yields null, so its asset types are never checked.
        var domain = subtype.domains.entries
            .firstOrNull { (name, _) -> name.equals("ASSETTYPE", true) }?.value ?: return null

        // An inherited domain is resolved from the table's ASSETTYPE field
        if (domain is InheritedDomain) {
            // This can still yield null when the table has no ASSETTYPE field or that field has no
            // domain.
            domain =
                featureTable.fields.find { it.name.equals("ASSETTYPE", ignoreCase = true) }?.domain
        }
        return domain
    }

    /**
     * Creates query parameters that intersect the given geometry and return geometries
     * in the given spatial reference.
     */
    private fun createQueryParameters(
        geometry: Geometry,
        spatialReference: SpatialReference
    ): QueryParameters {
        return QueryParameters().apply {
            this.geometry = geometry
            spatialRelationship = QueryParameters.SpatialRelationship.INTERSECTS
            setReturnGeometry(true)
            outSpatialReference = spatialReference
        }
    }

}
