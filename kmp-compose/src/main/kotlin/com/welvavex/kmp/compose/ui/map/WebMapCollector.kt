package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.portal.Portal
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
 * [kotlinx.coroutines.flow.FlowCollector] that reacts to [SelectedWebMapUiState] changes and
 * loads the appropriate map into [DesktopMapViewModel.platformMapUiState]'s `mapFlow`.
 *
 * Four outcomes are handled:
 * - Null value → no-op.
 * - Blank or missing web-map item ID → only applies the ArcGIS license through
 *   [mapRepository]'s `MapHelperInterface`.
 * - [MapDataSource.WEBMAP] → loads a `PortalItem` from the portal and emits an [ArcGISMap]
 *   built from it to `mapFlow` when it is loaded.
 * - [MapDataSource.OFFLINE_WEBMAP] → delegates to [DesktopMapViewModel.loadOfflineWebMap] and
 *   logs a failed result.
 *
 * @param mapRepository used to apply the ArcGIS license.
 * @param viewModel owner of `platformMapUiState.mapFlow` and [DesktopMapViewModel.loadOfflineWebMap].
 */
internal class WebMapCollector(
    private val mapRepository: MapRepository,
    private val viewModel: DesktopMapViewModel,
) : FlowCollector<SelectedWebMapUiState?> {
    override suspend fun emit(value: SelectedWebMapUiState?) {
        value ?: return
        val selectedWebMapId = value.selectedWebMapId
        if (selectedWebMapId.isNullOrBlank()) {
            // No web map selected: only apply the ArcGIS license
            mapRepository.mapHelperInterface.applyArcGISLicense()
            return
        }
        val mapDataSource = value.mapDataSource
        val portalUrl = value.portalUrl
        val arcgisPortal: Portal =
            ArcGISLicenseUtil.createPortal(portalUrl)
        // Sources other than WEBMAP and OFFLINE_WEBMAP, such as DEFAULT_ONLINE, fall through both
        // branches and do nothing beyond creating the portal.
        if (mapDataSource == MapDataSource.WEBMAP) {
            val portalItem = PortalItem(arcgisPortal, selectedWebMapId)
            // Exceptions from both load and emit are caught and logged, so one bad selection does
            // not end collection of later states.
            try {
                info("Loading online portal item: ${arcgisPortal.uri} $selectedWebMapId ${arcgisPortal.isLoginRequired}")
                load(portalItem)
                // Any status other than LOADED is only logged; mapFlow keeps its previous map.
                if (portalItem.loadStatus == LoadStatus.LOADED) {
                    viewModel.platformMapUiState.mapFlow.emit(ArcGISMap(portalItem))
                } else {
                    errorLog("Error loading webmap ${arcgisPortal.uri} $selectedWebMapId")
                }
            } catch (e: Exception) {
                errorLog("Exception loading webmap ${arcgisPortal.uri} $selectedWebMapId", e)
            }
        }
        if (mapDataSource == MapDataSource.OFFLINE_WEBMAP) {
            val offlineMapAreaItemId = value.offlineMapAreaItemId
            val loadOfflineWebMap =
                viewModel.loadOfflineWebMap(selectedWebMapId, offlineMapAreaItemId)
            // Offline failures arrive as a Result rather than an exception, and only the message
            // is logged, not the stack trace.
            if (loadOfflineWebMap.isFailure) {
                val e = loadOfflineWebMap.exceptionOrNull()
                errorLog("Error loading offline map: ${e?.message}")
            }
        }
    }
}
