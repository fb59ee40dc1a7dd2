/*
 * Turns each new web map selection into a loaded map for the view model. An empty or missing
 * selection only applies the ArcGIS license. A WEBMAP selection loads a portal item and emits an
 * ArcGISMap into the view model's map flow. An OFFLINE_WEBMAP selection goes to the view model's
 * offline loader. Failures are logged rather than thrown, so the collecting flow keeps running.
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
 * Flow collector that loads the selected web map or offline map when the selection changes.
 *
 * Handles two map data sources:
 * - [MapDataSource.WEBMAP]: loads an online portal item using [PortalItem].
 * - [MapDataSource.OFFLINE_WEBMAP]: loads an offline map via [DesktopMapViewModel.loadOfflineWebMap].
 */
internal class SelectedWebMapCollector(
    private val mapRepository: MapRepository,
    private val viewModel: DesktopMapViewModel,
) : FlowCollector<SelectedWebMapUiState?> {
    override suspend fun emit(selectedWebMapUiState: SelectedWebMapUiState?) {
        // A null state, a null id, or a blank id such as "" or "  " all take this path, and no map
        // is emitted.
        if (selectedWebMapUiState?.selectedWebMapId?.isNotBlank() != true) {
            mapRepository.mapHelperInterface.applyArcGISLicense()
            return
        }

        with(selectedWebMapUiState) {
            // The portal is created from portalUrl for both data sources, even though only the
            // WEBMAP branch uses it.
            val portal = ArcGISLicenseUtil.createPortal(portalUrl)

            when (mapDataSource) {
                MapDataSource.WEBMAP -> {
                    // The !! cannot fail here because the blank check above already proved
                    // selectedWebMapId is non-null.
                    val portalItem = PortalItem(portal, selectedWebMapId!!)
                    try {
                        info("Loading online portal item: ${portal.uri} ${selectedWebMapId} ${portal.isLoginRequired}")

                        load(portalItem)

                        // Any status other than LOADED ends here without emitting, so mapFlow
                        // keeps whatever map it held before.
                        if (LoadStatus.LOADED != portalItem.loadStatus) {
                            errorLog("Error loading webmap ${portal.uri} ${selectedWebMapId}")
                            return
                        }

                        // The new map is built from the loaded portal item, and emitting it
                        // suspends until the flow accepts the value.
                        viewModel.platformMapUiState.mapFlow.emit(ArcGISMap(portalItem))
                    } catch (exception: Exception) {
                        errorLog("Exception loading webmap ${portal.uri} ${selectedWebMapId}", exception)
                    }
                }
                MapDataSource.OFFLINE_WEBMAP -> {
                    // Offline mode - load the offline map area
                    val localPreplannedItemId = offlineMapAreaItemId
                    // offlineMapAreaItemId is passed as the preplanned area id, and the outcome
                    // comes back as a Result rather than an exception.
                    val offlineMapResult = viewModel.loadOfflineWebMap(selectedWebMapId, localPreplannedItemId)

                    // A failure is only logged here, and nothing is emitted on this path.
                    if (offlineMapResult.isFailure) {
                        errorLog("Error loading offline map: ${offlineMapResult.exceptionOrNull()?.message}")
                    }
                }
                else -> {}
            }
        }
    }
}
