package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal class ConnectivityBaseMapsCollector(private val connectivityUtil: ConnectivityUtil, private val viewModel: DesktopMapViewModel) {
    suspend operator fun invoke() {
        // collectLatest restarts this block on every connectivity change, and on every web map
        // selection (its portal serves the basemaps), cancelling a previous run still suspended.
        connectivityUtil.isConnected().combine(viewModel.uiState.value.selectedWebMapUiState) { connected, _ -> connected }.collectLatest { isConnected ->
            if (isConnected) {
                // Basemaps are fetched only when none are held yet; null and empty both count as
                // missing.
                if (viewModel.platformMapUiState.baseMaps.value.isNullOrEmpty()
                ) {
                    // query the portal of the currently selected web map
                    val webMapUiState =
                        viewModel.uiState.value.selectedWebMapUiState.value
                    val portal =
                        viewModel.getPortal(webMapUiState?.portalUrl)
                    info("fetching basemaps from portal")
                    val basemapsFuture = portal?.fetchBasemapsAsync()
                    basemapsFuture?.addDoneListener {
                        try {
                            // A failed fetch is only logged and leaves the held basemaps
                            // unchanged.
                            viewModel.platformMapUiState.baseMaps.value = basemapsFuture?.get()
                        } catch (ex: Exception) {
                            errorLog("Exception fetching basemaps from portal", ex)
                        }
                    }
                } else {
                    // back online while the offline map entry is shown: rebuild the display items
                    if (viewModel._baseMapDisplayItemsFlow.value.any { it.id == BaseMapDisplayItem.OFFLINE_MAP_ID }) {
                        // The non-null assertion holds because this branch runs only when basemaps
                        // are non-null and non-empty.
                        viewModel.updateBaseMapDisplayItems(viewModel.platformMapUiState.baseMaps.value!!)
                    }
                }
            } else {
                // While offline the list holds only the offline entry, which the reconnect branch
                // checks for.
                viewModel._baseMapDisplayItemsFlow
                    .emit(listOf(BaseMapDisplayItem.offlineMap()))
            }
        }
    }
}
