package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.welvavex.data.BasemapItem
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.MapDataSource
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * [kotlinx.coroutines.flow.FlowCollector] that reacts to basemap changes.
 *
 * When a map is already present in [DesktopMapViewModel.platformMapUiState]'s `mapFlow`, sets
 * its [ArcGISMap.basemap] in place and calls [DesktopMapViewModel.loadMapLayers]. When no map is
 * present yet, it creates a basemap from [item], wraps a copy of it in a new [ArcGISMap], loads
 * it via [load] and publishes the result to `mapFlow` only when it is loaded.
 *
 * Runs only when the selected map data source is [MapDataSource.DEFAULT_ONLINE].
 */
internal class BasemapCollector(
    private val viewModel: DesktopMapViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<BasemapItem> {
    override suspend fun emit(item: BasemapItem) {
        // Nothing happens until a web map state exists and its source is DEFAULT_ONLINE; other
        // sources ignore basemap changes.
        val selectedWebMapState: SelectedWebMapUiState =
            viewModel.uiState.value.selectedWebMapUiState.value ?: return
        if (selectedWebMapState.mapDataSource != MapDataSource.DEFAULT_ONLINE) {
            return
        }

        // An item that yields no basemap is dropped without logging.
        val basemap = DesktopBasemap.createBaseArcGisMap(item) ?: return

        val existingMap = viewModel.platformMapUiState.mapFlow.value
        if (existingMap == null) {
            val newMap = ArcGISMap(basemap.copy())
            // Load errors are logged rather than thrown, so the status check below decides;
            // mapFlow only receives a map whose status is LOADED.
            try {
                load(newMap)
            } catch (e: Exception) {
                errorLog("DesktopMapViewModel Failed to load Basemap", e)
            }
            if (newMap.loadStatus == LoadStatus.LOADED) {
                info("DesktopMapViewModel Basemap created and Loaded Successfully")
                viewModel.platformMapUiState.mapFlow.emit(newMap)
            } else {
                errorLog("DesktopMapViewModel Failed to load Basemap ${newMap.loadStatus}")
            }
        } else {
            // The current map is kept and only its basemap swapped, so mapFlow emits nothing here.
            // If the value became null meanwhile, the safe call skips the assignment but
            // loadMapLayers still runs.
            viewModel.platformMapUiState.mapFlow.value
                ?.basemap = basemap
            viewModel.loadMapLayers()
        }
    }
}
