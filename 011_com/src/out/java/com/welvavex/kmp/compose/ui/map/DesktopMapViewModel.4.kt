/*
 * Builds the desktop map's basemap picker list and sets the map's first viewpoint for the current
 * map mode. updateBaseMapDisplayItems fetches basemap thumbnails off the main thread and publishes
 * the picker list, with a fixed default entry first. loadDomainItemLayers builds the domain-item
 * and saved-query overlays on the shared platformMapUiState and then calls
 * setInitialMapExtentAndHighlight. That method sends a MapViewPoint through updateMapViewPointFlow
 * and clears the first-load flag, so the initial extent is applied at most once.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.Item
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.info
import com.welvavex.util.toImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DesktopMapViewModel(
    private val platformMapUiState: DesktopMapUiState,
) : MapViewModel() {

    /**
     * Holds the last non-null extent returned by the saved-query step, so a later null result
     * keeps the earlier value.
     */
    private var extent: DesktopMapGeometry? = null

    suspend fun updateBaseMapDisplayItems(
        baseMaps: List<Basemap>,
        updateAllBasemaps: Boolean = false
    ) {
        // Convert the basemap to bitmap images
        val baseMapsDisplayItems = baseMaps.map { basemap ->
            val image = getByteArrayFromLoadableImage(basemap.item)
            // Title and id come from the basemap's item, and the thumbnail becomes an image bitmap
            // only when bytes were returned.
            BaseMapDisplayItem(
                basemap.item?.title,
                image?.let {
                    it.toImageBitmap()
                },
                basemap.item?.itemId
            )
        }
        // The default entry is always placed first, so three basemaps give a list of four items.
        _baseMapDisplayItemsFlow.emit(
            listOf(BaseMapDisplayItem(
                "Default",
                null,
                BaseMapDisplayItem.DEFAULT_MAP_ID)) + baseMapsDisplayItems
            )
        if (updateAllBasemaps) {
            // Reads back the list just emitted and passes it to the UI state only when the caller
            // asks for every basemap to be updated.
            uiState.value.setPortalAndDefaultBaseMaps(_baseMapDisplayItemsFlow.value)
        }
    }

    private suspend fun getByteArrayFromLoadableImage(item: Item): ByteArray? =
        withContext(Dispatchers.IO) {
            // Blocks on the thumbnail future, which is why this runs on the IO dispatcher; a
            // failed fetch surfaces as an exception from get.
            item.fetchThumbnailAsync().get()
        }

    private suspend fun loadDomainItemLayers() {
        val displayItems = mapRepository.getGraphicOverlayDisplayItems()
        info("Domain items: ${displayItems.size}")
        val graphics = makeDomainItemGraphicsOverlays(displayItems)
        info("Domain items graphics: ${graphics?.size}")
        // The graphics are added to the current map before being emitted, so collectors see
        // overlays already attached.
        addDomainItemsToGraphicsOverlay(platformMapUiState.mapFlow.value, graphics)
        platformMapUiState.childDomainItemGraphicsOverlay.value = makeChildDomainItemGraphicsOverlay()
        platformMapUiState.domainItemGraphicalOverlayFlow.emit(graphics)
        // The saved-query overlay is created before the saved-query items are added, and the
        // extent from that step drives the initial view.
        platformMapUiState.savedQueryGraphicsOverlay.value = makeSavedQueryGraphicsOverlay()
        (addSavedQueryItemsToGraphicOverlay(false) as DesktopMapGeometry?)?.let { extent = it }
        setInitialMapExtentAndHighlight(extent)
    }

    suspend fun setInitialMapExtentAndHighlight(childDomainItemsExtent: DesktopMapGeometry?) {
        var setInitialExtent = true
        when (uiState.value.mapMode.value) {
            MapMode.DRAW_MODE -> {
                // Nothing to show in draw mode.
            }

            MapMode.GIS_FEATURE_MAP_MODE -> {
                // The flag is cleared even when the asset has no geometry or its JSON fails to
                // parse, in which case nothing is emitted.
                setFirstLoadSetInitialExtent(false)
                uiState.value.gisAssetModel?.geometry?.let { geometryJson ->
                    MapGeometry.parseJsonGeometry(geometryJson)?.let { geometry ->
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                geometry,
                                uiState.value.gisAssetModel?.featureId?.toLongOrNull(),
                                false
                            )
                        )
                    }
                }
            }

            MapMode.ADVANCE_LOCATE_MODE -> {
                setFirstLoadSetInitialExtent(false)
                // Centers on the domain item by id alone, with no geometry.
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        null,
                        domainItemId,
                        false
                    )
                )
            }

            else -> {
                // Only the first load moves the map; when domainItemsExtent is null the flag stays
                // set so a later call can still apply the extent.
                if (firstLoadSetInitialExtent) {
                    if (domainItemsExtent == null) {
                        setInitialExtent = false
                    } else {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                domainItemsExtent,
                                null,
                                true
                            )
                        )
                    }
                }
            }
        }

        // Both the draw mode and an emitted default extent clear the flag here.
        if (setInitialExtent) {
            setFirstLoadSetInitialExtent(false)
        }
    }
}
