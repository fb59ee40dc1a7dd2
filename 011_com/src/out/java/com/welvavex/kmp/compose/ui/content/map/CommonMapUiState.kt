/*
 * Holds the state of the map screen as one data class: MutableStateFlows carry values the UI keeps
 * observing (mode, layers, legend, position, floor levels), MutableSharedFlows carry one-off
 * events such as adding, undoing or clearing points and highlighting a feature, and plain vars
 * hold values read on demand. selectedFeatureItem is a Compose MutableState rather than a flow.
 * The actions, gisAssetModel and parentDomainItemId properties route reads and writes between the
 * selected map activity and the initial one. The getters at the end all read the latest position
 * from positionState and fall back to 0.0 when there is none.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.esri.core.geometry.Geometry
import com.welvavex.data.BasemapItem
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.settings.roundTo
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapLayerSelectionModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import tables.apps.Application_WebMapConfig

/**
 * Holds the map UI state.
 * This class holds event Flows which will trigger the ui changes.
 */
data class CommonMapUiState(
    var selectionType: Geometry.Type = Geometry.Type.Unknown,
    var identifyQueryResultsFlow: MutableSharedFlow<MutableMap<String, MutableList<FeatureItem>>> = MutableSharedFlow(),
    val basemapModelFlow: MutableStateFlow<BasemapItem?> = MutableStateFlow(null),
    val positionState: MutableStateFlow<PositionMetaData?> = MutableStateFlow(null),
    val highlightFeatureOnMap: MutableSharedFlow<FeatureItem> = MutableSharedFlow(),
    val savedQueriesFeaturesFlow: MutableStateFlow<List<FeatureItem>?> = MutableStateFlow(
        emptyList()
    ),
    val modelToUiEventFlow: SharedFlow<MapActionEvent> = MutableSharedFlow(),
    var basemapString: String? = null,
    var initialExtent: String? = null,
    var destinationLocation: MapGeometry? = null,
    var selectedChildDomainItemId: Long? = null,
    val filteredDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    val originalDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    val originalDomainItemDisplayList: MutableStateFlow<List<DomainItemListDisplayItem>?> = MutableStateFlow(null),
    var drawingGeometryWithMetadata: PositionMetaData? = null,
    var collectGeometryType: Geometry.Type = Geometry.Type.Point,
    var collectGeometryTitle: String? = null,
    val mapMode: MutableStateFlow<MapMode?> = MutableStateFlow(MapMode.FEATURE_SELECTION_MODE),
    val panToLocationMode: MutableStateFlow<PanToLocationMode?> = MutableStateFlow(PanToLocationMode.DO_NOT_PAN),
    val compassInfoFlow: MutableStateFlow<CompassInfo?> = MutableStateFlow(null),
    val _childDomainItems: MutableStateFlow<Map<String, List<DomainItemDisplayItem>>?> = MutableStateFlow(
        null
    ),
    var mapLayers: MutableStateFlow<Map<String, MapLayerSelectionModel>?> = MutableStateFlow(null),
    var gisFilterMapLayers: MutableStateFlow<Map<String, MapLayerSelectionModel>?> = MutableStateFlow(
        null
    ),
    var selectedFeatureItem: MutableState<FeatureItem?> = mutableStateOf(null),
    val offlineMapAreaListState: MutableStateFlow<List<OfflineMapAreaListItem>?> = MutableStateFlow(
        null
    ),
    var selectedOfflineMapAreaItem: OfflineMapAreaListItem? = null,
    var webMaps: MutableStateFlow<List<Application_WebMapConfig>?> = MutableStateFlow(null),
    var mapLegend: MutableStateFlow<List<LayerLegend>?> = MutableStateFlow(null),
    val selectedWebMapUiState: MutableStateFlow<SelectedWebMapUiState?> = MutableStateFlow(null),
    val initialMapActivity: InitialMapActivityUiState = InitialMapActivityUiState(),
    var selectedMapActivity: SelectedMapActivityUiState? = null,
    var portalAndDefaultBaseMaps: List<BaseMapDisplayItem> = emptyList(),
    val addPointFlow: MutableSharedFlow<Boolean> = MutableSharedFlow(),
    val addLocationFlow: MutableSharedFlow<Boolean> = MutableSharedFlow(),
    val undoPointFlow: MutableSharedFlow<PositionMetaData> = MutableSharedFlow(),
    val clearPointsFlow: MutableSharedFlow<Boolean> = MutableSharedFlow(),
    var enableAddLocation: MutableStateFlow<Boolean> = MutableStateFlow(false),
    var enableAddPointBtn: MutableStateFlow<Boolean> = MutableStateFlow(false),
    val collectFeatureBottomSheetHeight: MutableStateFlow<Int> = MutableStateFlow(0),
    var isDisableDigitization: MutableStateFlow<Boolean> = MutableStateFlow(false),
    val availableLevels: MutableStateFlow<List<Int>>  = MutableStateFlow(emptyList()),
    val isFloorPickerVisible: MutableStateFlow<Boolean> = MutableStateFlow(false),
    val selectedLevelId : MutableStateFlow<String> = MutableStateFlow(""),
    val selectedFacilityId : MutableStateFlow<String> = MutableStateFlow(""),
    val availableLevelsList : MutableStateFlow<List<FacilityLevelData>> = MutableStateFlow(emptyList()),

) {
    // Read-only view of _childDomainItems; it reflects every value written to the mutable flow.
    val childDomainItems: StateFlow<Map<String, List<DomainItemDisplayItem>>?> =
        _childDomainItems.asStateFlow()
    // Reads the selected activity's actions when that value is non-null, otherwise the initial
    // activity's.
    var actions: List<ActionDisplayItem>?
        get() = selectedMapActivity?.actions ?: initialMapActivity.actions
        set(value) {
            // The write target is chosen by the selected activity's current value, not by whether
            // an activity is selected.
            when (selectedMapActivity?.actions) {
                // Taken both when no activity is selected and when the selected one holds null
                // actions. Once the selected activity's actions become null, later writes go to
                // initialMapActivity.
                null -> initialMapActivity.actions = value
                else -> selectedMapActivity?.actions = value
            }
        }
    // Uses the same fallback as actions: the selected activity's model if non-null, else the
    // initial one's.
    var gisAssetModel: GisAssetModel?
        get() = selectedMapActivity?.gisAssetModel ?: initialMapActivity.gisAssetModel
        set(value) {
            // A non-null value on the selected activity makes it the write target; otherwise the
            // initial activity receives the value.
            when (selectedMapActivity?.gisAssetModel) {
                null -> initialMapActivity.gisAssetModel = value
                else -> selectedMapActivity?.gisAssetModel = value
            }
        }
    // Uses the same selected-then-initial rule as actions and gisAssetModel.
    var parentDomainItemId: Long?
        get() = selectedMapActivity?.parentDomainItemId ?: initialMapActivity.parentDomainItemId
        set(value) {
            // Writing null while the selected activity holds an id clears it there, and the getter
            // then returns the initial activity's id.
            when (selectedMapActivity?.parentDomainItemId) {
                null -> initialMapActivity.parentDomainItemId = value
                else -> selectedMapActivity?.parentDomainItemId = value
            }
        }

    // Replaces the generated data class toString, so no other field appears in the output.
    override fun toString(): String {
        // For an id of 42 the result is "MapUiState{, selectedWorkOrderId=42}"; a null id prints
        // as "null".
        return "MapUiState{" + ", selectedWorkOrderId=" + selectedChildDomainItemId + '}'
    }

    // Latitude comes from the y coordinate of the latest position.
    fun getLatitude(numFractionDigits: Int = 4): Double {
        // Returns 0.0 when the state, the latest position or y is null, so a missing fix cannot be
        // told apart from a real zero.
        return positionState.value?.latestPosition?.y?.let {
            // numFractionDigits defaults to 4 and is passed straight to roundTo.
            roundTo(it, numFractionDigits)
        } ?: 0.0
    }

    // Longitude comes from the x coordinate, with the same rounding and 0.0 fallback as
    // getLatitude.
    fun getLongitude(numFractionDigits: Int = 4): Double {
        return positionState.value?.latestPosition?.x?.let {
            roundTo(it, numFractionDigits)
        } ?: 0.0
    }

    // Returns the value without rounding; 0.0 stands for both a missing position and a zero
    // reading.
    fun getHorizontalAccuracy(): Double {
        return (positionState.value?.latestPosition?.horizontalAccuracy ?: 0.0)
    }

    // Uses the same unrounded value and 0.0 fallback as getHorizontalAccuracy.
    fun getVerticalAccuracy(): Double {
        return (positionState.value?.latestPosition?.verticalAccuracy ?: 0.0)
    }

    // Returns the latest position's speed as stored, or 0.0 when no position or speed is present.
    fun getSpeed(): Double {
        return (positionState.value?.latestPosition?.speed ?: 0.0)
    }

}
