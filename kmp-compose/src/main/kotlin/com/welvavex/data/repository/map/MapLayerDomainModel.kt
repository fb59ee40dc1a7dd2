package com.welvavex.data.repository.map

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.SpatialReference
import tables.map.MapLayer
import tables.map.OnlineBaseMapDefinition

/**
 * A map layer of the configuration (table MapLayer) as the map uses it: a web map's feature layer
 * ([url] its feature service layer), a basemap ([isBasemap], [url] its tiled service) or the records
 * of an entity type drawn as graphics ([entitytype]).
 */
data class MapLayerDomainModel(
    val id: String,
    val appId: String,
    val layerDisplayName: String,
    val url: String?,
    val entitytype: String?,
    val layerType: String?,
    val isBasemap: Boolean,
    val isVisible: Boolean,
    val isSearchable: Boolean,
    val displayOrder: Long,
) {
    val entityType: String? get() = entitytype

    /** The layer's name in the GIS (the name the web map gives the feature layer). */
    val gisLayerName: String get() = layerDisplayName

    companion object {
        fun from(row: MapLayer) = MapLayerDomainModel(
            id = row.id,
            appId = row.app_id,
            layerDisplayName = row.layerDisplayName,
            url = row.url,
            entitytype = row.entitytype,
            layerType = row.layerType,
            isBasemap = row.isBasemap,
            isVisible = row.isVisible,
            isSearchable = row.isSearchable,
            displayOrder = row.displayorder,
        )
    }
}

/** A map layer chosen for a module (application), as its configuration lists them. */
data class MapLayerSelectionDomainModel(
    val id: String,
    val maplayer: MapLayerDomainModel?,
)

/** The service url of a basemap layer with tiles: its url without query or trailing slash. */
fun MapLayerDomainModel.getTiledServiceUrl(): String? =
    url?.substringBefore('?')?.trimEnd('/')?.takeIf { it.isNotEmpty() }

/** The feature service layer url of this layer, null for a layer without one. */
fun MapLayerDomainModel.getLayerUrl(): String? =
    url?.substringBefore('?')?.trimEnd('/')?.takeIf { it.isNotEmpty() && !isBasemap }

/**
 * One entry of the basemap picker; [value] is the map layer id stored as the user's choice,
 * [isOnlineMap] tells a basemap served over the network from one read from a local tile package.
 */
data class BasemapListItem(
    val value: String,
    val displayName: String,
    val isSelected: Boolean = false,
    val isOnlineMap: Boolean = false,
)

/** Whether the layer is read from a server (its url is http/https) rather than from a local file. */
val MapLayerDomainModel.isOnline: Boolean
    get() = url?.trim()?.let { it.startsWith("http://", true) || it.startsWith("https://", true) } == true

/** The area the basemap service covers, in its spatial reference. */
val OnlineBaseMapDefinition.fullExtent: Envelope
    get() = Envelope(xmin, ymin, xmax, ymax, SpatialReference.create(wkid.toInt()))
