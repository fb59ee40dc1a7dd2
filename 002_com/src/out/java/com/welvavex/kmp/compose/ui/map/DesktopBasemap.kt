/*
 * Builds an ArcGIS Basemap for the desktop map from a BasemapItem. createBaseArcGisMap first opens
 * and loads a local tile cache when the item is a local map with a URL. It then passes the cache
 * to createBaseLayer, which picks the layer kind, and loads the wrapping Basemap before returning
 * it. A null item, or an item that yields no layer, gives null.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.TileCache
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.mapping.Basemap
import com.welvavex.data.BasemapItem
import com.welvavex.data.repository.map.getFullExtent
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.getCacheFileUrl
import com.welvavex.kmp.util.info

object DesktopBasemap {

    suspend fun createBaseArcGisMap(basemapModel: BasemapItem?): Basemap? {
        basemapModel ?: return null

        // Stays null unless the item is a local map whose definition has a basemapurl.
        var tileCache: TileCache? = null
        if (basemapModel.isLocalMap) {
            basemapModel.basemapDefinition?.basemapurl?.let { basemapurl ->
                tileCache = TileCache(getCacheFileUrl(basemapurl))
            }
        }
        info("createBaseArcGisMap: loading tile cache ${tileCache?.path}")
        // The cache is loaded here so that the tiled layer below is built from an already loaded
        // cache.
        tileCache?.load()

        val baseLayer = createBaseLayer(tileCache, basemapModel) ?: return null
        return Basemap(baseLayer).load()
    }

    private fun createBaseLayer(
        tileCache: TileCache?,
        basemapModel: BasemapItem
    ): Layer? {
        val basemapurl = basemapModel.basemapDefinition?.basemapurl
        info(
            "Using basemap with URL '$basemapurl' and boundary " +
                    "extent: ${basemapModel.basemapDefinition?.getFullExtent()}"
        )

        // A single fused map cache is served as tiles; any other service as a dynamic map image layer
        val baseLayer = when {
            // A local map without a URL has no cache and a null basemapurl, so it ends in the null
            // branch.
            basemapModel.isLocalMap && tileCache != null -> ArcGISTiledLayer(tileCache)
            // The !! holds because a non-null basemapurl can only come from a non-null
            // basemapDefinition.
            basemapurl != null && basemapModel.basemapDefinition!!.singlefusedmapcache == 1L ->
                ArcGISTiledLayer(basemapurl)

            basemapurl != null -> ArcGISMapImageLayer(basemapurl)
            else -> null
        }
        // Every layer created here gets the same maxScale of 1.0, whichever branch built it.
        baseLayer?.maxScale = 1.0
        return baseLayer
    }
}
