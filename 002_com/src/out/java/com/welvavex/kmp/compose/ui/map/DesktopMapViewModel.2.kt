/*
 * Desktop map view model that picks the map portal, zooms once to the filtered domain items, runs
 * the compass listener and loads offline map packages. Offline maps reach the screen through
 * platformMapUiState.mapFlow, which also holds the last saved view point. The zoom waits on
 * mapLayersLoaded together with the shared filtered domain item list. The compass listener needs
 * the shared uiState to be in advance locate mode and to hold a destination geometry.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.MobileMapPackage
import com.esri.arcgisruntime.portal.Portal
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.load
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.map.compass.DesktopCompassEventListener
import com.welvavex.kmp.compose.ui.map.compass.Location
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import java.io.File
import javafx.scene.paint.Color
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.tokenStoreForMap

class DesktopMapViewModel(
) : MapViewModel() {
    /**
     * Holds the map flow fed by loadOfflineWebMap and the view point kept by saveLastViewPoint and
     * cleared by resetLastSavedPoint.
     */
    private val platformMapUiState = DesktopMapUiState()
    /**
     * Starts false; the zoom to the asset extent waits until this turns true.
     */
    private val mapLayersLoaded = MutableStateFlow(false)
    private var compassSensorEventListener: DesktopCompassEventListener? = null
    val mutex: Mutex = Mutex()
    lateinit var lightblue: Color
    companion object

    /**
     * A non-empty portalUrl wins and uses auth only if a stored access token exists. Otherwise the
     * configured auth URL is used with auth on, or null is returned if that URL is empty. Example:
     * portalUrl null and a non-empty auth URL give Portal(authUrl, true).
     */
    fun getPortal(portalUrl: String?): Portal? {
        val tokenStore = tokenStoreForMap(mapRepository.credentials)
        val accessToken = tokenStore?.accessToken
        val (mapAuthUrl, authEnabled) = mapAuthConfig.getMapAuthBaseUrl() to true
        return when {
            !portalUrl.isNullOrEmpty() -> {
                val useAuth = if (accessToken.isNullOrEmpty()) {
                    false
                } else {
                    true
                }
                portalUrl to useAuth
            }

            mapAuthUrl.isEmpty() -> null
            else -> mapAuthUrl to authEnabled
        }?.let { (url, useAuth) ->
            Portal(url, useAuth)
        }
    }

    private fun setupZoomToExtentForDomainItemMapMode() {
        combine(
            mapLayersLoaded,
            (uiState.value as CommonMapUiState).filteredDomainItemList
        ) { isLoaded, domainItems ->
            if (isLoaded) domainItems else null
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = null,
            )

        viewModelScope.launch {
            // collectLatest cancels a wait that is still pending when a new basemap arrives, so
            // each non-null basemap leads to at most one zoom.
            selectedBaseMap.collectLatest { basemap ->
                if (basemap == null) return@collectLatest

                // Wait until the map layers have loaded and domain items are available, then zoom once
                mapLayersLoaded.combine(
                    (uiState.value as CommonMapUiState).filteredDomainItemList
                ) { isLoaded, domainItems ->
                    Pair(isLoaded, domainItems)
                }.first { (loaded, items) ->
                    if (loaded && !items.isNullOrEmpty()) {
                        zoomToAssetExtentAvoidDuplicateCalls(false)
                        true // stop suspending
                    } else {
                        false // keep waiting
                    }
                }
            }
        }
    }

    /**
     * Any call that does not register in advance locate mode clears the listener, including
     * register=true in another mode.
     */
    override suspend fun registerCompassEventListener(register: Boolean) {
        if (register && (uiState.value as CommonMapUiState).mapMode.value == MapMode.ADVANCE_LOCATE_MODE) {
            val destinationLocation = getLocation((uiState.value as CommonMapUiState).destinationLocation)
                ?: run {
                    _snackBarState.update {
                        SnackbarState(
                            SharedRes.strings.missing_destination_geometry,
                            type = SnackbarType.WARNING
                        )
                    }
                    return
                }

            compassSensorEventListener = DesktopCompassEventListener(
                scope = viewModelScope,
                locationManager = locationManager,
                destinationCoordinates = destinationLocation
            ) { compassInfo ->
                onCompassInfoUpdated(compassInfo)
            }
        } else {
            info("UnRegistering compass listener")
            compassSensorEventListener = null
        }
    }

    /**
     * Returns null if the geometry is null or the projection gives null. Otherwise the centre's y
     * becomes latitude and its x becomes longitude.
     */
    private fun getLocation(destinationLocation: MapGeometry?): Location? {
        if (destinationLocation == null) return null

        // Project into the internal spatial reference before taking the centre
        val geometry = mapRepository.getMapHelperInterface()
            .project(
                destinationLocation, INTERNAL_SPATIAL_REFERENCE,
            )

        return if (geometry != null) {
            Location(
                latitude = geometry.centre.y,
                longitude = geometry.centre.x
            )
        } else {
            null
        }
    }

    fun saveLastViewPoint(extent: MapGeometry) {
        platformMapUiState.lastSavedViewPoint = extent
    }

    override fun resetLastSavedPoint() {
        platformMapUiState.lastSavedViewPoint = null
    }

    /**
     * Runs inside runCatching, so the thrown load error comes back as a failed Result rather than
     * escaping.
     */
    override suspend fun loadOfflineWebMap(
        webMapId: String?,
        portalId: String?
    ): Result<Unit> = runCatching {
        val offlineFileLocation = DownloadOfflineMapTask.getOfflineMapsDirectoryPath(
            webMapId.orEmpty()
        )
        // listFiles is null if the directory does not exist, and that null makes mmpkFile null
        // below.
        val mmpkPathFile = File(offlineFileLocation).takeIf { it.exists() }?.listFiles()
        // Only visible .mmpk files are kept, and when portalId is given the file name must also
        // contain it. The newest by lastModified is chosen, e.g. of files modified at 100 and 200
        // the one at 200 wins.
        val mmpkFile = if (portalId != null) {
            mmpkPathFile?.filter { file ->
                !file.isHidden && file.extension == "mmpk" && file.name.contains(portalId)
            }?.sortedWith(compareBy { it.lastModified() })?.lastOrNull()
        } else {
            mmpkPathFile?.filter { file ->
                !file.isHidden && file.extension == "mmpk"
            }?.sortedWith(compareBy { it.lastModified() })?.lastOrNull()
        }
        // A missing package is only logged, and the Result is still a success.
        if (mmpkFile == null) {
            info(
                tag = "MapViewModel",
                msg = "Offline map does not exists at path: $offlineFileLocation"
            )
        } else {
            val mapPackage = MobileMapPackage(mmpkFile.absolutePath)
            // An exception from load is only logged. The load status check below decides whether
            // to fail.
            try {
                mapPackage.load()
            } catch (ex: Exception) {
                errorLog("Error loading map package ${mmpkFile.absolutePath}", ex)
            }
            if (mapPackage.getLoadStatus() != LoadStatus.LOADED) {
                errorLog("Error loading map package: ${mapPackage.getLoadError()}")
                throw IllegalStateException("Error loading map package: ${mapPackage.getLoadError()}", mapPackage.getLoadError())
            }
            // Reference one of the maps contained in the mobile map package
            val webMap: ArcGISMap =
                mapPackage.getMaps().firstOrNull()
                    ?: ArcGISMap()
            platformMapUiState.mapFlow.emit(webMap)

            info(
                tag = "MapViewModel",
                msg = "Loaded offline map. Map saved at: ${mmpkFile.absolutePath}"
            )
        }
    }
}
