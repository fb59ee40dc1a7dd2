package com.welvavex.data

import com.welvavex.data.repository.map.MapGeometry
import tables.map.OnlineBaseMapDefinition

/** What a map feature or list entry stands for. */
enum class FeatureType {
    APPLICATION,
    DOMAINITEM,
    CHILDDOMAINITEM,
    COMMENTDOMAINITEM,
    GISFEATURE,
    SELECTED,
    SITEVISIT,
    ;

    companion object {
        val DOMAIN_ITEM = DOMAINITEM
        val CHILD_DOMAIN_ITEM = CHILDDOMAINITEM
        val GIS_ITEM = GISFEATURE
    }
}

/**
 * One feature shown on the map or in a feature list: a GIS feature of a layer, or a record (domain item)
 * drawn as a graphic, with its geometry and attributes.
 */
data class FeatureItem(
    val featureId: String = "",
    val description: String = "",
    val layerName: String? = null,
    val featureType: FeatureType = FeatureType.GISFEATURE,
    val displayName: String = "",
    val displayValue: String = "",
    val title: String = "",
    val geometry: MapGeometry? = null,
    val mapGeometry: MapGeometry? = geometry,
    val attributes: Map<String, Any?> = emptyMap(),
    val typeViewAttributes: Map<String, Any?>? = null,
    val isDraft: Boolean = false,
    val parentFeatureId: String? = null,
    val parentFeatureLayerName: String? = null,
    var relatedFeatureItems: List<FeatureItem> = emptyList(),
    val entityUidValue: String? = null,
) {
    /** The line a list shows for the feature: its title, else its display value, name or id. */
    val titleForFeatureItem: String
        get() = title.ifBlank { displayValue.ifBlank { displayName.ifBlank { featureId } } }
}

/** The basemap the map shows: its map layer id, definition and whether it comes from a local file. */
data class BasemapItem(
    val basemapLayerId: String? = null,
    val basemapDefinition: OnlineBaseMapDefinition? = null,
    val baseMapLayer: com.welvavex.data.repository.map.MapLayerDomainModel? = null,
    val isOffline: Boolean = false,
) {
    val isLocalMap: Boolean get() = isOffline || basemapDefinition?.basemapurl?.startsWith("file:") == true
}

/** What the map knows of one operational layer: its display field and the keys of its service layer. */
data class MapLayerItem(
    val displayFieldName: String,
    val description: String,
    val layerName: String,
    val serviceLayerName: String?,
    val objectIdField: String,
    val serviceLayerId: Long?,
)

/** A map request that failed for want of a network (the UI tells it apart from other failures). */
class MapNetworkError(message: String? = null, cause: Throwable? = null) : Exception(message ?: "No network", cause)

/** What downloading an offline map area gives besides the files: its thumbnail image (PNG/JPEG bytes). */
data class OfflineMapAreaData(val thumbnailData: ByteArray? = null, val sizeBytes: Long = 0) {
    override fun equals(other: Any?): Boolean =
        other is OfflineMapAreaData && sizeBytes == other.sizeBytes && thumbnailData.contentEquals(other.thumbnailData)

    override fun hashCode(): Int = 31 * (thumbnailData?.contentHashCode() ?: 0) + sizeBytes.hashCode()
}

/** The result of a saved query run on the map: features by layer name. */
sealed class QueryResultState {
    data object Initial : QueryResultState()

    data class Success(val items: Map<String, List<FeatureItem>>) : QueryResultState()

    data class Error(val message: String, val throwable: Throwable? = null) : QueryResultState()
}
