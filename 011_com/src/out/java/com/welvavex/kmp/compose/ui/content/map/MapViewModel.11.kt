/*
 * Picks the map data source for the map screen and publishes it through a shared UI state.
 * setOrUpdateMapDatasource loads the configured web maps from MapRepository and checks them
 * against the id saved under "pk_selected_webmap". When the saved id is blank or no longer
 * configured, it replaces that preference with the first configured map. It then decides whether
 * that map is enabled, re-checking through MapRepository after authentication when the
 * organisation is an eBuilder backend. The result is the default online source plus an
 * access-restricted dialog, or a WEBMAP or OFFLINE_WEBMAP state.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepository
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.util.toBoolean
import com.welvavex.kmp.util.info
import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.flow.MutableStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import tables.apps.Application_WebMapConfig

/**
 * Each instance builds its own MapRepository and GlobalDataRepository rather than receiving them.
 */
open class MapViewModel : ViewModel() {
    private val mapRepository = MapRepository()
    private val globalDataRepository: GlobalDataRepositoryInterface = GlobalDataRepository()
    /**
     * Dialog state is kept apart from _uiState, and the dismiss callback given to
     * updateWebMapEnabledAfterAuth resets it to a fresh default instance.
     */
    private val _webMapAccessRestrictedDialogState =
        MutableStateFlow(WebMapAccessRestrictedDialogState())

    /**
     * Each field of CommonMapUiState is itself a MutableStateFlow, so updates emit into those
     * inner flows through _uiState.value and leave the outer value as it is.
     */
    internal val _uiState =
        MutableStateFlow(
        CommonMapUiState(
            selectedWebMapUiState = MutableStateFlow(SelectedWebMapUiState()),
            centerOnDeviceLocation = MutableStateFlow(false),
            savedMapCamera = MutableStateFlow(null),
            saveMapCamera = MutableStateFlow(true),
            clusteredMarkerSelectionEnabled = MutableStateFlow(false),
            selectedClusterAssets = MutableStateFlow(emptyList()),
            selectedClusterFeatures = MutableStateFlow(emptyList()),
            selectedAssetDetails = MutableStateFlow(SelectedAssetUiState())
        )
    )

    /**
     * Most paths end by emitting one SelectedWebMapUiState. If the map is disabled while the
     * dialog is already visible, it only dismisses the dialog and emits nothing.
     */
    internal suspend fun setOrUpdateMapDatasource() {
        // determine map we use
        // first up, check if we have a stored map selected
        val webMaps = mapRepository.getWebMaps()

        info("MAPS: ${webMaps.size} web maps found. First: ${webMaps.firstOrNull()?.webmapid} - ${webMaps.firstOrNull()?.title}")

        // A blank value means no map has been chosen yet, and the first configured map is used as
        // the default.
        var selectedWebMapId: String = UserPrefUtils.getStringPref("pk_selected_webmap")
        if (selectedWebMapId.isBlank()) {
            //default first webmap
            val firstWebMap = webMaps.firstOrNull()
            if (firstWebMap == null) {
                info("MAPS: No web maps configured, using default online map data source.")
                // set in flow
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(
                        dataSource = MapDataSource.DEFAULT_ONLINE
                    )
                )
                return
            }
            // The choice is written back to preferences so later calls see a non-blank saved id.
            // webmapid!! throws if the first config has a null id.
            UserPrefUtils.setPref("pk_selected_webmap", firstWebMap.webmapid!!)
            selectedWebMapId = firstWebMap.webmapid!!
        } else {
            // check if webmap is configured in app
            val appHasSelectedWebMapId = webMaps.any { it.webmapid == selectedWebMapId }
            // For example, with saved id "A" and configured maps "B" and "C", the saved id is
            // replaced with "B" in preferences.
            if (!appHasSelectedWebMapId) {
                // not exists, try pick new web map
                val newId = webMaps.firstOrNull()
                if (newId == null) {
                    info("MAPS: App has no configured web maps, using default online map data source.")
                    _uiState.value.selectedWebMapUiState.emit(
                        SelectedWebMapUiState(
                            dataSource = MapDataSource.DEFAULT_ONLINE
                        )
                    )
                    return
                }

                info("MAPS: User saved web map is not present in current app, falling back to first webmap instead. Saved: selectedWebMapId: $selectedWebMapId, first webmap: ${newId.webmapid}")
                UserPrefUtils.setPref("pk_selected_webmap", newId.webmapid!!)
                selectedWebMapId = newId.webmapid!!
            }
        }

        info("MAPS: Selected web map ID: $selectedWebMapId")

        val selectedApplicationCachedWebMap = webMaps.find { webmap: Application_WebMapConfig -> webmap.webmapid == selectedWebMapId }
        val selectedWebMapPortalUrl = selectedApplicationCachedWebMap?.portalurl

        // On an eBuilder backend, a disabled webmap is re-checked after authentication
        var selectedWebMapEnabled = selectedApplicationCachedWebMap?.webmapenabled?.toBoolean() ?: false
        // After the reconciliation above, the id can only be blank if the chosen config's own
        // webmapid is blank.
        val isApplicationHaveSelectedWebMap = selectedWebMapId.isNotBlank()
        if (isApplicationHaveSelectedWebMap) {
            val organisation = globalDataRepository.queryOrganisation()
            // The post-auth re-check runs only when the cached flag is false, so maps already
            // enabled skip the repository call.
            if (organisation != null && organisation.isEbuilderBackend() && !selectedWebMapEnabled
            ) {
                selectedWebMapEnabled = mapRepository.updateWebMapEnabledAfterAuth(
                    selectedWebMapId = selectedWebMapId,
                    selectedWebMap = selectedApplicationCachedWebMap,
                    dismissDialog = {
                        _webMapAccessRestrictedDialogState.value =
                            WebMapAccessRestrictedDialogState()
                    }
                )
            }
        }

        //If webmap is not enabled, dismiss a visible dialog or else show the default map and the dialog
        if (!selectedWebMapEnabled) {
            // Assume access restricted
            if (_webMapAccessRestrictedDialogState.value.isVisible) {
                // When the dialog is already showing, it is hidden and the current selected web
                // map state is left untouched.
                dismissWebMapAccessRestrictedDialog()
            } else {
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(
                        dataSource = MapDataSource.DEFAULT_ONLINE
                    )
                )

                // Show dialog if the selected webmap is disabled
                showWebMapAccessRestrictedDialog(webMaps)
            }
        } else {
            // Assume access NOT restricted
            // Set selected web map ui state
            if (webMaps.isNotEmpty()) {
                // This repository-level check is combined below with the per-area downloaded
                // flags.
                val areOfflineMapsAvailable = mapRepository.getMapHelperInterface()
                    .areOfflineMapsAvailableForWebMap(selectedWebMapId)
                // check if offline map also stored
                val selectedOfflineMapId = UserPrefUtils.getStringPref(
                    "pk_selected_offline_map_area",
                    ""
                )

                // These areas are scoped to the selected web map, so an offline id saved for
                // another web map will not match here.
                val offlineMapAreas = getOfflineMapsAreasList(selectedWebMapId)
                //If user's previously selected offline map is downloaded, take that or take the first downloaded offline map as fallback
                val selectedOfflineMap =
                    offlineMapAreas.find {
                        // The saved offline area wins only if it is downloaded. Otherwise the
                        // first downloaded area is used, and if none is downloaded the result is
                        // null.
                        it.portalItemId == selectedOfflineMapId && it.downloaded
                    } ?: (offlineMapAreas.find { it.downloaded })

                // Both conditions must hold for offline mode. Otherwise the branch below emits the
                // online WEBMAP source with the same title and portal URL.
                if (areOfflineMapsAvailable && selectedOfflineMap != null) {
                    _uiState.value.selectedWebMapUiState.emit(
                        SelectedWebMapUiState(
                            title = selectedApplicationCachedWebMap?.title,
                            selectedWebMapId = selectedWebMapId,
                            dataSource = MapDataSource.OFFLINE_WEBMAP,
                            portalUrl = selectedWebMapPortalUrl,
                            selectedOfflineMapId = selectedOfflineMap.portalItemId
                        )
                    )
                } else {
                    // The stored offline area id is left out here, so the online state carries no
                    // offline selection.
                    _uiState.value.selectedWebMapUiState.emit(
                        SelectedWebMapUiState(
                            title = selectedApplicationCachedWebMap?.title,
                            selectedWebMapId = selectedWebMapId,
                            dataSource = MapDataSource.WEBMAP,
                            portalUrl = selectedWebMapPortalUrl
                        )
                    )
                }
            } else {
                //no webmaps configured/found
                _uiState.value.selectedWebMapUiState.emit(
                    SelectedWebMapUiState(
                        dataSource = MapDataSource.DEFAULT_ONLINE
                    )
                )
            }
        }
    }
}
