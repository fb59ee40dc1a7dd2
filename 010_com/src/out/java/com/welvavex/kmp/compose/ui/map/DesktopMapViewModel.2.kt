/*
 * Supplies the desktop behaviour of the shared map view model: it builds the portal used for
 * online maps, wires zoom-to-extent and base-map handling, and manages a compass listener while
 * the map is in advance locate mode. Offline maps are read from disk as mobile map packages and
 * emitted into the mapFlow that platformMapUiState shares with uiStateConfig, so collectors of
 * that flow see them. getLocation feeds the compass, and saveLastViewPoint and resetLastSavedPoint
 * set and clear the same stored extent.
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
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.map.compass.DesktopCompassEventListener
import com.welvavex.kmp.compose.ui.map.compass.Location
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.tokenStoreForMap

class DesktopMapViewModel(
    private val uiStateConfig: MapUiStateConfig,
    private val clientConfig: MapClientConfig,
    private val mapCreationConfig: MapCreationConfig
) : MapViewModel(uiStateConfig, clientConfig, mapCreationConfig) {

    companion object

    /**
     * Reuses uiStateConfig's own mapFlow instead of creating a new one, so a map emitted here
     * reaches whatever already collects that flow.
     */
    private val platformMapUiState: DesktopMapUiState = DesktopMapUiState(
        MapUiContentConfig(
            uiStateConfig.mapSelectionUiState,
            uiStateConfig.downloadOfflineMapUiState,
            uiStateConfig.mapFilterSearchUiState,
            mapFlow = uiStateConfig.platformMapUiState.mapFlow
        ))

    /**
     * Starts false and is one input of the combine in setupZoomToExtentForDomainItemMapMode.
     */
    private val mapLayersLoaded = MutableStateFlow(false)
    private var compassSensorEventListener: DesktopCompassEventListener? = null

    /**
     * Returns null only when both portalUrl and the auth base URL are empty. Example: a null
     * portalUrl with a non-empty base URL gives Portal(baseUrl, true).
     */
    fun getPortal(portalUrl: String?): Portal? {
        // A given portal URL only requires login when an access token is stored
        val updatedPortalUrl: String?
        val loginRequired: Boolean
        // Only whether the token's accessToken is null or empty is used below.
        val token = tokenStoreForMap(mapRepository.getCredentials())
        val mapAuthBaseUrl = mapAuthConfig.getMapAuthBaseUrl()
        if (portalUrl.isNullOrEmpty() && mapAuthBaseUrl.isEmpty()) {
            return null
        } else if (!portalUrl.isNullOrEmpty()) {
            if (token?.accessToken.isNullOrEmpty()) {
                updatedPortalUrl = portalUrl
                loginRequired = false
            } else {
                updatedPortalUrl = portalUrl
                loginRequired = true
            }
        } else {
            // The auth base URL fallback always asks for login, whatever token is stored.
            updatedPortalUrl = mapAuthBaseUrl
            loginRequired = true
        }
        return Portal(updatedPortalUrl, loginRequired)
    }


    private fun setupZoomToExtentForDomainItemMapMode() {
        // stateIn with SharingStarted.Eagerly starts collecting at once in viewModelScope, so the
        // transform runs on each emission even though the resulting StateFlow is not kept.
        combine(
            mapLayersLoaded,
            uiState.value.filteredDomainItemList,
            zoomToDomainExtentTransform(this)
        ).stateIn(viewModelScope, SharingStarted.Eagerly, null)

        viewModelScope.launch {
            // collectLatest cancels the handler for the previous base map when a new one is
            // selected.
            selectedBaseMap.collectLatest(onSelectedBaseMapChanged(this@DesktopMapViewModel))
        }
    }

    override suspend fun registerCompassEventListener(register: Boolean) {
        // Registers only when asked to and in ADVANCE_LOCATE_MODE; every other case falls through
        // to the else branch and clears the listener.
        if (register && uiState.value.mapMode.value == MapMode.ADVANCE_LOCATE_MODE) {
            getLocation(uiState.value.destinationLocation)?.let {
                compassSensorEventListener = DesktopCompassEventListener(
                    viewModelScope,
                    locationManager,
                    it,
                ) { compassInfo -> onCompassChanged(compassInfo) }
            } ?: run {
                // Reached when the destination is null or cannot be projected, so no listener is
                // created.
                _snackBarState.update {
                    SnackbarState(
                        message = SharedRes.strings.missing_destination_geometry,
                        type = SnackbarType.WARNING,
                    )
                }
            }
        } else {
            info("UnRegistering compass listener")
            compassSensorEventListener = null
        }
    }

    /**
     * Projects to INTERNAL_SPATIAL_REFERENCE and uses the centre, passing y before x to Location;
     * returns null if either input or projection is missing.
     */
    private fun getLocation(mapGeometry: MapGeometry?): Location? {
        mapGeometry ?: return null
        val projectedGeometry = mapRepository.mapHelperInterface
            .project(mapGeometry, INTERNAL_SPATIAL_REFERENCE)
            ?: return null
        return Location(
            projectedGeometry.centre.y,
            projectedGeometry.centre.x
        )
    }

    fun saveLastViewPoint(extent: MapGeometry) {
        platformMapUiState.lastSavedViewPoint = extent
    }


    override fun resetLastSavedPoint() {
        platformMapUiState.lastSavedViewPoint = null
    }


    // Loads the last visible .mmpk package in the offline maps directory, restricted to the portal if one is given
    override suspend fun loadOfflineWebMap(webMapId: String?, portalId: String?): Result<Unit> = runCatching {
        // A null webMapId becomes an empty string before the path is built.
        val offlineMapsDirectoryPath = DownloadOfflineMapTask.getOfflineMapsDirectoryPath(webMapId.orEmpty())
        val directory = File(offlineMapsDirectoryPath).takeIf { it.exists() }
        val mmpkFile = directory?.listFiles()
            ?.filter {
                // With portalId "p1", only visible .mmpk files whose names contain "p1" are kept.
                it.extension == "mmpk" &&
                    !it.isHidden &&
                    (portalId == null || it.name.contains(portalId))
            }
            ?.run {
                // Both sorts are ascending, so lastOrNull below picks the file the comparator
                // ranks highest.
                if (portalId != null) sortedWith(portalMatchComparator()) else sortedWith(defaultMmpkComparator())
            }
            ?.lastOrNull()

        if (mmpkFile == null) {
            info("MapViewModel", "Offline map does not exists at path: $offlineMapsDirectoryPath")
            // Ends with a successful Result and emits no map.
            return@runCatching
        }

        val mmp = MobileMapPackage(mmpkFile.absolutePath)
        // Load failures are only logged here; loadStatus below decides between emitting the map
        // and a failed Result.
        try {
            mmp.load()
        } catch (ex: Exception) {
            errorLog("Error loading map package ${mmpkFile.absolutePath}", ex)
        }
        if (mmp.loadStatus == LoadStatus.LOADED) {
            // Falls back to an empty ArcGISMap when the package holds no maps.
            val map = mmp.maps.firstOrNull() ?: ArcGISMap()
            platformMapUiState.mapFlow.emit(map)
            info("MapViewModel", "Loaded offline map. Map saved at: ${mmpkFile.absolutePath}")
        } else {
            // runCatching turns this throw into a failed Result for the caller.
            throw IllegalStateException("Error loading map package: ${mmp.loadError}", mmp.loadError)
        }
    }

}
