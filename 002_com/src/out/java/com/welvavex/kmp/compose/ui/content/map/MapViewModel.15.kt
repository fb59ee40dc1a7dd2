/*
 * Holds the map screen's view-model logic: it keeps map UI state in a state flow, turns map events
 * into analytics calls, and routes offline-map-area clicks, thumbnail loading and lifecycle
 * cleanup to helper functions that receive this view model. Click handlers change state first and
 * then request bottom-sheet content, or launch work in viewModelScope. Cleanup on close and on
 * clearing starts coroutines rather than waiting for them. A companion shared flow carries global
 * map events across every instance.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

public open class MapViewModel : ViewModel() {
    /**
     * Starts from a default CommonMapUiState; changes go through update, which applies each copy
     * atomically against the latest value.
     */
    private val _uiState = MutableStateFlow(CommonMapUiState())
    /**
     * Optional, so cancelAndJoin below runs only when a job has been stored here.
     */
    private var domainItemCountCollectJob: Job? = null

    protected override fun onCleared() {
        info("Attempting to cancel job: $domainItemCountCollectJob")
        // launch returns at once, so the second log line runs before cancellation has necessarily
        // finished and does not confirm it.
        viewModelScope.launch {
            domainItemCountCollectJob?.cancelAndJoin()
        }
        info("Job is: $domainItemCountCollectJob")
        super.onCleared()
    }

    public override fun close() {
        // Snack-bar reset happens synchronously, while the compass listener is turned off (false)
        // in a launched coroutine that may finish after super.close.
        resetSnackBarState()
        viewModelScope.launch { registerCompassEventListener(false) }
        super.close()
    }

    internal fun trackAnalyticMapEvent(mapEvent: MapEvent, analytics: AnalyticsInterface) {
        // Picks one ProductFeature per event type; both LayerVisibilityOrSearchabilityChanged and
        // LayerSelectAllChanged report EnableDisableLayer and differ only by their data keys. For
        // example, LayerSelectAllChanged with isSelectAll true and isVisibleAll false sends
        // {"isSelectAll": true, "isVisibleAll": false}. The key strings are what analytics
        // receives, so renaming them changes the reported data.
        when (mapEvent) {
            is MapEvent.ViewLayerSelectionEvent -> analytics.trackEvent(
                feature = ProductFeature.ShowHideLayer,
                subFeature = SubFeature.None,
                productArea = ProductArea.Map,
                data = mapOf(),
            )
            is MapEvent.LayerVisibilityOrSearchabilityChanged -> {
                analytics.trackEvent(
                    feature = ProductFeature.EnableDisableLayer,
                    subFeature = SubFeature.None,
                    productArea = ProductArea.Map,
                    data = mapOf(
                        "iSearchable" to mapEvent.mapLayer.isSearchable,
                        "isVisible" to mapEvent.mapLayer.isVisible,
                        "layerDisplayName" to mapEvent.mapLayer.layerDisplayName,
                    ),
                )
            }
            is MapEvent.LayerSelectAllChanged -> {
                analytics.trackEvent(
                    feature = ProductFeature.EnableDisableLayer,
                    subFeature = SubFeature.None,
                    productArea = ProductArea.Map,
                    data = mapOf(
                        "isSelectAll" to mapEvent.isSelectAll,
                        "isVisibleAll" to mapEvent.isVisibleAll,
                    ),
                )
            }
            is MapEvent.OnLayerSearch -> {
                analytics.trackEvent(
                    feature = ProductFeature.SearchMapLayer,
                    subFeature = SubFeature.None,
                    productArea = ProductArea.Map,
                    data = mapOf(),
                )
            }
            is MapEvent.ToggleIdentifyFeaturesEvent -> {
                analytics.trackEvent(
                    feature = ProductFeature.PolygonMapSelection,
                    subFeature = SubFeature.None,
                    productArea = ProductArea.Map,
                    data = mapOf(),
                )
            }
            is MapEvent.TogglePanToLocationMode -> {
                analytics.trackEvent(
                    feature = ProductFeature.CenterOnMe,
                    subFeature = SubFeature.None,
                    productArea = ProductArea.Map,
                    data = mapOf(),
                )
            }
            is MapEvent.ViewDomainItemOnMapEvent -> {
                analytics.trackEvent(
                    feature = ProductFeature.ViewActivityOnMap,
                    subFeature = SubFeature.None,
                    productArea = ProductArea.Map,
                    data = mapOf(),
                )
            }
            is MapEvent.PanToLocationModeChanged -> {
                analytics.trackEvent(
                    feature = ProductFeature.LocationModeChanged,
                    subFeature = SubFeature.None,
                    productArea = ProductArea.Map,
                    data = mapOf("mode" to mapEvent.mode),
                )
            }

            else -> { /* Other events are not tracked */ }
        }
    }

    public fun onClickOfflineMapAreaMoreMenu(offlineMapAreaListItem: OfflineMapAreaListItem) {
        // The item is stored before the bottom sheet is requested, so state already holds it when
        // the more-actions content is shown.
        _uiState.update { it.copy(selectedOfflineMapAreaListItem = offlineMapAreaListItem) }

        updateBottomSheetState(BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent)
    }

    public fun onClickOfflineMapArea(selectedOfflineMapAreaId: String) {
        // The click is handled in a coroutine, so this returns before handleOfflineMapAreaClick
        // finishes; the coroutine is tied to viewModelScope.
        viewModelScope.launch {
            handleOfflineMapAreaClick(selectedOfflineMapAreaId, this@MapViewModel)
        }
    }

    /**
     * This function lets the UI to load thumbnail
     */
    public suspend fun getThumbnail(name: String?): ImageBitmap? {
        // Moves loadThumbnail onto the Default dispatcher. A null name is passed through
        // unchanged, and the result may be null.
        return withContext(Dispatchers.Default) {
            loadThumbnail(name, this@MapViewModel)
        }
    }

    public companion object {
        /**
         * Created with default settings: no replay and no extra buffer. emit suspends until every
         * current subscriber has received the event, and an event emitted with no collectors is
         * dropped.
         */
        public val globalMapEventFlow: MutableSharedFlow<GlobalMapEvent> = MutableSharedFlow()
    }
}
