/*
 * Builds an ArcGIS basemap from a BasemapItem. A local item gets a tile cache opened from its
 * cached file. The layer is then chosen from either that cache or the remote URL, and the basemap
 * is returned only after it has loaded.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.data.TileCache
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.mapping.Basemap
import com.welvavex.data.BasemapItem
import com.welvavex.data.repository.map.load
import com.welvavex.data.repository.map.fullExtent
import com.welvavex.kmp.compose.ui.content.map.getCacheFileUrl
import com.welvavex.kmp.util.info

const val MAX_ZOOM_TO_GEOMETRY_SCALE = 1129.0

object DesktopBasemap {

     suspend fun createBaseArcGisMap(basemapModel: BasemapItem?): Basemap? {
        basemapModel ?: return null

        // A tile cache is created only when the item is local and has a basemap URL; otherwise it
        // stays null.
        val tileCache = if (basemapModel.isLocalMap) {
            basemapModel.basemapDefinition?.basemapurl?.let { TileCache(getCacheFileUrl(it)) }
        }else {
            null
        }

        info("createBaseArcGisMap: loading tile cache ${tileCache?.path}")
        tileCache?.load()

        // If no layer can be built, for example when there is no URL, no basemap is created.
        val baseLayer = createBaseLayer(tileCache, basemapModel) ?: return null
        return Basemap(baseLayer).load() as Basemap
    }

    private fun createBaseLayer(tileCache: TileCache?, basemapModel: BasemapItem): Layer? {
        val basemapUrl = basemapModel.basemapDefinition?.basemapurl

        info("Using basemap with URL '${basemapUrl}' and boundary extent: ${basemapModel.basemapDefinition?.fullExtent}")

        // A local item with a cache uses a tiled layer read from the cache. Otherwise, a
        // singlefusedmapcache value of 1 selects a tiled service, and any other value selects a
        // map image layer.
        val baseLayer: Layer? = if (basemapModel.isLocalMap && tileCache != null) {
            ArcGISTiledLayer(tileCache)
        } else {
            if (basemapUrl != null) {
                // The URL was read from this definition, so a non-null URL means the definition is
                // non-null too.
                val basemapDefinition = basemapModel.basemapDefinition!!
                if (basemapDefinition.singlefusedmapcache == 1L) {
                    ArcGISTiledLayer(basemapUrl)
                } else {
                    ArcGISMapImageLayer(basemapUrl)
                }
            }  else null
        }
        // A maxScale of 1.0 keeps the layer drawn when zoomed in as far as 1:1.
        baseLayer?.maxScale = 1.0
        return baseLayer
    }
}
