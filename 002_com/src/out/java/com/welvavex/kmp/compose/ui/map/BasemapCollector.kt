package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.welvavex.data.BasemapItem
import com.welvavex.data.repository.map.load
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapDataSource
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles emission of a [BasemapItem] while the selected source is [MapDataSource.DEFAULT_ONLINE]:
 * builds a basemap via [DesktopBasemap.createBaseArcGisMap], then either loads a new [ArcGISMap]
 * from it and emits that into the map flow, or updates the current map's basemap and calls
 * [DesktopMapViewModel.loadMapLayers].
 */
internal class BasemapCollector(
    private val viewModel: DesktopMapViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<BasemapItem> {

    override suspend fun emit(basemapItem: BasemapItem) {
        val selectedWebMapUiState = (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value

        // A null selection also returns here, since its source is null rather than DEFAULT_ONLINE.
        if (selectedWebMapUiState?.mapDataSource != MapDataSource.DEFAULT_ONLINE) {
            return
        }

        val baseMap = DesktopBasemap.createBaseArcGisMap(basemapItem)

        // A null basemap leaves the current map unchanged.
        if (baseMap == null) {
            return
        }

        if (viewModel.platformMapUiState.mapFlow.value == null) {
            val arcGISMap = ArcGISMap(baseMap.copy())
            try {
                // A load exception is only logged. The loadStatus check below alone decides
                // whether the map is emitted.
                arcGISMap.load()
            } catch (e: Exception) {
                errorLog("DesktopMapViewModel Failed to load Basemap", e)
            }
            if (arcGISMap.loadStatus == LoadStatus.LOADED) {
                info("DesktopMapViewModel Basemap created and Loaded Successfully")
                viewModel.platformMapUiState.mapFlow.emit(arcGISMap)
            } else {
                errorLog("DesktopMapViewModel Failed to load Basemap ${arcGISMap.loadStatus}")
            }
        } else {
            // An existing map is kept and only its basemap is replaced, after which its layers are
            // reloaded.
            viewModel.platformMapUiState.mapFlow.value?.setBasemap(baseMap)
            viewModel.loadMapLayers()
        }
    }
}
