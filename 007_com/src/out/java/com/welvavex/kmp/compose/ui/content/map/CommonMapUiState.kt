/*
 * Holds the state a map screen's model and UI share. Current values such as position, map mode,
 * layers and lists sit in StateFlows, one-off requests such as identify results, highlights and
 * add, undo or clear point go through SharedFlows, and other values are plain var fields assigned
 * directly. Workflow values live either in the always-present initialMapActivity or in an optional
 * selectedMapActivity, and the actions, gisAssetModel and parentDomainItemId properties route
 * reads and writes between the two. Position helpers read the latest fix from positionState and
 * return 0.0 when there is none.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.esri.core.geometry.Geometry
import com.welvavex.data.BasemapItem
import com.welvavex.data.FeatureItem
import com.welvavex.data.MapLayerItem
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
 * Because this is a data class, copy() passes the same flow and state references to the new
 * instance, so a copy and its original emit and observe through shared flows. The SharedFlows
 * created with MutableSharedFlow() have no replay or buffer, so an emit waits for current
 * collectors and a collector that subscribes later misses it.
 */
data class CommonMapUiState(

    var selectionType: Geometry.Type = Geometry.Type.Unknown,
    var identifyQueryResultsFlow: MutableSharedFlow<MutableMap<String, MutableList<FeatureItem>>> = MutableSharedFlow(),
    val basemapModelFlow: MutableStateFlow<BasemapItem?> = MutableStateFlow(null),
    val positionState: MutableStateFlow<PositionMetaData?> = MutableStateFlow(null),

    val highlightFeatureOnMap: MutableSharedFlow<FeatureItem> = MutableSharedFlow(),
    val savedQueriesFeaturesFlow: MutableStateFlow<List<FeatureItem>> = MutableStateFlow(emptyList()),
    val modelToUiEventFlow: SharedFlow<MapActionEvent> = MutableSharedFlow(),

    var mapLayerItems: Map<String, MapLayerItem> = mutableMapOf(),

    var basemapString: String? = null,
    var initialExtent: String? = null,
    var destinationLocation: MapGeometry? = null,

    // Workflow
    var selectedChildDomainItemId: Long? = null,

    // Domain Item List
    val filteredDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    val originalDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    val originalDomainItemDisplayList: MutableStateFlow<List<DomainItemListDisplayItem>?> = MutableStateFlow(null),

    var drawingGeometryWithMetadata: PositionMetaData? = null,
    var collectGeometryType: Geometry.Type = Geometry.Type.Point,

    var collectGeometryTitle: String? = null,
    val mapMode: MutableStateFlow<MapMode> = MutableStateFlow(MapMode.FEATURE_SELECTION_MODE),
    val panToLocationMode: MutableStateFlow<PanToLocationMode> = MutableStateFlow(PanToLocationMode.DO_NOT_PAN),

    val compassInfoFlow: MutableStateFlow<CompassInfo?> = MutableStateFlow(null),

    val _childDomainItems: MutableStateFlow<Map<String, List<DomainItemDisplayItem>>?> = MutableStateFlow(null),

    var mapLayers: MutableStateFlow<Map<String, MapLayerSelectionModel>?> = MutableStateFlow(null),
    var gisFilterMapLayers: MutableStateFlow<Map<String, MapLayerSelectionModel>?> = MutableStateFlow(null),
    var selectedFeatureItem: MutableState<FeatureItem?> = mutableStateOf(null),

    val offlineMapAreaListState: MutableStateFlow<List<OfflineMapAreaListItem>?> = MutableStateFlow(null),
    var selectedOfflineMapAreaItem: OfflineMapAreaListItem? = null,

    var webMaps: MutableStateFlow<List<Application_WebMapConfig>?> = MutableStateFlow(null),
    var mapLegend: MutableStateFlow<List<LayerLegend>?> = MutableStateFlow(null),

    val selectedWebMapUiState: MutableStateFlow<SelectedWebMapUiState?> = MutableStateFlow(null),

    // Workflow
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
    var isDisableDigitization: MutableStateFlow<Boolean> = MutableStateFlow(false)
) {

    // Read-only view over _childDomainItems. Updates still go through the underscore field, which
    // is a public constructor property.
    val childDomainItems: StateFlow<Map<String, List<DomainItemDisplayItem>>?> = _childDomainItems.asStateFlow()

    // Prefers the selected map activity's value and falls back to the initial map activity
    var actions: MutableList<ActionDisplayItem>?
        get() {
            // Falls back per value, not per activity. If a selected activity exists but its
            // actions is null, the initial activity's list is returned.
            return selectedMapActivity?.actions ?: initialMapActivity.actions
        }
        set(value) {
            // Writes go to the selected activity only when it already holds a non-null value;
            // otherwise they go to the initial one. For example, with a selected activity whose
            // actions is null, assigning a list stores it in initialMapActivity, and the getter
            // then returns it through the fallback. Assigning null to a selected activity's
            // non-null value makes later writes go to the initial activity.
            if (selectedMapActivity?.actions != null) {
                selectedMapActivity?.actions = value
            } else {
                initialMapActivity.actions = value
            }
        }

    var gisAssetModel: GisAssetModel?
        get() {
            return selectedMapActivity?.gisAssetModel ?: initialMapActivity.gisAssetModel
        }
        set(value) {
            // Same rule as actions: the selected activity is written only when its current
            // gisAssetModel is non-null.
            if (selectedMapActivity?.gisAssetModel != null) {
                selectedMapActivity?.gisAssetModel = value
            } else {
                initialMapActivity.gisAssetModel = value
            }
        }

    var parentDomainItemId: Long?
        get() {
            return selectedMapActivity?.parentDomainItemId ?: initialMapActivity.parentDomainItemId
        }
        set(value) {
            // Same rule as actions, applied to parentDomainItemId.
            if (selectedMapActivity?.parentDomainItemId != null) {
                selectedMapActivity?.parentDomainItemId = value
            } else {
                initialMapActivity.parentDomainItemId = value
            }
        }

    fun getLatitude(numFractionDigits: Int = 4): Double {
        // Uses the y coordinate of the latest position, rounded with roundTo to numFractionDigits
        // places (four by default). A result of 0.0 can mean either no position yet or a real zero
        // coordinate.
        return positionState.value?.latestPosition?.y?.roundTo(numFractionDigits) ?: 0.0
    }

    fun getLongitude(numFractionDigits: Int = 4): Double {
        // Uses the x coordinate, with the same rounding and the same 0.0 fallback as getLatitude.
        return positionState.value?.latestPosition?.x?.roundTo(numFractionDigits) ?: 0.0
    }

    // Unrounded, and 0.0 when positionState or its latestPosition is null. The same holds for
    // verticalAccuracy and speed below.
    val horizontalAccuracy: Double
        get() = positionState.value?.latestPosition?.horizontalAccuracy ?: 0.0

    val verticalAccuracy: Double
        get() = positionState.value?.latestPosition?.verticalAccuracy ?: 0.0

    val speed: Double
        get() = positionState.value?.latestPosition?.speed ?: 0.0

    override fun toString(): String {
        // Replaces the generated data-class toString and prints only selectedChildDomainItemId,
        // under the label selectedWorkOrderId.
        return "MapUiState{" +
                ", selectedWorkOrderId=" + selectedChildDomainItemId +
                '}'
    }
}
