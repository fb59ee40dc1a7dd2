/*
 * Holds the map screen's state for a shared UI. A CommonMapUiState sits in a StateFlow, and its
 * inner mutable values are changed in place rather than by replacing the state. The base map list
 * is loaded once into a state flow. When its first item is titled "World Imagery", the list is
 * reordered and the chosen id is emitted to a replayed selected-base-map flow. Button enablement
 * is worked out from the digitization flag, the pan mode, the map mode, the geometry type and the
 * number of drawn points. Open suspend hooks let subclasses react before the shared state changes.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.internal.StabilityInferred
import com.esri.core.geometry.Geometry
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig

@StabilityInferred(parameters = 0)
open class MapViewModel(
    val mapRepository: MapRepository,
    private val locationManager: UnityLocationManagerInterface
) : ViewModel() {

    private val _uiState = MutableStateFlow(CommonMapUiState())
    val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()

    /**
     * With replay 1, late collectors get the latest selection, but nothing is replayed until the
     * first emit.
     */
    private val _selectedBaseMap = MutableSharedFlow<String?>(replay = 1)
    val selectedBaseMap: SharedFlow<String?> = _selectedBaseMap.asSharedFlow()

    val baseMapDisplayItemsFlow = flow {
        val displayItems = getBaseMapDisplayItems(null)
        emit(
            if (displayItems.first().mapItem!!.title == "World Imagery") {
                displayItems.toMutableList()
                    .apply {
                        // The last item moves to the front and is marked selected. For example, [A
                        // "World Imagery", B, C] becomes [C selected, A, B], and C's id is emitted
                        // as the selected base map.
                        add(0, this.removeAt(displayItems.size - 1).copy(isSelected = true))
                        _selectedBaseMap.emit(this.first().mapItem!!.id)
                    }
            } else {
                displayItems
            }
        )
    }.stateInViewModelScope(emptyList())

    /**
     * Replays the latest legend results. It is protected so that subclasses can emit into it.
     */
    protected val _mapLegend = MutableSharedFlow<List<DataResult<LayerLegend>>>(replay = 1)
    suspend fun updateCurrentBaseMap(itemId: String?) {
        _selectedBaseMap.emit(itemId)
    }

    /**
     * True only while the map mode is feature selection or GIS filter.
     */
    fun isInInitialClassificationMapModeList(): Boolean = listOf(
        MapMode.FEATURE_SELECTION_MODE,
        MapMode.GIS_FILTER_MAP_MODE
    ).contains(uiState.value.mapMode.value)


    /**
     * Add-point is allowed when digitization is enabled. When digitization is disabled, it is
     * allowed only if the pan mode is PAN_TO_LOCATION or PAN_TO_LOCATION_AND_COMPASS. For Point
     * collection, add-location follows this result; other geometry types also need
     * shouldEnableAddLocationButton.
     */
    fun handleButtonState(panToLocationMode: PanToLocationMode) {
        val isDigitizationEnabled = !_uiState.value.isDisableDigitization.value
        val isPannedToLocation = !isDigitizationEnabled && when (panToLocationMode) {
            PanToLocationMode.PAN_TO_LOCATION, PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> true
            else -> false
        }
        val allowAddPoint = isDigitizationEnabled || isPannedToLocation
        _uiState.value.enableAddPointBtn.value = allowAddPoint

        _uiState.value.enableAddLocation.value = if (_uiState.value.collectGeometryType == Geometry.Type.Point)
            allowAddPoint
        else
            shouldEnableAddLocationButton() && allowAddPoint
    }


    /**
     * The hook runs before mapMode is set, so an override still sees the previous mode in uiState.
     */
    suspend fun updateMapMode(mapMode: MapMode) {
        updateMapModeForIos(mapMode)
        uiState.value.mapMode.value = mapMode
    }


    fun getCurrentLocation(): PositionMetaData? = locationManager.latestLocation

    /**
     * Runs on the IO dispatcher. A null or blank selected id yields the first web map, or null if
     * there are none. A set id yields null when no web map matches it.
     */
    suspend fun getSelectedWebMap() = withContext(Dispatchers.IO) {
        val webMaps = mapRepository.getWebMaps()
        val userSelectedWebMapId =
            uiState.value.selectedWebMapUiState.value?.selectedWebMapId
        if (!userSelectedWebMapId.isNullOrBlank()) {
            webMaps.find { webMap ->
                webMap.webmapid == userSelectedWebMapId
            }
        } else {
            webMaps.firstOrNull()
        }
    }

    /**
     * Fetches inside a launched coroutine and pushes the whole list into the webMaps flow.
     */
    private fun updateWebMaps() {
        viewModelScope.launch {
            mapRepository.getWebMaps().also {
                uiState.value.webMaps.emit(it)
            }
        }
    }

    /**
     * The default does nothing; subclasses override these hooks.
     */
    open suspend fun updateMapModeForIos(mapMode: MapMode) {}

    open suspend fun updateChildDomainItemsForIos(childDomainItems: Map<String, List<DomainItemDisplayItem>>?) {
    }

    open suspend fun updateGISFilterMapLayersForIOS(gisFilterMapLayers: Map<String, MapLayerSelectionModel>?, completion: () -> Unit = {}) {
    }

    /**
     * Outside DRAW_MODE the result is always false. In draw mode, null data counts as 0 points:
     * Point needs exactly 1, Polyline at least 2 and Polygon at least 3.
     */
    fun shouldEnableAddLocationButton(): Boolean {
        info("shouldEnableAddLocationButton - MapMode: ${uiState.value.mapMode.value}, GeometryType: ${uiState.value.collectGeometryType}, DrawingGeometrySize: ${uiState.value.drawingGeometryWithMetadata?.data?.size ?: 0}")
        if (uiState.value.mapMode.value == MapMode.DRAW_MODE) {
            return when (uiState.value.collectGeometryType) {
                Geometry.Type.Point -> uiState.value.drawingGeometryWithMetadata?.data?.size == 1
                Geometry.Type.Polyline -> (uiState.value.drawingGeometryWithMetadata?.data?.size
                    ?: 0) >= 2

                Geometry.Type.Polygon -> ((uiState.value.drawingGeometryWithMetadata?.data?.size
                    ?: 0) >= 3)

                else -> false
            }
        }
        return false
    }

    fun deleteOfflineMapArea(offlineMapAreaListItem: OfflineMapAreaListItem) {
        mapRepository.mapHelperInterface.run {
            deleteOfflineMapArea(
                offlineMapAreaListItem.webMapId,
                offlineMapAreaListItem.portalItemId
            )
        }
        // After the helper deletes the area, the repository record for this id is reset with
        // zeros, false and null.
        mapRepository.updateOfflineMapArea(offlineMapAreaListItem.id, 0, 0, false, null)

        // The saved offline-area pref is cleared and setOrUpdateMapDatasource is launched only
        // when the area belongs to the currently selected web map.
        if (offlineMapAreaListItem.webMapId == uiState.value.selectedWebMapUiState.value?.selectedWebMapId) {
            UserPrefUtils.setPref(
                "pk_selected_offline_map_area",
                ""
            )
            viewModelScope.launch {
                setOrUpdateMapDatasource()
            }
        }
    }
}
