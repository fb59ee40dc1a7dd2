/*
 * Reacts to network changes and web map selection by keeping the base map choices in the view
 * model up to date. When online and no base maps are loaded yet, it fetches them from a portal and
 * stores them in the view model's base map state. When online and base maps already exist, it
 * rebuilds the display items only if the offline placeholder is showing. When offline, it replaces
 * the display items with that single placeholder.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.map.ArcGISLicenseUtil
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Collects connectivity and selected web map changes to load base maps
 * from the portal when online, or fall back to offline map display items when disconnected.
 *
 * Uses [kotlinx.coroutines.flow.collectLatest] so that each new emission from
 * [combine](isConnected, selectedWebMapUiState) cancels the previous collection.
 */
internal suspend fun observeBaseMapConnectivity(
    connectivityUtil: ConnectivityUtil,
    viewModel: DesktopMapViewModel
) {
    val connectivityFlow = connectivityUtil.isConnected
    // The selected-map flow is read from the ui state once, when collection starts, so a later
    // replacement of the ui state object is not observed here.
    val selectedMapFlow = (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState

    // The selected map value is discarded, but each emission still reruns the whole check below.
    combine(connectivityFlow, selectedMapFlow) { isConnected, selectedMap -> Pair(isConnected, selectedMap) }
        .collectLatest { (isConnected, _) ->
            if (isConnected) {
                // No base maps yet: fetch them from the portal
                if (viewModel.platformMapUiState.baseMaps.value.isNullOrEmpty()) {
                    // A portal is only built when there is a configured auth base URL or the
                    // selected web map carries its own portal URL.
                    if (mapAuthConfig.getMapAuthBaseUrl().isNotEmpty() ||
                        (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value?.portalUrl != null
                    ) {
                        val portal = ArcGISLicenseUtil.createPortal(
                            (viewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.value?.portalUrl
                        )

                        info("fetching basemaps from portal")
                        // When the fetch completes, the result of fetchBasemapsAsync().get() is
                        // stored in baseMaps, and any exception is logged instead of thrown.
                        portal.fetchBasemapsAsync()?.addDoneListener {
                            try {
                                viewModel.platformMapUiState.baseMaps.value = portal.fetchBasemapsAsync()?.get()
                            } catch (ex: Exception) {
                                errorLog("Exception fetching basemaps from portal", ex)
                            }
                        }
                    }
                } else {
                    // The offline placeholder is present only after a disconnect emitted it, so
                    // this rebuilds the display items only when coming back online. The !! holds
                    // because isNullOrEmpty was false, so baseMaps is non-null.
                    if (viewModel._baseMapDisplayItemsFlow.value.any { it.id == BaseMapDisplayItem.OFFLINE_MAP_ID }) {
                        viewModel.updateBaseMapDisplayItems(
                            viewModel.platformMapUiState.baseMaps.value!!
                        )
                    }
                }
            } else {
                // This overwrites any existing list, so reconnecting later finds OFFLINE_MAP_ID
                // and restores the real base maps.
                viewModel._baseMapDisplayItemsFlow.emit(listOf(BaseMapDisplayItem.offlineMap()))
            }
        }
}
