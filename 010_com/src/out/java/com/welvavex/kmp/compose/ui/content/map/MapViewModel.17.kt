/*
 * Keeps map screen state for offline map areas and turns map interactions into analytics calls.
 * Map events come in through trackAnalyticMapEvent and the track helpers. Each one maps to a
 * single analytics.trackEvent call with a product area, feature, sub-feature and property map, or
 * to no call at all. Offline area clicks write into the private _uiState flow and then call
 * mapRepository, and getThumbnail reads the current data view url from that same state. Repository
 * and compass-listener work runs in viewModelScope, and close calls registerCompassEventListener
 * with false before the base close.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

open class MapViewModel(
    val mapRepository: MapRepository,
    private val analytics: AnalyticsInterface,
) : ViewModel() {

    /**
     * Every write goes through update, which applies the copy atomically against the latest value.
     * Readers here take _uiState.value at the moment of the call, so they see whatever the last
     * update left.
     */
    private val _uiState = MutableStateFlow(CommonMapUiState())

    /**
     * resetSnackBarState runs synchronously. The compass listener call is launched as a coroutine
     * instead, so close does not wait for it before calling super.close.
     */
    override fun close() {
        resetSnackBarState()

        viewModelScope.launch {
            registerCompassEventListener(false)
        }

        super.close()
    }

    /**
     * Picks the analytics feature and sub-feature from the event type. Property maps carry layer
     * flags, select-all flags, the location mode or an area display name. Any event type not
     * listed falls into the empty else branch and is not tracked.
     */
    fun
            trackAnalyticMapEvent(event: MapEvent) {
        when (event) {
            is MapEvent.ViewLayerSelectionEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.ShowHideLayer,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.LayerVisibilityOrSearchabilityChanged -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.EnableDisableLayer,
                    SubFeature.None,
                    mapOf(
                        "iSearchable" to event.mapLayer.isSearchable,
                        "isVisible" to event.mapLayer.isVisible,
                        "layerDisplayName" to event.mapLayer.layerDisplayName
                    )
                )
            }

            is MapEvent.LayerSelectAllChanged -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.EnableDisableLayer,
                    SubFeature.None,
                    mapOf(
                        "isSelectAll" to event.isSelectAll,
                        "isVisibleAll" to event.isVisibleAll,
                    )
                )
            }

            is MapEvent.OnLayerSearch -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SearchMapLayer,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.ToggleIdentifyFeaturesEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.PolygonMapSelection,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.TogglePanToLocationMode -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.CenterOnMe,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.PanToLocationModeChanged -> {
                // A location mode change is reported only when event.first is false. Events with
                // first set to true produce no analytics call.
                if (!event.first) {
                    analytics.trackEvent(
                        ProductArea.Map,
                        ProductFeature.LocationModeChanged,
                        SubFeature.None,
                        mapOf(
                            "mode" to event.mode
                        )
                    )
                }
            }

            is MapEvent.ViewDomainItemOnMapEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.ViewActivityOnMap,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is MapEvent.ViewGisFeatureItemOnMapEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.ViewOnMap,
                    emptyMap()
                )
            }
            is MapEvent.ViewOfflineMapAreasEvent -> {
                // Reports how many offline areas belong to the selected web map and how many of them are downloaded
                viewModelScope.launch {
                    // The web map id is read when the coroutine runs, not when the event arrives.
                    // If it is null, the filter keeps only areas whose webMapId is also null.
                    val selectedWebmapId =
                        _uiState.value.selectedWebMapUiState.value?.selectedWebMapId
                    val offlineMapAreas = mapRepository.getOfflineMapAreas()
                    val filteredOfflineMapAreas =
                        offlineMapAreas.filter { it.webMapId == selectedWebmapId }
                    // Example: the repository returns 5 areas, 3 of them have the selected
                    // webMapId and 2 of those are downloaded. The event then sends count 3 and
                    // downloadedCount 2.
                    val count = filteredOfflineMapAreas.size
                    val downloadedCount = filteredOfflineMapAreas.count { it.downloaded }
                    // This is the only call here that passes properties by name and leaves out the
                    // sub-feature argument.
                    analytics.trackEvent(
                        ProductArea.Map,
                        ProductFeature.OfflineMapAreas,
                        properties = mapOf(
                            "count" to count,
                            "downloadedCount" to downloadedCount
                        )
                    )
                }
            }
            is MapEvent.DownloadOfflineMapArea -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.OfflineMapAreas,
                    SubFeature.DownloadOfflineMapArea,
                    mapOf(
                        "downloadedOfflineMapArea" to event.offlineMapAreaListItem.displayName
                    )
                )
            }

            is MapEvent.SelectOfflineMapAreaEvent -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.OfflineMapAreas,
                    SubFeature.SelectOfflineMapArea,
                    mapOf(
                        "selectedOfflineMapArea" to event.offlineMapAreaListItem.displayName
                    )
                )
            }
            else -> { }
        }
    }

    /**
     * The chosen item is stored in state before the bottom sheet content is switched. The
     * more-actions sheet is requested only after the state already holds that item.
     */
    fun onClickOfflineMapAreaMoreMenu(offlineMapAreaListItem: OfflineMapAreaListItem) {
        _uiState.update {
            it.copy(offlineMapAreaListItem = offlineMapAreaListItem)
        }
        updateBottomSheetState(BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent)
    }

    fun onClickOfflineMapArea(selectedOfflineMapAreaId: String) {
        viewModelScope.launch {
                // The reload prompt stays off when nothing was selected yet (null or empty id) or
                // when the same id is tapped again. Example: no selection, tap "A" gives
                // showReloadMap false; then tap "B" gives true; tap "B" again gives false.
                if (_uiState.value.selectedOfflineMapAreaId == selectedOfflineMapAreaId || _uiState.value.selectedOfflineMapAreaId.isNullOrEmpty()) {
                    _uiState.update {
                        it.copy(
                            showReloadMap = false,
                            selectedOfflineMapAreaId = selectedOfflineMapAreaId
                        )
                    }
                    // Both branches store the new id and call selectLayer with it. They differ
                    // only in the showReloadMap flag.
                    mapRepository.selectLayer(selectedOfflineMapAreaId)
                } else {
                    // Picking a different area records the new id, selects its layer and shows
                    // the reload prompt.
                    _uiState.update {
                        it.copy(
                            showReloadMap = true,
                            selectedOfflineMapAreaId = selectedOfflineMapAreaId
                        )
                    }
                    mapRepository.selectLayer(selectedOfflineMapAreaId)
                }
                // The snackbar reset runs after selectLayer returns, in the same coroutine,
                // whichever branch was taken.
                resetSnackBarState()
        }
    }

    /**
     * Runs the repository lookup on Dispatchers.Default and suspends the caller until it finishes.
     * It passes the currentArcGISDataViewUrl from state at call time together with the possibly
     * null name, and returns whatever bitmap or null the repository gives.
     */
    suspend fun getThumbnail(name: String?): ImageBitmap? = withContext(Dispatchers.Default){
        mapRepository
            .getMapOfflineAreaThumbnail(
                _uiState.value.currentArcGISDataViewUrl,
                name
            )
    }

    /**
     * Tracks creation of a work activity from selection results, passing createdType through
     * unchanged as the only property.
     */
    fun onCreateActivityTrackAnalytics(createdType: String) {
        analytics.trackEvent(
            ProductArea.Map,
            ProductFeature.SelectionResults,
            SubFeature.CreateWorkActivity,
            mapOf("createdType" to createdType)
        )
    }

    /**
     * Matches the option string against QuickActionItems display names, so the caller must pass
     * the exact displayName text. A string that matches none of LOCATE, DIRECTIONS or
     * OPEN_IN_WEB_APP tracks nothing.
     */
    fun onOptionSelectedTrackAnalytics(optionType: String) {
        when (optionType) {
            QuickActionItems.LOCATE.displayName -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.Locate,
                    emptyMap()
                )
            }

            QuickActionItems.DIRECTIONS.displayName -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.Directions,
                    emptyMap()
                )
            }

            QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                analytics.trackEvent(
                    ProductArea.Map,
                    ProductFeature.SelectionResults,
                    SubFeature.OpenInWebApp,
                    emptyMap()
                )
            }
        }
    }

    companion object {
        /**
         * The flow sits in the companion, so every MapViewModel instance and any collector share
         * one flow. With no replay or buffer, emit suspends until current subscribers take the
         * value, and events emitted with no subscribers are lost.
         */
        val globalMapEventFlow: MutableSharedFlow<GlobalMapEvent> = MutableSharedFlow()
    }
}
