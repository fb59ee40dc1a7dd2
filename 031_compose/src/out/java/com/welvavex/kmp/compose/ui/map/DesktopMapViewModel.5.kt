package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.Item
import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.IdentifyButtonState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.util.toImageBitmap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent

/**
 * Represents the ViewModel for the JVM/Desktop map.
 */
class DesktopMapViewModel(val platformMapUiState: DesktopMapUiState = DesktopMapUiState()) : MapViewModel(), KoinComponent {

    /**
     * Asynchronously loads Map Layers using platform-specific logic.
     */
    suspend fun loadMapLayers() {
        loadBaseMaps()
        loadFloorManager()
        extractAvailableLevels()
        loadDomainItemLayers()
        loadApplicationLayer()
        setMapLayers()
        // Emitted only after setMapLayers, so collectors see the layers already in place.
        mapLayersLoaded.emit(true)
        getMapLegend()
        // Loads the floor manager a second time if the first attempt left it null.
        if (platformMapUiState.floorManager.value == null)
            loadFloorManager()
        if ((uiState.value as CommonMapUiState).mapMode.value.isIdentifyEnabled)
            updateIdentifyButtonState(identifyButtonState = IdentifyButtonState.OFF)
    }

    /**
     * Asynchronously collects [DesktopMapUiState.baseMaps] and updates the basemap display items from it.
     */
    private fun loadBaseMaps() {
        // Runs in its own coroutine, so loadMapLayers continues without waiting, and collection
        // lasts until viewModelScope is cancelled.
        viewModelScope.launch {
            try {
                // collectLatest cancels an unfinished update when a newer basemap list arrives.
                platformMapUiState.baseMaps.collectLatest { baseMaps ->
                    updateBaseMapDisplayItems(baseMaps)
                }
            } catch (e: Exception) {
                // Cancellation must be rethrown, or catching Exception would swallow it and the
                // collector would not stop when viewModelScope is cancelled.
                if (e is CancellationException) throw e
                errorLog(message = "Setting Basemap List failed with exception", throwable = e)
            }
        }
    }

    /**
     * Loads the default basemap into the map.
     *
     */
    internal fun loadDefaultBaseMap() {
        // With no default basemap the current basemap is kept; a null map makes this a no-op.
        if (platformMapUiState.defaultBaseMap.value != null)
            platformMapUiState.mapFlow.value?.basemap = platformMapUiState.defaultBaseMap.value
    }

    /**
     * Updates [MapViewModel._baseMapDisplayItemsFlow] flow with BaseMapDisplayItem items.
     *
     * This function also sets default and portal basemaps of [CommonMapUiState] class using the given basemap display items.
     *
     * @param baseMaps   The list of basemaps.
     * @param updateAllBasemaps   Set to true when need to update default and portal basemaps of [CommonMapUiState] class.
     */
    internal suspend fun updateBaseMapDisplayItems(baseMaps: List<Basemap>, updateAllBasemaps: Boolean = false) {
        val baseMapsDisplayItems = mutableListOf<BaseMapDisplayItem>().apply {
            // Adds the map details to the BaseMapDisplayItem list for each map.
            baseMaps.forEach {
                val imageByteArray: ByteArray? = it.item.getByteArrayFromLoadableImage()
                val title = it.item?.title
                // A null image gives a null thumbnail instead of failing the item.
                val imageBitmap = imageByteArray?.let {
                    toImageBitmap(rawPixelData = imageByteArray)
                }
                val mapId = it.item?.itemId
                add(BaseMapDisplayItem(name = title, thumbnail = imageBitmap, mapId = mapId))
            }
        }
        // The "Default" entry is always first, so an empty basemap list still yields one item; two
        // basemaps yield three.
        _baseMapDisplayItemsFlow.emit(listOf(BaseMapDisplayItem(name = "Default", thumbnail = null, mapId = BaseMapDisplayItem.DEFAULT_MAP_ID)) + baseMapsDisplayItems)

        if (updateAllBasemaps)
            (uiState.value as CommonMapUiState).setPortalAndDefaultBaseMaps(baseMapDisplayItems = _baseMapDisplayItemsFlow.value)
    }

    /**
     * Retrieves image bytes for a loadable portal item.
     *
     */
    private suspend fun Item.getByteArrayFromLoadableImage(): ByteArray? = withContext(
        Dispatchers.IO) {
        this@getByteArrayFromLoadableImage.imageBytes()
    }

}
