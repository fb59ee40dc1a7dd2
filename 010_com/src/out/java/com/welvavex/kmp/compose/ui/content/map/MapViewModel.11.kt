package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.UserPrefUtils
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.MutableStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import unnamed.tokenStoreForMap

// Picks the web map and offline map area to show and publishes the matching selection state.
open class MapViewModel(private val mapRepository: MapRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(CommonMapUiState())

    /**
     * Every path emits exactly one SelectedWebMapUiState into the current state and then ends.
     */
    suspend fun setOrUpdateMapDatasource() {
        val accessToken = mapRepository.credentials.tokenStoreForMap()?.accessToken

        val webMaps = mapRepository.getWebMaps()

        info("MAPS: ${webMaps.size} web maps found. " +
            "First: ${webMaps.firstOrNull()?.webmapid} - ${webMaps.firstOrNull()?.title}")

        // Get the user's selected web map from preferences
        var selectedWebMapId = UserPrefUtils.getStringPref("pk_selected_webmap")
        // A blank preference means nothing was saved yet; the first configured web map becomes the
        // default and is persisted.
        if (selectedWebMapId.isBlank()) {
            // If no pref saved, default to first webmap from config if available
            val firstWebMap = webMaps.firstOrNull()
            if (firstWebMap == null) {
                info("MAPS: No web maps configured, using default online map data source.")
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(
                        mapDataSource = MapDataSource.DEFAULT_ONLINE
                    )
                )
                return
            } else {
                // The first web map must have a non-null ID here, otherwise this throws.
                selectedWebMapId = firstWebMap.webmapid!!
                // Save the default selection
                UserPrefUtils.setPref("pk_selected_webmap", selectedWebMapId)
            }
        }

        // Verify the selected webmap still exists in the current app's configuration
        if (webMaps.none { it.webmapid == selectedWebMapId }) {
            val firstWebMap = webMaps.firstOrNull()
            if (firstWebMap == null) {
                info("MAPS: App has no configured web maps, using default online map data source.")
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(
                        mapDataSource = MapDataSource.DEFAULT_ONLINE
                    )
                )
                return
            }

            info("MAPS: User saved web map is not present in current app, falling back to first webmap instead. " +
                    "Saved: selectedWebMapId: $selectedWebMapId, first webmap: ${firstWebMap.webmapid}")
            selectedWebMapId = firstWebMap.webmapid!!
            UserPrefUtils.setPref("pk_selected_webmap", selectedWebMapId)
        }

        info("MAPS: Selected web map ID: $selectedWebMapId")

        // Get the selected web map's config
        val applicationWebmapconfig = webMaps.find { it.webmapid == selectedWebMapId }

        info("MAPS: applicationWebmapconfig: $applicationWebmapconfig")

        val selectedWebMapPortalUrl = applicationWebmapconfig?.portalurl
        val clientId = applicationWebmapconfig?.clientId
        // If not logged in, emit default online map data source
        if (clientId != null && accessToken.isNullOrEmpty()) {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    null,
                    mapDataSource = MapDataSource.DEFAULT_ONLINE
                )
            )
            return
        }

        if (webMaps.isEmpty()) {
            // If no web maps configured, emit the default online map data source
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    mapDataSource = MapDataSource.DEFAULT_ONLINE
                )
            )
            return
        }

        val hasOfflineMaps = mapRepository.mapHelperInterface.areOfflineMapsAvailableForWebMap(selectedWebMapId)

        // Now check if there are selected offline map areas for the selected web map
        val selectedOfflineMapAreaId =
            UserPrefUtils.getStringPref("pk_selected_offline_map_area", "")

        val offlineAreas = getOfflineMapsAreasList()

        // Only downloaded areas qualify: the saved area ID wins if that area is downloaded,
        // otherwise the first downloaded area of any ID is used.
        val selectedOfflineMapArea = offlineAreas.filter {
            it.portalItemId == selectedOfflineMapAreaId
        }.firstOrNull { it.downloaded } ?: offlineAreas.firstOrNull { it.downloaded }

        // The offline source needs both offline maps for this web map and a downloaded area;
        // missing either falls back to the online web map.
        if (!hasOfflineMaps || selectedOfflineMapArea == null) {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    selectedWebMapId,
                    applicationWebmapconfig?.title,
                    MapDataSource.WEBMAP,
                    selectedWebMapPortalUrl
                )
            )
        } else {
            _uiState.value.selectedWebMapUiState.emit(
                SelectedWebMapUiState(
                    selectedWebMapId,
                    applicationWebmapconfig?.title,
                    MapDataSource.OFFLINE_WEBMAP,
                    selectedWebMapPortalUrl,
                    selectedOfflineMapArea.portalItemId
                )
            )
        }
    }

}
