/*
 * A desktop map view model that adds platform pieces to the shared map view model: a platform UI
 * state for map and viewpoint flows, a compass listener, and loading of offline map packages from
 * disk. Compass registration projects the destination geometry into a latitude/longitude Location,
 * and the listener's callback writes each reading into the common UI state. loadOfflineWebMap
 * picks a stored .mmpk file, loads it and emits its first map into platformMapUiState.mapFlow.
 * Saving and resetting the last viewpoint only forward to platformMapUiState.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.MobileMapPackage
import com.welvavex.data.repository.attributedefinition.attributeType.INTERNAL_SPATIAL_REFERENCE
import com.welvavex.data.repository.map.DownloadOfflineMapTask
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.load
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.compose.ui.map.compass.DesktopCompassEventListener
import com.welvavex.kmp.compose.ui.map.compass.Location
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent
import java.io.File

class DesktopMapViewModel : MapViewModel(), KoinComponent {

    val platformMapUiState: DesktopMapUiState = DesktopMapUiState()
    /**
     * Set only when registration happens in advance-locate mode with a usable destination, and
     * cleared on any other registration call.
     */
    private var compassSensorEventListener: DesktopCompassEventListener? = null

    // region zoom to application items
    private fun setupZoomToExtentForApplicationMapMode() {
        // Reruns whenever either flow emits. destinationLocation and highlightApplicationItem are
        // read at that moment, so a change to them alone does not trigger a zoom. stateIn with
        // Eagerly keeps the collection running for the life of viewModelScope.
        mapLayersLoaded.combine((uiState.value as CommonMapUiState).mapMode) { mapLayersLoaded, mapMode ->
            val destinationLocation = (uiState.value as CommonMapUiState).destinationLocation
            if (mapLayersLoaded && destinationLocation != null && highlightApplicationItem != null &&
                mapMode == MapMode.APPLICATION_MAP_MODE
            ) {
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        mapGeometry = destinationLocation,
                        fixedMapScale = null,
                        isGPSLocation = false,
                        applicationItem = highlightApplicationItem,
                    ),
                )
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    }
    // endregion

    override suspend fun registerCompassEventListener(register: Boolean) {
        // Any call that is not a register request in ADVANCE_LOCATE_MODE falls through to the else
        // branch and drops the listener reference.
        if (register && (uiState.value as CommonMapUiState).mapMode.value == MapMode.ADVANCE_LOCATE_MODE) {
            val destinationLocation = getLocation(
                (uiState.value as CommonMapUiState).destinationLocation,
            )
            // Null here means the destination geometry is missing or could not be projected. The
            // user gets a warning snackbar, and no listener is created.
            if (destinationLocation == null) {
                _snackBarState.update {
                    SnackbarState(
                        message = SharedRes.strings.missing_destination_geometry,
                        snackbarType = SnackbarType.WARNING,
                    )
                }
                return
            }
            compassSensorEventListener = DesktopCompassEventListener(
                viewModelScope = viewModelScope,
                locationManager = locationManager,
                destinationLocation = destinationLocation,
            ) {
                // Each compass reading replaces compassInfo and sets isCompassReady to true. The
                // other fields of the common state are kept by copying.
                this.uiState.update { uiState ->
                    val commonMapUiState = uiState.asCommonMapUiState()

                    val mobileMapUiStateData = commonMapUiState.uiStateData
                    uiState.updateUiStateData(
                        commonMapUiState = commonMapUiState.copy(
                            uiStateData = mobileMapUiStateData.copy(
                                compassInfo = it,
                                isCompassReady = true,
                            ),
                        ),
                    )
                }
            }
        } else {
            info("UnRegistering compass listener")
            compassSensorEventListener = null
        }
    }

    private fun getLocation(mapGeometry: MapGeometry?): Location? {
        mapGeometry ?: return null
        // Projection into INTERNAL_SPATIAL_REFERENCE may yield null, which also makes the result
        // null.
        val mapSpatialReference = mapRepository.getMapHelperInterface().project(
            mapGeometry,
            INTERNAL_SPATIAL_REFERENCE,
        ) ?: return null
        // The centre of the projected geometry is used, with y taken as latitude and x as
        // longitude.
        return Location(
            lat = mapSpatialReference.centre.y,
            lon = mapSpatialReference.centre.x,
        )
    }

    fun saveLastViewPoint(extent: MapGeometry) {
        platformMapUiState.setLastSavedViewPoint(extent)
    }

    /**
     * Passing null clears the saved viewpoint.
     */
    override fun resetLastSavedPoint() {
        platformMapUiState.setLastSavedViewPoint(null)
    }

    suspend fun loadOfflineWebMap(webMapId: String?, portalId: String?): Result<Unit> {
        return runCatching {
            // A null webMapId is looked up as an empty string.
            val mobileMapsDirectoryPath = DownloadOfflineMapTask.getOfflineMapsDirectoryPath(webMapId.orEmpty())
            val offlineMobileMap = if (portalId != null) {
                File(mobileMapsDirectoryPath)
            } else {
                File(mobileMapsDirectoryPath)
            }
            var mmpkFile: File? = null
            if (offlineMobileMap.exists()) {
                // Check for already downloaded offline map
                mmpkFile = offlineMobileMap.listFiles()
                    ?.filterNot { file -> file.isHidden }
                    ?.filter { file -> file.extension == "mmpk" }
                    ?.let { files ->
                        if (portalId != null) {
                            files.filter { file -> file.name.contains(portalId) }
                        } else {
                            files
                        }
                    }
                    ?.sortedBy { file -> file.name }
                    ?.lastOrNull()
            }
            if (mmpkFile == null) {
                info(
                    "MapViewModel",
                    "Offline map does not exists at path: $mobileMapsDirectoryPath",
                )
                // A missing package is not a failure: the Result is a success and no map is
                // emitted.
                return@runCatching
            }
            val mmp = MobileMapPackage(
                mmpkFile.absolutePath,
            )
            try {
                // Exceptions from load are only logged. The loadStatus check below decides whether
                // to fail.
                mmp.load()
            } catch (ex: Exception) {
                errorLog(
                    "Error loading map package ${mmpkFile.absolutePath}",
                    ex,
                )
            }
            if (mmp.loadStatus != LoadStatus.LOADED) {
                errorLog("Error loading map package: ${mmp.loadError}")
                // Thrown inside runCatching, so the caller gets a failed Result wrapping this
                // exception instead of a crash.
                throw IllegalStateException("Error loading map package: ${mmp.loadError}", mmp.loadError)
            }
            // A package with no maps still emits an empty ArcGISMap.
            val map = mmp.maps.firstOrNull() ?: ArcGISMap()
            platformMapUiState.mapFlow.emit(map)
            info("MapViewModel", "Loaded offline map. Map saved at: ${mmpkFile.absolutePath}")
        }
    }

    // region companion
    companion object
    // endregion
}
