/*
 * Loads the desktop map's layers into the shared desktop UI state and signals when they are ready.
 * loadMapLayers runs its steps in order. It starts a coroutine that keeps the base map choices up
 * to date, builds and attaches the domain item overlays, sets the map layers, emits true on
 * mapLayersLoaded, and then loads the legend. The base map collection runs in viewModelScope, so
 * loadMapLayers does not wait for it to finish.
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(
  val platformMapUiState: DesktopMapUiState,
  private val mapLayersLoaded: MutableStateFlow<Boolean>,
) : MapViewModel() {

  suspend fun loadMapLayers() {
    // This call only launches the collector and returns at once, so the base map list may still be
    // filling while the later steps run.
    loadBaseMaps()
    loadDomainItemLayers()

    setMapLayers()

    // Emitted only after the domain overlays and setMapLayers have both completed.
    mapLayersLoaded.emit(true)

    getMapLegend()
  }

  private fun loadBaseMaps() {
    viewModelScope.launch {
      try {
        // collectLatest drops an update that is still loading thumbnails as soon as a newer list
        // arrives.
        platformMapUiState.baseMaps.collectLatest {
          updateBaseMapDisplayItems(it)
        }
      } catch (e: Exception) {
        // Cancellation must keep propagating; any other failure is only logged
        if (e is CancellationException) throw e
        errorLog("Setting Basemap List failed with exception", e)
      }
    }
  }

  private fun loadDefaultBaseMap() {
    if (platformMapUiState.defaultBaseMap.value != null) {
      platformMapUiState.mapFlow.value?.basemap = platformMapUiState.defaultBaseMap.value
    }
  }

  /**
   * The result always starts with a "Default" entry that has DEFAULT_MAP_ID and no image, followed
   * by the base maps in input order. For example, two base maps give three entries. Fields are
   * null for a base map without an item.
   */
  private suspend fun updateBaseMapDisplayItems(baseMaps: List<Basemap>, updateAllBasemaps: Boolean = false) {
    val baseMapsDisplayItems = baseMaps.map {
      val image = it.item?.getByteArrayFromLoadableImage()
      BaseMapDisplayItem(
        itemName = it.item?.title,
        imageBitmap = image?.toImageBitmap(),
        id = it.item?.itemId,
      )
    }

    val displayItems = mutableListOf<BaseMapDisplayItem>()

    displayItems.add(
      BaseMapDisplayItem(
        itemName = "Default",
        imageBitmap = null,
        id = BaseMapDisplayItem.DEFAULT_MAP_ID,
      ),
    )

    displayItems.addAll(
      baseMapsDisplayItems,
    )

    _baseMapDisplayItemsFlow.emit(displayItems)

    if (updateAllBasemaps) {
      (uiState.value as CommonMapUiState).setPortalAndDefaultBaseMaps(_baseMapDisplayItemsFlow.value)
    }
  }

  /**
   * Gives null when the item has no thumbnail. The read runs on the IO dispatcher.
   */
  private suspend fun Item.getByteArrayFromLoadableImage(): ByteArray? =
    withContext(Dispatchers.IO) { thumbnail?.getByteArray() }

  private suspend fun loadDomainItemLayers() {
    val mapRepository = getMapRepository()

    val graphicOverlayDisplayItems = mapRepository.getGraphicOverlayDisplayItems()
    info("Domain items: ${graphicOverlayDisplayItems.size}")

    val childDomainItemsGraphicsOverlay = makeDomainItemGraphicsOverlays(graphicOverlayDisplayItems)

    info("Domain items graphics: ${childDomainItemsGraphicsOverlay?.size}")

    // The map comes from mapFlow as it is at this moment, and it may be null.
    addDomainItemsToGraphicsOverlay(
      this,
      platformMapUiState.mapFlow.value,
      childDomainItemsGraphicsOverlay,
    )

    platformMapUiState.childDomainItemGraphicsOverlay.value =
      makeChildDomainItemGraphicsOverlay()

    platformMapUiState.domainItemGraphicalOverlayFlow.emit(childDomainItemsGraphicsOverlay)

    platformMapUiState.gisFilteredGraphicsOverlay.value = makeGisFilteredGraphicsOverlay()

    // The extent of the child domain items sets the initial view and highlight.
    val childDomainItemsExtent = addChildDomainItemsToGraphicOverlay() as DesktopMapGeometry
    setInitialMapExtentAndHighlight(childDomainItemsExtent)
  }

}
