/*
 * Holds the map screen's view state in one mutable object: flows that the map view and model emit
 * and collect, Compose state for the selected feature, and plain vars for values read on demand.
 * Position readers pull from the latest fix in positionState and return 0.0 when none exists. The
 * actions, GIS asset model and parent item id properties route between the selected map activity
 * and the initial one, so callers never need to know which activity is active.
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
import com.welvavex.kmp.util.roundToDecimals
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tables.apps.Application_WebMapConfig

/**
 * Data holder to hold map view state related values.
 */
data class CommonMapUiState(
    var selectionType: Geometry.Type = Geometry.Type.Unknown,
    var identifyQueryResultsFlow: MutableSharedFlow<Map<String, List<FeatureItem>>> =
        MutableSharedFlow(),
    val basemapModelFlow: MutableStateFlow<BasemapItem?> = MutableStateFlow(null),
    val positionState: MutableStateFlow<PositionMetaData?> = MutableStateFlow(null),
    val highlightFeatureOnMap: MutableSharedFlow<FeatureItem> = MutableSharedFlow(),
    val savedQueriesFeaturesFlow: MutableStateFlow<List<FeatureItem>> = MutableStateFlow(emptyList()),
    val modelToUiEventFlow: SharedFlow<MapActionEvent> =
        MutableSharedFlow<MapActionEvent>(),
    var mapLayerItems: MutableMap<String, MapLayerItem> = mutableMapOf(),
    var basemapString: String? = null,
    var initialExtent: String? = null,
    var destinationLocation: MapGeometry? = null,
    var selectedChildDomainItemId: Long? = null,
    val filteredDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    val originalDomainItemList: MutableStateFlow<List<DomainItemListItem>?> = MutableStateFlow(null),
    val originalDomainItemDisplayList: MutableStateFlow<List<DomainItemListDisplayItem>?> =
        MutableStateFlow(null),
    var drawingGeometryWithMetadata: PositionMetaData? = null,
    var originalMetaData: PositionMetaData? = null,
    var collectGeometryType: Geometry.Type = Geometry.Type.Point,
    var collectGeometryTitle: String? = null,
    val mapMode: MutableStateFlow<MapMode> = MutableStateFlow(MapMode.FEATURE_SELECTION_MODE),
    val panToLocationMode: MutableStateFlow<PanToLocationMode> =
        MutableStateFlow(PanToLocationMode.DO_NOT_PAN),
    val compassInfoFlow: MutableStateFlow<CompassInfo?> = MutableStateFlow(null),
    val _childDomainItems: MutableStateFlow<Map<String, List<DomainItemDisplayItem>>?> =
        MutableStateFlow(null),
    var mapLayers: MutableStateFlow<Map<String, MapLayerSelectionModel>?> = MutableStateFlow(null),
    var gisFilterMapLayers: MutableStateFlow<Map<String, MapLayerSelectionModel>?> = MutableStateFlow(null),
    var selectedFeatureItem: MutableState<FeatureItem?> = mutableStateOf(null),
    val offlineMapAreaListState: MutableStateFlow<List<OfflineMapAreaListItem>?> = MutableStateFlow(null),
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
    val collectFeatureBottomSheetHeight: MutableStateFlow<Int> = MutableStateFlow<Int>(0),
    var isDisableDigitization: MutableStateFlow<Boolean> = MutableStateFlow(false)
) {
    // Read-only view of _childDomainItems. Only holders of _childDomainItems can change the value,
    // and collectors of this property see every change made there because both wrap the same flow.
    val childDomainItems: StateFlow<Map<String, List<DomainItemDisplayItem>>?> =
        _childDomainItems.asStateFlow()

    // Returns 0.0 when there is no position or no latest fix, so a missing fix reads the same as a
    // real zero coordinate. The value passes through roundToDecimals with numFractionDigits.
    fun getLatitude(numFractionDigits: Int = 4): Double {
        return positionState.value?.latestPosition?.y?.roundToDecimals(numFractionDigits) ?: 0.0
    }

    // Same 0.0 fallback and roundToDecimals step as getLatitude, applied to x.
    fun getLongitude(numFractionDigits: Int = 4): Double {
        return positionState.value?.latestPosition?.x?.roundToDecimals(numFractionDigits) ?: 0.0
    }

    // Unlike latitude and longitude, the value is not rounded. A missing position gives 0.0, which
    // cannot be told apart from a reported accuracy of zero.
    fun getHorizontalAccuracy(): Double {
        return positionState.value?.latestPosition?.horizontalAccuracy ?: 0.0
    }

    // Same unrounded read with a 0.0 fallback as getHorizontalAccuracy.
    fun getVerticalAccuracy(): Double {
        return positionState.value?.latestPosition?.verticalAccuracy ?: 0.0
    }

    // Same unrounded read with a 0.0 fallback, so a stationary device and a missing fix both read
    // as 0.0.
    fun getSpeed(): Double {
        return positionState.value?.latestPosition?.speed ?: 0.0
    }

    // The getter prefers selectedMapActivity's list and falls back to initialMapActivity when
    // there is no selected activity or its list is null.
    var actions: List<ActionDisplayItem>?
        get() = selectedMapActivity?.actions ?: initialMapActivity.actions
        set(value) {
            // The target is chosen by whether the selected activity already holds a non-null list.
            // Suppose selected.actions is [a]: setting null clears it, and the next read then
            // returns initial.actions. A later set writes to initialMapActivity, even while that
            // activity remains selected.
            if (selectedMapActivity?.actions != null) {
                selectedMapActivity?.actions = value
            } else {
                initialMapActivity.actions = value
            }
        }

    // Same routing as actions. The getter falls back to initialMapActivity when the selected
    // activity is missing or has no model.
    var gisAssetModel: GisAssetModel?
        get() = selectedMapActivity?.gisAssetModel ?: initialMapActivity.gisAssetModel
        set(value) {
            // A write reaches the selected activity only while its model is non-null. Otherwise it
            // lands on initialMapActivity, so the selected activity cannot be given a model
            // through this setter.
            if (selectedMapActivity?.gisAssetModel != null) {
                selectedMapActivity?.gisAssetModel = value
            } else {
                initialMapActivity.gisAssetModel = value
            }
        }

    // Same routing as actions and gisAssetModel, keyed on whether the selected activity's
    // parentDomainItemId is non-null.
    var parentDomainItemId: Long?
        get() = selectedMapActivity?.parentDomainItemId ?: initialMapActivity.parentDomainItemId
        set(value) {
            if (selectedMapActivity?.parentDomainItemId != null) {
                selectedMapActivity?.parentDomainItemId = value
            } else {
                initialMapActivity.parentDomainItemId = value
            }
        }

    // Replaces the generated data-class text. The output shows only selectedChildDomainItemId,
    // under the label selectedWorkOrderId, so logged instances reveal none of the other fields.
    override fun toString(): String {
        return "MapUiState{, selectedWorkOrderId=$selectedChildDomainItemId}"
    }
}
