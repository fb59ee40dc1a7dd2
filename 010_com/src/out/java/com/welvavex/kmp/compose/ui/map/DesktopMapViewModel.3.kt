/*
 * Fills the desktop map's UI state with basemaps, domain-item graphics overlays, child and
 * saved-query overlays, and then sets the initial map extent. loadMapLayers drives the sequence.
 * Basemap handling runs in a launched coroutine that reacts to every new basemap list. Domain-item
 * layers load in the caller's coroutine before the loaded flag is emitted and the legend is
 * requested. State is shared through platformMapUiState and the private extent field, which the
 * overlay steps overwrite in order.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.Item
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.util.toImageBitmap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel() : MapViewModel() {
    val platformMapUiState: DesktopMapUiState = DesktopMapUiState()

    /**
     * This flag is used to signal that the map layers have been loaded.
     */
    private val mapLayersLoaded: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Add custom variable to hold the extent information for selections and child domain items
     */
    private var extent: DesktopMapGeometry? = null

    /**
     * loadBaseMaps returns as soon as its coroutine is launched, so setMapLayers and the loaded
     * flag can run before any basemap list has been collected; only loadDomainItemLayers is
     * awaited here.
     */
    suspend fun loadMapLayers() {
        loadBaseMaps()
        loadDomainItemLayers()
        setMapLayers()
        mapLayersLoaded.emit(true)
        getMapLegend()
    }

    private fun loadBaseMaps() {
        viewModelScope.launch {
            try {
                // collectLatest cancels the block for an older list when a newer one arrives, so
                // thumbnail loading for a superseded list is abandoned.
                platformMapUiState.baseMaps.collectLatest { baseMaps ->
                    updateBaseMapDisplayItems(baseMaps)
                    loadDefaultBaseMap()
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so it propagates instead of being logged as a basemap
                // failure.
                if (e is CancellationException) {
                    throw e
                }
                errorLog("Setting Basemap List failed with exception", e)
            }
        }
    }

    /**
     * Does nothing when no default basemap is set, and the safe call skips the assignment when the
     * map flow holds null.
     */
    private fun loadDefaultBaseMap() {
        if (platformMapUiState.defaultBaseMap.value != null) {
            val defaultMap = platformMapUiState.mapFlow.value
            defaultMap?.basemap = platformMapUiState.defaultBaseMap.value
        }
    }

    /**
     * The emitted list always starts with a "Default" entry that has no image, so two basemaps
     * produce three display items. The portal/default basemap update only happens when
     * updateAllBasemaps is true, and it casts uiState to CommonMapUiState.
     */
    private suspend fun updateBaseMapDisplayItems(baseMaps: List<Basemap>, updateAllBasemaps: Boolean = false) {

        val baseMapsDisplayItems = baseMaps.map { basemap ->
            val item: Item = basemap.item
            val byteArray = item.getByteArrayFromLoadableImage()
            BaseMapDisplayItem(name = basemap.item?.title,
                basemapImage = byteArray?.toImageBitmap(),
                basemapItemId = basemap.item?.itemId)
        }
        val defaultDisplayItem = BaseMapDisplayItem(name = "Default",
            basemapImage = null,
            basemapItemId = BaseMapDisplayItem.DEFAULT_MAP_ID)

        val displayItems = listOf(defaultDisplayItem) + baseMapsDisplayItems
        _baseMapDisplayItemsFlow.emit(displayItems)
        if (updateAllBasemaps) {
            val uiState = (uiState.value as CommonMapUiState)
            uiState.setPortalAndDefaultBaseMaps(_baseMapDisplayItemsFlow.value)
        }
    }

    /**
     * Suspends on the IO dispatcher until the thumbnail reports done loading; the isActive check
     * keeps the listener from resuming a cancelled continuation. Returns null when the item has no
     * thumbnail.
     */
    private suspend fun Item.getByteArrayFromLoadableImage(): ByteArray? {
        return withContext(Dispatchers.IO) {
            thumbnail?.let { image ->
                suspendCancellableCoroutine<Unit> { cont ->
                    image.addDoneLoadingListener { if (cont.isActive) cont.resume(Unit) }
                    image.loadAsync()
                }
            }
            thumbnail?.getByteArray()
        }
    }

    private suspend fun loadDomainItemLayers() {
        val displayItems = mapRepository.getGraphicOverlayDisplayItems()
        info("Domain items: ${displayItems.size}")

        val domainItemGraphicOverlays = makeDomainItemGraphicsOverlays(displayItems)
        info("Domain items graphics: ${domainItemGraphicOverlays?.size}")
        addDomainItemsToGraphicsOverlay(this, platformMapUiState.mapFlow.value, domainItemGraphicOverlays)

        platformMapUiState.childDomainItemGraphicsOverlay.value = makeChildDomainItemGraphicsOverlay()

        // add the graphics overlay to the map state.
        platformMapUiState.domainItemGraphicalOverlayFlow.emit(domainItemGraphicOverlays)

        platformMapUiState.savedQueryGraphicsOverlay.value = makeSavedQueryGraphicsOverlay()

        // The saved-query extent is applied after the child-item extent, so it wins when both are
        // non-null. If both are null, extent keeps its earlier value, which starts as null.
        val childItemsExtent = addChildDomainItemsToGraphicOverlay() as DesktopMapGeometry?
        if (childItemsExtent != null) {
            // update the custom extent with child item
            extent = childItemsExtent
        }
        val savedQueryItemsExtent = addSavedQueryItemsToGraphicOverlay() as DesktopMapGeometry?
        if (savedQueryItemsExtent != null) {
            // update the custom extent with saved query items
            extent = savedQueryItemsExtent
        }

        setInitialMapExtentAndHighlight(extent)
    }

}
