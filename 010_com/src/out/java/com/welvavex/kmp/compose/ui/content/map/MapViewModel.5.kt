package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig

open class MapViewModel : ViewModel() {

    internal val _uiState = MutableStateFlow(CommonMapUiState())

    /** a UI state expose to Compose UI for rendering the Map screen */
    val uiState: StateFlow<CommonMapUiState> = _uiState

    /** This method is used to update map mode for iOS platform */
    open suspend fun updateMapModeForIos(mapMode: MapMode) {
        // No-op by default
    }

    internal val _baseMapDisplayItemsFlow = MutableStateFlow<List<BaseMapDisplayItem>>(emptyList())
    /**
     * Keeps the last two ids for new collectors; with no extra buffer and DROP_OLDEST, emit never
     * suspends and the oldest id is dropped when full. A null id is a valid value.
     */
    private val _selectedBaseMap = MutableSharedFlow<String?>(2, 0, BufferOverflow.DROP_OLDEST)

    open suspend fun updateGISFilterMapLayersForIOS(
        gisFilterMapLayers: Map<String, MapLayerSelectionModel>?,
        completion: () -> Unit = {}
    ) {
        // No-op by default
    }

    val selectedBaseMap: SharedFlow<String?> = _selectedBaseMap.asSharedFlow()
    val baseMapDisplayItemsFlow: StateFlow<List<BaseMapDisplayItem>> = _baseMapDisplayItemsFlow

    /**
     * A late collector gets the latest legend list; with DROP_OLDEST, emit never suspends.
     */
    protected val _mapLegend =
        MutableSharedFlow<List<DataResult<LayerLegend>?>>(replay = 1, extraBufferCapacity = 1, BufferOverflow.DROP_OLDEST)

    internal var detailsHeader: DetailsHeader?
        get() {
            // Falls back to the initial activity's header when there is no selected activity or
            // its header holds null.
            return getSelectedMapActivityValue()?.header?.value ?: getInitialMapActivityValue().header.value
        }
        set(value) {
            // Writes to the selected activity only while its header already holds a non-null
            // value; otherwise the initial activity's header is written, even if a selected
            // activity exists.
            getSelectedMapActivityValue()?.header?.value?.let {
                getSelectedMapActivityValue()?.header?.value = value
            } ?: run {
                getInitialMapActivityValue().header.value = value
            }
        }
    /**
     * The source flow is picked once, on access, so a collector stays on that activity's header
     * after the selection changes.
     */
    val detailsHeaderState: StateFlow<DetailsHeader?>
        get() {
            return getSelectedMapActivityValue()?.header?.asStateFlow()
                ?: getInitialMapActivityValue().header.asStateFlow()
        }

    suspend fun updateCurrentBaseMap(itemId: String?) {
        _selectedBaseMap.emit(itemId)
    }

    /**
     * This method is used to check whether current state in [MapMode.FEATURE_SELECTION_MODE] or [MapMode.GIS_FILTER_MAP_MODE]
     * */
    fun isInInitialClassificationMapModeList() =
        listOf(MapMode.FEATURE_SELECTION_MODE, MapMode.GIS_FILTER_MAP_MODE)
            .contains(uiState.value.mapMode.value)

    fun handleButtonState(panToLocationMode: PanToLocationMode) {
        // With digitization disabled, adding is only allowed while the map pans to the location
        val isDigitizationEnabled = _uiState.value.isDisableDigitization.value.not()
        // Reduces to: digitization enabled, or the pan mode is PAN_TO_LOCATION or
        // PAN_TO_LOCATION_AND_COMPASS.
        val addPointButtonEnabled = isDigitizationEnabled
                || ((isDigitizationEnabled.not()) && (panToLocationMode == PanToLocationMode.PAN_TO_LOCATION ||
                panToLocationMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS))

        _uiState.value.enableAddPointBtn.value = addPointButtonEnabled
        _uiState.value.enableAddLocation.value =
            if (_uiState.value.collectGeometryType == Geometry.Type.Point) {
                addPointButtonEnabled
            } else {
                shouldEnableAddLocationButton() && addPointButtonEnabled
            }
    }

    private val locationManager: UnityLocationManagerInterface = UnityLocationModule.newLocationManager()

    val mapRepository: MapRepository = MapPresenterModule.newMapRepository()

    suspend fun updateMapMode(mapMode: MapMode) {
        // The iOS hook is awaited before the shared mode changes.
        updateMapModeForIos(mapMode)
        uiState.value.mapMode.value = mapMode
    }

    /**
     * Return the current location [PositionMetaData]
     */
    fun getCurrentLocation(): PositionMetaData? = locationManager.getLatestLocation()

    /**
     * This function is used to get webMap Item currently selected in web map list. If a web map ID
     * is selected, the web map with that ID is returned, otherwise the first web map is returned.
     *
     */
    suspend fun getSelectedWebMap(): Application_WebMapConfig? {
        return withContext(Dispatchers.IO) {
            val webMaps = mapRepository.getWebMaps()
            val userSelectedWebMapId = uiState.value.selectedWebMapUiState.value?.selectedWebMapId
            // A selected id that matches no web map yields null, not the first map; an empty list
            // also yields null.
            if (!userSelectedWebMapId.isNullOrBlank()) {
                webMaps.firstOrNull { it.webmapid == userSelectedWebMapId }
            } else {
                webMaps.firstOrNull()
            }
        }
    }

    /**
     * This function is used to update webMap List [StateFlow]
     */
    internal fun updateWebMaps() {
        viewModelScope.launch {
            val webMaps = mapRepository.getWebMaps()
            uiState.value.webMaps.emit(webMaps)
        }
    }

    fun shouldEnableAddLocationButton(): Boolean {
        info("shouldEnableAddLocationButton - MapMode: ${uiState.value.mapMode.value}, GeometryType: ${uiState.value.collectGeometryType}, DrawingGeometrySize: ${(uiState.value.drawingGeometryWithMetadata?.data?.size ?: 0)}")
        // Outside DRAW_MODE the button is always disabled, whatever the point count.
        if (uiState.value.mapMode.value != MapMode.DRAW_MODE) {
            return false
        }
        when (uiState.value.collectGeometryType) {
            Geometry.Type.Point -> {
                // For Point, exactly one point is required
                return (uiState.value.drawingGeometryWithMetadata?.data?.size == 1)
            }

            Geometry.Type.Polyline -> {
                // For Polyline, at least two points are required
                return (uiState.value.drawingGeometryWithMetadata?.data?.size
                    ?: 0) >= 2
            }

            Geometry.Type.Polygon -> {
                // For Polygon, at least three points are required
                return (uiState.value.drawingGeometryWithMetadata?.data?.size
                    ?: 0) >= 3
            }

            else -> {
                // For other geometry types, return false by default
                return false
            }
        }
    }

    /** This function is used to delete offline map according to passed map area.
     * @param offlineMapAreaListItem This is the offline area to be deleted.
     */
    fun deleteOfflineMapArea(offlineMapAreaListItem: OfflineMapAreaListItem) {
        mapRepository.getMapHelperInterface().deleteOfflineMapArea(
            offlineMapAreaListItem.webMapId, offlineMapAreaListItem.portalItemId
        )
        // The stored record for this area is reset once the helper has deleted the area.
        mapRepository.updateOfflineMapArea(
            offlineMapAreaListItem.id, 0L, 0L, false, null
        )
        // Only deleting an area of the selected web map clears the saved offline-area preference
        // and rebuilds the map datasource; other web maps keep the preference.
        if (offlineMapAreaListItem.webMapId == uiState.value.selectedWebMapUiState.value?.selectedWebMapId) {
            UserPrefUtils.setPref(
                "pk_selected_offline_map_area", ""
            )
            viewModelScope.launch {
                setOrUpdateMapDatasource()
            }
        }
    }

}
