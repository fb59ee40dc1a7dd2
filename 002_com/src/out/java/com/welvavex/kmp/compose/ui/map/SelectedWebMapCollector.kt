/*
 * Turns each selected-web-map state into a loaded map or a license step, choosing the path by the
 * state's data source. An online web map is built from a portal item and pushed into the view
 * model's map flow. An offline one is handed to the view model, and only its failure is logged.
 * Null states and the default online source produce no map emission here.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.portal.PortalItem
import com.welvavex.data.repository.map.ArcGISLicenseUtil
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.MapDataSource
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles emission of [SelectedWebMapUiState]: applies the ArcGIS license when no webmap is
 * selected, loads an online webmap and emits it into the map flow (WEBMAP), or loads an
 * offline webmap via [DesktopMapViewModel.loadOfflineWebMap] (OFFLINE_WEBMAP).
 */
internal class SelectedWebMapCollector(
    private val mapRepository: MapRepository,
    private val viewModel: DesktopMapViewModel,
) : FlowCollector<SelectedWebMapUiState?> {

    override suspend fun emit(selectedWebMapUiState: SelectedWebMapUiState?) {
        // A null state is ignored entirely: no license step and no change to the map.
        val webMapUiState = selectedWebMapUiState ?: run {
            return
        }

        // A null or blank id means no web map is chosen, so only the license is applied and the
        // current map stays as it is.
        if (webMapUiState.selectedWebMapId.isNullOrBlank()) {
            val mapImpl = mapRepository.mapHelperInterface
            mapImpl.applyArcGISLicense()
            return
        }

        val mapDataSource = webMapUiState.mapDataSource
        // The portal is created before the branch, so it is built for offline and default sources
        // too, even though only WEBMAP uses it.
        val portal = ArcGISLicenseUtil.createPortal(webMapUiState.portalUrl)

        when (mapDataSource) {
            MapDataSource.WEBMAP -> {
                val portalItem = PortalItem(portal, webMapUiState.selectedWebMapId!!)
                try {
                    info(
                        "Loading online portal item: ${portal.uri} " +
                            "${webMapUiState.selectedWebMapId} ${portal.isLoginRequired}",
                    )
                    // A thrown load error ends handling here, while a load that returns without
                    // throwing is checked by status below.
                    portalItem.load()
                } catch (e: Exception) {
                    errorLog(
                        "Exception loading webmap ${portal.uri} ${webMapUiState.selectedWebMapId}",
                        e,
                    )
                    return
                }
                try {
                    if (portalItem.loadStatus != LoadStatus.LOADED) {
                        errorLog(
                            "Error loading webmap ${portal.uri} ${webMapUiState.selectedWebMapId}",
                        )
                        return
                    }
                    // Only a portal item whose status is LOADED reaches the map flow; any other
                    // status is logged and nothing is emitted.
                    viewModel.platformMapUiState.mapFlow.emit(ArcGISMap(portalItem))
                } catch (e: Exception) {
                    errorLog(
                        "Exception loading webmap ${portal.uri} ${webMapUiState.selectedWebMapId}",
                        e,
                    )
                }
            }
            MapDataSource.OFFLINE_WEBMAP -> {
                val result = viewModel.loadOfflineWebMap(
                    webMapUiState.selectedWebMapId,
                    webMapUiState.offlineMapAreaItemId,
                )

                // Success needs no action here; a failure logs only the error message, not the
                // exception itself.
                if (result.isFailure) {
                    val error = result.exceptionOrNull()
                    errorLog("Error loading offline map: ${error?.message}")
                }
            }
            else -> {
                // DEFAULT_ONLINE is handled by BasemapCollector
            }
        }
    }
}
