/*
 * Reacts to a network-availability flag by keeping the view model's basemap list and display items
 * in step. Connected with nothing fetched, it stores portal basemaps asynchronously. Connected
 * with basemaps, it rebuilds display items only from the offline-only list. Disconnected, it shows
 * the single offline entry.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info

/**
 * Handles network availability changes: when connected, fetches basemaps from the portal if
 * baseMaps is empty, otherwise updates display items when the offline item is present; when
 * disconnected, sets display items to offline-only.
 */
internal class BaseMapsUpdater(
    private val viewModel: DesktopMapViewModel,
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            val baseMaps = viewModel.platformMapUiState.baseMaps.value
            // Null and empty both count as not yet fetched, so either one triggers a portal query.
            if (baseMaps.isNullOrEmpty()) {
                val selectedWebMapUiState =
                    (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value
                val portal = viewModel.getPortal(selectedWebMapUiState?.portalUrl)
                info("fetching basemaps from portal")
                // A null portal skips the fetch without logging, and a fetch failure is only
                // logged, so baseMaps keeps its old value in both cases.
                portal?.fetchBasemapsAsync()?.addDoneListener {
                    try {
                        viewModel.platformMapUiState.baseMaps.value =
                            portal.fetchBasemapsAsync()?.get()
                    } catch (ex: Exception) {
                        errorLog("Exception fetching basemaps from portal", ex)
                    }
                }
            } else if (viewModel._baseMapDisplayItemsFlow.value.any { it.id == BaseMapDisplayItem.OFFLINE_MAP_ID }) {
                // Items are rebuilt only while the offline entry is shown, otherwise left alone;
                // the !! relies on the value checked above being non-empty.
                viewModel.updateBaseMapDisplayItems(viewModel.platformMapUiState.baseMaps.value!!)
            }
        } else {
            viewModel._baseMapDisplayItemsFlow.emit(
                listOf(BaseMapDisplayItem.offlineMap()),
            )
        }
    }
}
