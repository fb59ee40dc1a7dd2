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
import com.welvavex.kmp.compose.ui.content.settings.roundTo
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapLayerSelectionModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow

import tables.apps.Application_WebMapConfig

/**
 * Being a data class, copy() passes the same flow and state objects to the new instance, so both
 * copies emit and observe through shared flows. equals() and hashCode() cover only the constructor
 * properties, not the derived ones below.
 */
data class CommonMapUiState(
    // Indicates the type of geometry selection
    var selectionType: Geometry.Type = Geometry.Type.Unknown,
    // Shared flow to emit results from identify tasks (map feature identification queries)
    var identifyQueryResultsFlow: MutableSharedFlow<Map<String, List<FeatureItem>>> = MutableSharedFlow(),
    // Holds the current basemap state as a StateFlow (can notify UI of changes)
    val basemapModelFlow: MutableStateFlow<BasemapItem?> = MutableStateFlow(null),
    // Holds current position and metadata (e.g., GPS coordinates)
    val positionState: MutableStateFlow<PositionMetaData?> = MutableStateFlow(null),
    // Shared flow for triggering feature highlight on the map
    val highlightFeatureOnMap: MutableSharedFlow<FeatureItem> = MutableSharedFlow(),
    // Shared flow for emitting UI/model interaction events
    val modelToUiEventFlow: SharedFlow<MapActionEvent> = MutableSharedFlow(),
    // Stores map layer data by key
    var mapLayerItems: Map<String, MapLayerItem> = LinkedHashMap(),
    // String representation of the currently selected basemap
    var basemapString: String? = null,
    // The current map extent as a serialized string
    var initialExtent: String? = null,
    // Holds a MapGeometry for navigation destination, if any
    var destinationLocation: MapGeometry? = null,

    // ID of the currently selected work order
    var selectedChildDomainItemId: Long? = null,
    // Filtered list of work orders
    val filteredDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    // Original unfiltered work order list for resets
    val originalDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    // Original position metadata
    var originalMetaData: PositionMetaData? = null,
    // The type of geometry being collected (e.g., point, line, polygon)
    var collectGeometryType: Geometry.Type = Geometry.Type.Point,
    // Optional title for the geometry being collected
    var collectGeometryTitle: String? = null,
    // Tracks current map interaction mode (collecting points or selecting features)
    val mapMode: MutableStateFlow<MapMode> = MutableStateFlow(MapMode.FEATURE_SELECTION_MODE),
    // Tells MapView whether to pan to the location or not
    val panToLocationMode: MutableStateFlow<PanToLocationMode> = MutableStateFlow(PanToLocationMode.DO_NOT_PAN),
     // Compass state
    val compassInfoFlow: MutableStateFlow<CompassInfo?> = MutableStateFlow(null),
    // Internal map holding child domain items by key
    val _childDomainItems: MutableStateFlow<Map<String, List<DomainItemDisplayItem>>?> = MutableStateFlow(null),
    // Layer selection model for map interaction (toggle visibility, etc.)
    var mapLayers: Map<String, MapLayerSelectionModel>? = null,
    // State of the currently selected map feature to show details
    var selectedFeatureItem: MutableState<FeatureItem?> = mutableStateOf(null),
    // Stores offline areas currently available for download or use
    val offlineMapAreaListState: MutableStateFlow<List<OfflineMapAreaListItem>?> = MutableStateFlow(null),
    // Currently selected offline map area
    var selectedOfflineMapAreaItem: OfflineMapAreaListItem? = null,
    // List of all WebMap data
    var webMaps: MutableStateFlow<List<Application_WebMapConfig>?> = MutableStateFlow(null),
    // Legend entries of the map layers
    var mapLegend: MutableStateFlow<List<LayerLegend>?> = MutableStateFlow(null),
    // Map state for handling selection/display of a web map
    val selectedWebMapUiState: MutableStateFlow<SelectedWebMapUiState?> = MutableStateFlow(null),
    // Initial map activity UI state
    val initialMapActivity: InitialMapActivityUiState = InitialMapActivityUiState(),
    // Active map activity UI details
    var selectedMapActivity: SelectedMapActivityUiState? = null,
    // List of available base maps from the portal and default config
    var portalAndDefaultBaseMaps: List<BaseMapDisplayItem> = emptyList(),
    // Shared Flow for signalling that a point was added by the user
   val addPointFlow: MutableSharedFlow<Boolean> = MutableSharedFlow(),
    // Shared Flow for signalling that a location pin was added by the user (for manual location placement).
    val addLocationFlow: MutableSharedFlow<Boolean> = MutableSharedFlow(),
      // Flow to handle undo point event
    val undoPointFlow: MutableSharedFlow<PositionMetaData> = MutableSharedFlow(),
    // Flow to handle Clear Points event
    val clearPointsFlow: MutableSharedFlow<Boolean> = MutableSharedFlow(),
      // Flag to enable adding a location on the map (controlled via UI)
    var enableAddLocation: MutableStateFlow<Boolean> = MutableStateFlow(false)

) {
     // Reads prefer the selected activity's model and fall back to the initial activity's model
     // when the selected one is absent or holds null.
     var gisAssetModel: GisAssetModel?
        get() = selectedMapActivity?.gisAssetModel ?: initialMapActivity.gisAssetModel
        set(value) {
            // Writes go to the selected activity only while it already holds a non-null model.
            // Otherwise they land on the initial activity, even when a selected activity exists.
            if (selectedMapActivity?.gisAssetModel != null) {
                // Writing null here makes later writes go to the initial activity, and reads fall
                // back to its value.
                selectedMapActivity?.gisAssetModel = value
            } else {
                initialMapActivity.gisAssetModel = value
            }
        }
    // Exposes read-only version of child domain items state
    val childDomainItems = _childDomainItems.asStateFlow()
    // Follows the same rule as gisAssetModel: reads prefer the selected activity's list, and
    // writes reach it only while its current list is non-null.
    var actions: List<ActionDisplayItem>?
        get() {
            return selectedMapActivity?.actions ?: initialMapActivity.actions
        }
        set(value) {
            // A selected activity whose actions are null never receives a write through this
            // setter.
            if (selectedMapActivity?.actions != null) {
                selectedMapActivity?.actions = value
            } else {
                initialMapActivity.actions = value
            }
        }
    // Without a position this returns 0.0, which cannot be told apart from a real zero latitude.
    fun getLatitude(numFractionDigits: Int = 4) = positionState.value?.latestPosition?.y?.roundTo(numFractionDigits) ?: 0.0
    // Longitude comes from x, as latitude comes from y, rounded to numFractionDigits (4 by
    // default). Without a position it also returns 0.0.
    fun getLongitude(numFractionDigits: Int = 4) = positionState.value?.latestPosition?.x?.roundTo(numFractionDigits) ?: 0.0
    // Each accuracy and speed getter returns 0.0 when there is no position or the value is null.
    fun getHorizontalAccuracy() = positionState.value?.latestPosition?.horizontalAccuracy ?: 0.0
    fun getVerticalAccuracy() = positionState.value?.latestPosition?.verticalAccuracy ?: 0.0
    fun getSpeed() = positionState.value?.latestPosition?.speed ?: 0.0
    // Replaces the generated data-class toString, so only the selected child item id is printed.
    override fun toString(): String {
        return "MapUiState{, " +
            "selectedWorkOrderId=" + selectedChildDomainItemId +
            "}"
    }
    // Follows the same rule as gisAssetModel: writes reach the selected activity only while its id
    // is non-null, and otherwise the initial activity is updated.
    var parentDomainItemId: Long?
        get() {
            return this.selectedMapActivity?.parentDomainItemId ?: this.initialMapActivity.parentDomainItemId
        }
        set(value) {
            if (this.selectedMapActivity?.parentDomainItemId != null) {
                this.selectedMapActivity?.parentDomainItemId = value
            } else {
                this.initialMapActivity.parentDomainItemId = value
            }
        }
}
