package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.MobileMapPackage
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel : MapViewModel() {
    val platformMapUiState = DesktopMapUiState()

    companion object

    /**
     * Loads offline map if it was previously downloaded.
     * If a map file exists at the expected location, it will be loaded.
     * If not, an INFO log will be emitted.
     */
    suspend fun loadOfflineWebMap(
        webMapId: String?,
        portalId: String?
    ): Result<Unit> = runCatching {
        val mapPath = DownloadOfflineMapTask.getOfflineMapsDirectoryPath(webMapId.orEmpty())
        val mapsDir = File(mapPath)

        // Among the matching .mmpk files, the most recently modified one wins.
        val mapPackageFile = if (portalId != null) {
            // Latest package whose name contains the portal id
            if (mapsDir.exists()) {
                // listFiles() returns null when the path is not a readable directory. The chain
                // then yields null and only an INFO line is logged.
                mapsDir.listFiles()
                    ?.filter { it.extension == "mmpk" }
                    ?.filterNot { it.isHidden }
                    ?.filter { it.name.contains(portalId) }
                    ?.sortedBy { it.lastModified() }
                    ?.lastOrNull()
            } else {
                null
            }
        } else {
            if (mapsDir.exists()) {
                mapsDir.listFiles()
                    ?.filter { it.extension == "mmpk" }
                    ?.filterNot { it.isHidden }
                    ?.sortedBy { it.lastModified() }
                    ?.lastOrNull()
            } else {
                null
            }
        }

        if (mapPackageFile == null) {
            info("MapViewModel", "Offline map does not exists at path: $mapPath")
            return@runCatching
        }

        val mapPackage: MobileMapPackage =
            MobileMapPackage(mapPackageFile.absolutePath).apply {
                try {
                    load()
                } catch (ex: Exception) {
                    errorLog("Error loading map package ${mapPackageFile.absolutePath}", ex)
                }
            }

        // Exceptions from load() are only logged, so the load status is the real check. A failed
        // load ends as a failed Result with nothing emitted.
        if (mapPackage.loadStatus !== LoadStatus.LOADED) {
            errorLog("Error loading map package: ${mapPackage.loadError}")
            throw IllegalStateException("Error loading map package: ${mapPackage.loadError}", mapPackage.loadError)
        }

        // A package holding no maps falls back to an empty ArcGISMap.
        val map = mapPackage.maps.firstOrNull() ?: ArcGISMap()

        platformMapUiState.mapFlow.emit(map)

        info("MapViewModel", "Loaded offline map. Map saved at: ${mapPackageFile.absolutePath}")
    }

    /**
     * Loads the base maps, floor data and domain item layers, sets the layers on the map
     * and then loads the map legend.
     */
    suspend fun loadMapLayers() {
        loadBaseMaps()
        loadFloorManager(this)
        extractAvailableLevels(this)
        loadDomainItemLayers()
        setMapLayers()
        mapLayersLoaded.emit(true)
        getMapLegend()
        // Floor loading is tried again if no floor manager was set by the first call.
        if (platformMapUiState.floorManager.value == null) {
            loadFloorManager(this)
        }
    }

    /**
     * Collects the available base maps in the view model scope.
     * Failures other than cancellation are logged.
     */
    private fun loadBaseMaps() {
        // launch returns at once, so loadMapLayers goes on without waiting for the base maps.
        viewModelScope.launch {
            try {
                platformMapUiState.baseMaps
                    .collectLatest {
                        // collectLatest drops an unfinished run whenever a new base map list
                        // arrives.
                        loadDefaultBaseMap()
                    }
            } catch (cause: Exception) {
                // Cancellation is rethrown so the coroutine still stops when the view model scope
                // is cleared. Without this, it would be logged as a failure and swallowed.
                if (cause is CancellationException) throw cause
                errorLog("Setting Basemap List failed with exception", cause)
            }
        }
    }

    /**
     * Sets the default base map on the current map, if both are available.
     */
    internal fun loadDefaultBaseMap() {
        if (platformMapUiState.defaultBaseMap.value != null) {
            val map = platformMapUiState.mapFlow.value
            val basemap: Basemap = platformMapUiState.defaultBaseMap.value as Basemap

            // Nothing is set while mapFlow holds no map yet.
            map?.basemap = basemap
        }
    }

}
