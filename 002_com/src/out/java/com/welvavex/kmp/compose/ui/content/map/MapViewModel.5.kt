/*
 * Holds the state behind a map screen: per-order activity states, base map and legend flows, web
 * map and offline map area lists, and whether drawing may finish. Activity states live in two
 * maps, one keyed by order id for initial mode and one keyed by the order id and isLoad pair
 * otherwise; the current uiState's activity mode decides which map updateState changes. Details
 * header reads and writes go to the selected activity state when it has a header and fall back to
 * the initial state otherwise. Repository results are loaded on background dispatchers and pushed
 * into flows held by uiState.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapRepository
import java.time.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig
import unnamed.tokenStoreForMap

/**
 * MapViewModel in common module
 */
open class MapViewModel(
    val mapRepository: MapRepository,

    private val locationManager: UnityLocationManagerInterface,

    private val globalDataRepository: GlobalDataRepositoryInterface,

    val uiState: StateFlow<CommonMapUiState>
) : ViewModel() {

    companion object {
        /**
         * A single flow on the companion, shared by every instance; with no replay, events emitted
         * while nothing collects are lost.
         */
        val globalMapEventFlow: MutableSharedFlow<GlobalMapEvent> = MutableSharedFlow()
    }

    /**
     * Keyed the same way as selectedMapActivityState: the order id paired with the isLoad flag.
     */
    private val detailHeaderInfo = hashMapOf<Pair<String, Boolean>, Pair<Boolean, LocationCollectHeaderData>>()

    internal val _baseMapDisplayItemsFlow: MutableStateFlow<List<BaseMapDisplayItem>> =
        MutableStateFlow(listOf())

    /**
     * Replay of one lets a collector that starts late still get the last chosen base map id,
     * including null.
     */
    private val _selectedBaseMap: MutableSharedFlow<String?> =
        MutableSharedFlow(replay = 1)

    val selectedBaseMap: SharedFlow<String?> = _selectedBaseMap.asSharedFlow()

    val baseMapDisplayItemsFlow : StateFlow<List<BaseMapDisplayItem>> = _baseMapDisplayItemsFlow.asStateFlow()

    /**
     * Points drawn so far; shouldEnableAddLocationButton counts its data entries, and null counts
     * as zero.
     */
    var drawingGeometryWithMetadata: PositionMetaData ?= null


    /**
     * Replay of one keeps the latest legend results for collectors that subscribe after the emit.
     */
    protected val _mapLegend: MutableSharedFlow<List<DataResult<LayerLegend>>> =
        MutableSharedFlow(replay =  1)

    private var initialMapActivityState = hashMapOf<String, InitialMapActivityUiState>()

    private var selectedMapActivityState = hashMapOf<Pair<String, Boolean>, SelectedMapActivityUiState>()

    /**
     * Applies [block] to the activity state of the current order: the initial state keyed by
     * order id, or otherwise the selected state keyed by the <OrderId, isLoad> pair.
     * Nothing happens if no state is stored for that key.
     */
    suspend fun updateState(block: (CommonMapUiState) -> Unit) {
        // Reads the uiState snapshot once, so block sees the state that matches the mode and order
        // at call time.
        uiState.value.let { currentMapUiState ->
            if (currentMapUiState.activityMode.value.value == MapActivityMode.INITIAL) {
                initialMapActivityState[currentMapUiState.orderId]?.let {
                    block(it)
                }
            } else {
                // The same order keeps two separate states, for example ("A", true) and ("A",
                // false).
                val collectionRef = Pair(currentMapUiState.orderId, currentMapUiState.isLoad)
                selectedMapActivityState[collectionRef]?.let {
                    block(it)
                }
            }
        }
    }

    /**
     * Clears the current order id and switches the map back to read mode.
     * If we are in initial state and trying to clear orderId, it will be ignored.
     */
    fun clearOrderId() {
        // The mode check runs inside the coroutine, so it sees the mode at run time, not at call
        // time.
        viewModelScope.launch(Dispatchers.IO) {
            if(uiState.value.activityMode.value.value != MapActivityMode.INITIAL) {
                val currentState = uiState.value
                val oldOrderId = currentState.orderId
                // The reset for the old order is emitted before the mode change and before the
                // order id is replaced.
                globalMapEventFlow.emit(GlobalMapEvent.ResetLiveData(oldOrderId))
                changeMapModeTo(MapMode.READ_MODE)
                // A null result becomes an empty order id, which then selects no stored state.
                val orderHeaderId = mapRepository.getNextOrderHeader(null)
                updateState {
                    it.copyData(orderId = orderHeaderId ?: "")
                }
                // Runs only after the new order id is stored, so the headers are cleared last.
                clearDetailsHeaderValue()
            }
        }
    }

    fun getAppSpecificGeotabId(): String {
            // The empty default and the elvis operator ensure the result is never null.
            return Persisted.getString(com.welvavex.persisted.Keys.KEY_TRUCK_ID, "") ?: ""
    }

    internal fun setDetailsHeader(value: DetailsHeader?) {
        // The header goes to the selected activity state whenever that state has a header flow.
        // Otherwise it goes to the initial state.
        if(getSelectedMapActivityValue()?.header !=null) {
            // The selected state is looked up a second time here, not reused from the check above.
            getSelectedMapActivityValue()?.header?.value = value
        } else {
            getInitialMapActivityValue().header.value = value
        }
    }

    internal fun clearDetailsHeaderValue() {
        // Both headers are cleared, whichever one is currently shown.
        getInitialMapActivityValue().header.value = null
        getSelectedMapActivityValue()?.header?.value = null
    }

    fun getDetailsHeaderState() : StateFlow<DetailsHeader?> {
        // Returns a read-only view of whichever header setDetailsHeader would write to.
        return getSelectedMapActivityValue()?.header?.asStateFlow() ?: getInitialMapActivityValue().header.asStateFlow()
    }

    suspend fun updateCurrentBaseMap(itemId: String?) =
        _selectedBaseMap.emit(itemId)

    /**
     * Offline map areas are hidden for organisations on the eBuilder backend.
     */
    suspend fun shouldShowOfflineMapAreas(): Boolean {
        val org = globalDataRepository.queryOrganisation()

        // If org is null or not EBuilder, show offline map option
        return org == null || !org.isEbuilderBackend()
    }

    fun shouldShowWebmapActions() : Boolean {
        // True only when a token store exists and its access token is non-null and non-empty.
        return tokenStoreForMap(mapRepository.credentials)
            ?.accessToken?.isNotEmpty() == true
    }

    fun getCurrentLocation(): PositionMetaData? = locationManager.latestLocation

    suspend fun getSelectedWebMap(): Application_WebMapConfig? = withContext(Dispatchers.IO) {

        val webMaps = mapRepository.getWebMaps()
        // A null web map state gives a null id, so the first web map is returned.
        val webMapId = (uiState.value.selectedWebMapUiState.value as SelectedWebMapUiState?)?.selectedWebMapId

        if(!webMapId.isNullOrBlank()) {
            webMaps.firstOrNull() {  it.webmapid == webMapId}
        } else {
            // An empty list gives null.
            webMaps.firstOrNull()
        }
    }

    private fun updateWebMaps() {
        viewModelScope.launch {
            val webMaps = mapRepository.getWebMaps()
            // Loads the list in viewModelScope and publishes it through the webMaps flow owned by
            // uiState.
            uiState.value.webMaps.emit(webMaps)
        }
    }
    fun shouldEnableAddLocationButton(): Boolean {
        // Outside draw mode this is always false. Point needs exactly 1 point, Polyline at least 2
        // and Polygon at least 3, so a polyline with 1 point gives false and with 2 gives true.
        return if (uiState.value.mapMode.value == MapMode.DRAW_MODE) {
            when (uiState.value.collectGeometryType) {
                Geometry.Type.Point -> {
                    drawingGeometryWithMetadata?.data?.size == 1
                }
                Geometry.Type.Polyline -> {
                    (drawingGeometryWithMetadata?.data?.size ?: 0) >= 2
                }
                Geometry.Type.Polygon -> {
                    (drawingGeometryWithMetadata?.data?.size ?: 0) >= 3
                }
                else -> false
            }

        } else {
            false
        }
    }

    fun deleteOfflineMapArea(offlineMapAreaListItem: OfflineMapAreaListItem) {
        // Deletes the area through the map helper, then resets the repository record for that item
        // id with zero sizes, false and null.
        mapRepository.getMapHelperInterface()
            .deleteOfflineMapArea(
                offlineMapAreaListItem.webMapId,
                offlineMapAreaListItem.portalItemId
            )
        mapRepository.updateOfflineMapArea(
            offlineMapAreaListItem.id,
            0L,
            0L,
            false,
            null
        )
    }

    private fun updateOfflineMapsAreasList() {
        viewModelScope.launch {
            // Read selected offline map area from User Preference
            val selectedOfflineMapAreaId = UserPrefUtils.getStringPref("pk_selected_offline_map_area", "")
            // collect latest offline map areas
            mapRepository.offlineMapAreasFlow.collectLatest {
                // update UI state
                uiState.value.offlineMapAreas.emit(
                    Pair(
                        it.map { offlineMapArea ->
                            if(selectedOfflineMapAreaId == offlineMapArea.portalItemId) {
                                // An area is marked selected when its portalItemId equals the
                                // stored preference value.
                                offlineMapArea.copy(isSelected = true)
                            } else offlineMapArea
                        },
                        ZonedDateTime.now().toEpochSecond()
                    )
                )
            }
        }
    }

    suspend fun getOfflineMapsAreasList(): List<OfflineMapAreaListItem> = withContext(Dispatchers.IO) {
        // Each repository area is converted to a list item on the IO dispatcher.
        mapRepository.getOfflineMapAreas().map {
            OfflineMapAreaListItem.fromOfflineMapArea(it)
        }
    }

}
