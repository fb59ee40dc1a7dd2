/*
 * Builds the desktop map's graphics overlays from repository display items, then moves the map
 * view to a starting point chosen by the current map mode. loadDomainItemLayers fetches the items
 * and turns them into overlays. It publishes those overlays through platformMapUiState and keeps
 * any extent returned by the saved-query step. It then calls setInitialMapExtentAndHighlight,
 * which emits at most one MapViewPoint on updateMapViewPointFlow. It also clears the inherited
 * firstLoadSetInitialExtent flag, except while the default mode still waits for a domain items
 * extent.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent

class DesktopMapViewModel : MapViewModel(), KoinComponent {
    /**
     * Replaced only when the saved-query step returns a non-null extent, so a load that returns
     * null keeps the previous value, which is null before any extent was stored.
     */
    private var extent: DesktopMapGeometry? = null
    private suspend fun loadDomainItemLayers() {
        val displayItems = mapRepository.getGraphicOverlayDisplayItems()
        info("Domain items: ${displayItems.size}")
        val dataItems = makeDomainItemGraphicsOverlays(displayItems)
        info("Domain items graphics: ${dataItems?.size}")

        makeApplicationGraphicsOverlay()
        // Reads the map's current value from mapFlow at this moment and passes it in together with
        // the possibly null list of overlays built above.
        addDomainItemsToGraphicsOverlay(platformMapUiState.mapFlow.value, dataItems)

        // Attach graphics overlays to the map
        platformMapUiState.childDomainItemGraphicsOverlay.value = makeChildDomainItemGraphicsOverlay()
        platformMapUiState.domainItemGraphicalOverlayFlow.emit(dataItems)
        platformMapUiState.savedQueryGraphicsOverlay.value = makeSavedQueryGraphicsOverlay()

        // The cast throws if the returned extent is not a DesktopMapGeometry.
        addSavedQueryItemsToGraphicOverlay(false)?.let { domainItemExtent ->
            extent = domainItemExtent as DesktopMapGeometry
        }

        setInitialMapExtentAndHighlight(extent)
    }

    private suspend fun loadApplicationLayer() : DesktopMapGeometry =
        addApplicationToGraphicOverlay(platformMapUiState.mapFlow.value) as DesktopMapGeometry

    private suspend fun setInitialMapExtentAndHighlight(childDomainItemsExtent: DesktopMapGeometry?) {
        // Stays false only while the first load still waits for a domain items extent
        var resetFirstLoad = true
        // Throws if uiState does not hold a CommonMapUiState.
        when ((this.uiState.value as CommonMapUiState).mapMode.value) {
            MapMode.ADVANCE_LOCATE_MODE -> {
                firstLoadSetInitialExtent = false
                // Sends no geometry; groupIds holds just domainItemId, or is null when there is
                // none.
                platformMapUiState.updateMapViewPointFlow.emit(
                    MapViewPoint(
                        geometry = null,
                        groupIds = domainItemId?.let { listOf(it) },
                        isLoadject = false
                    )
                )
            }

            MapMode.APPLICATION_MAP_MODE -> {
                applicationExtent?.let {
                    // Runs in its own coroutine, so the flag reset below does not wait for this
                    // emit. Nothing is emitted when applicationExtent is null.
                    viewModelScope.launch {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                geometry = it,
                                groupIds = null,
                                isLoadject = false,
                                highlightApplicationItem = highlightApplicationItem
                            )
                        )
                    }
                }
            }

            MapMode.GIS_FEATURE_MAP_MODE -> {
                firstLoadSetInitialExtent = false
                (uiState.value as CommonMapUiState).gisAssetModel?.geometry?.let {
                    // Emits nothing if the asset has no geometry or it fails to parse. A featureId
                    // that is not a number, such as "A7", gives null groupIds.
                    MapGeometry.parseJsonGeometry(it)?.let { mapGeometry ->
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                geometry = mapGeometry,
                                groupIds = (uiState.value as CommonMapUiState).gisAssetModel?.featureId?.toLongOrNull()?.let {
                                    listOf(it)
                                },
                                isLoadject = false
                            )
                        )
                    }
                }
            }

            // Emits nothing, but the flag is still cleared below.
            MapMode.DRAW_MODE -> {}
            else -> {
                if (firstLoadSetInitialExtent) {
                    if (domainItemsExtent == null) {
                        // Keeps the flag set so that a later call, once domainItemsExtent exists,
                        // can still apply the first extent.
                        resetFirstLoad = false
                    } else {
                        platformMapUiState.updateMapViewPointFlow.emit(
                            MapViewPoint(
                                geometry = domainItemsExtent,
                                groupIds = null,
                                isLoadject = true
                            )
                        )
                    }
                }
            }
        }

        if (resetFirstLoad)
            firstLoadSetInitialExtent = false
    }

    companion object
}
