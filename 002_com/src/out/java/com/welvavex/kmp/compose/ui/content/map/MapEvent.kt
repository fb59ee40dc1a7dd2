/*
 * Defines a closed set of message types that describe map actions: zooming, basemap and layer
 * choice, offline-area downloads, feature identification, snackbars and navigation. The types have
 * no behaviour of their own, and a single handler receives them and decides what to do with each
 * one. Most types only carry data. Several also carry callbacks, so the handler can reach back
 * into the caller's navigation or quick-action code.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.BasemapItem
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.core.DataResult
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapLayerSelectionModel

/**
 * Because the class is sealed, a when over MapEvent can be exhaustive, so adding a subtype makes
 * every such when without an else branch fail to compile until the new case is handled.
 */
sealed class MapEvent {
    /**
     * This is a plain class, not a data class, so two events built from the same item are never
     * equal, and equality-based de-duplication treats each dispatch as new.
     */
    class BasemapSelectedEvent(val basemapListItem: BasemapListItem) :
        MapEvent()

    data object IdentifyFeaturesClickEvent : MapEvent()

    data object ZoomInEvent : MapEvent()
    data object ZoomOutEvent : MapEvent()

    class UpdateGraphicsOverlayEvent(val graphicsOverlay: Map<MapLayerDomainModel, Any>) :
        MapEvent()

    class UpdateBasemapModelEvent(val basemapModel: BasemapItem) : MapEvent()

    /**
     * showDomainItemCard defaults to true, so callers that pass only an id always ask for the
     * card.
     */
    class ViewDomainItemOnMapEvent(
        val domainItemId: Long,
        val showDomainItemCard: Boolean = true
    ) :
        MapEvent()

    /**
     * Both the id and the geometry string may be null, so a handler must cope with either one, or
     * both, being absent.
     */
    class ViewGisFeatureItemOnMapEvent(
        val gisFeatureId: Long?,
        val gisFeatureGeometry: String?
    ) :
        MapEvent()

    data object ResetActivityViewOnMapEvent : MapEvent()

    class CancelDownloadOfflineMapArea(val offlineMapAreaListItem: OfflineMapAreaListItem) :
        MapEvent()

    class DownloadOfflineMapArea(val offlineMapAreaListItem: OfflineMapAreaListItem) :
        MapEvent()

    class DeleteOfflineMapArea(val offlineMapAreaListItem: OfflineMapAreaListItem) :
        MapEvent()

    class ToggleIdentifyFeaturesEvent(val isEnabled: Boolean) : MapEvent()

    class IdentifyFeaturesEvent(val area: MapGeometry, val currentScale: Double) : MapEvent()

    class SelectFeaturesType(val featureTypeData: FeatureTypeData) : MapEvent()

    data object ResetFeaturesType : MapEvent()

    class SingleTapEvent(val geometry: MapGeometry, val scaleFactor: Double, val mapScale: Double) : MapEvent()

    data object CaptureEvent : MapEvent()

    class RegisterSensorEventListener(val register: Boolean): MapEvent()

    class IdentifyFeaturesResultEventForIOS(val featureItemMap: Map<String, List<FeatureItem>>) : MapEvent()
    data object IdentifyFeaturesShowProgressIOS : MapEvent()
    data object IdentifyFeaturesHideProgressIOS : MapEvent()

    class SetMapLayersForIOS(val maplayers: Map<String, MapLayerSelectionModel>) : MapEvent()

    class OnSaveLastViewPointForIOS(val mapGeometry: MapGeometry?) : MapEvent()

    class SetMapLegendForIOS(val mapLegend: List<DataResult<LayerLegend>>) : MapEvent()

    class SetBaseMapDisplayItemForIOS(
        val baseMapDisplayItems: List<BaseMapDisplayItem>,
        val updateAllBasemaps: Boolean
    ) : MapEvent()

    /**
     * A data class holding a lambda compares that lambda by reference, so two events built with
     * separately created lambdas are unequal even if they behave the same.
     */
    data class OnCreateRelatedActivityEvent(val onQuickActionClick: (QuickActionItems) -> Unit) :
        MapEvent()
    data object OnDirectionEvent : MapEvent()
    data class LocationPermissionEvent(val state: LocationPermissionState) : MapEvent()
    /**
     * onNavigateForResult is a suspend function, so it can only be invoked from a coroutine, and
     * its Any? result has to be cast by whoever uses it.
     */
    data class DomainItemActionEvent(
        val actionId: String,
        val onNavigate: (String) -> Unit,
        val onNavigateForResult: suspend (String) -> Any?
    ) : MapEvent()

    class ViewLayerSelectionEvent(val isCompactScreen: Boolean) : MapEvent()

    data object ViewOfflineMapAreasEvent : MapEvent()

    data object ViewWebMapsEvent : MapEvent()

    class ViewMapLegendEvent(val isCompactScreen: Boolean) : MapEvent()

    class ViewMoreMapActionsEvent(val isCompactScreen: Boolean) : MapEvent()

    data object ViewBaseMapsEvent : MapEvent()

    data object HideSnackBar : MapEvent()

    data class ShowSnackBar(
        val message: String,
        val type: SnackbarType,
        val showIcon: Boolean = false
    ) : MapEvent()

    /**
     * message is nullable, and bottomPadding falls back to 16.dp when the caller leaves it out.
     */
    data class ShowCustomSnackBar(
        val message: String?,
        val bottomPadding: Dp = 16.dp
    ) : MapEvent()

    data class OnCreateDomainItemWithGisAssetEvent(
        val classificationId: String,
        val selectedGisAssets: List<GisAssetModel>
    ) : MapEvent()
    data class UpdateAssetQueryResult(val result: Map<String, List<FeatureItem>>) : MapEvent()
    data object ClearIdentifyFeatureHelperState : MapEvent()

    data object OpenCollectFeatureBottomSheet : MapEvent()
    class AddPointEvent(val message: String) : MapEvent()
    /**
     * These are classes with no arguments rather than objects, so every construction is a separate
     * instance and two identical requests never compare equal.
     */
    class AddLocationEvent : MapEvent()
    class UndoEvent : MapEvent()
    class ClearPointsEvent : MapEvent()

    /**
     * The toggle carries no mode, so the receiver works out the next mode itself, whereas
     * PanToLocationModeChanged carries the mode to apply.
     */
    data object TogglePanToLocationMode : MapEvent()
    data class PanToLocationModeChanged(val mode: PanToLocationMode) : MapEvent()

    data class LayerVisibilityOrSearchabilityChanged(val mapLayer: MapLayerSelectionModel) : MapEvent()
    data class LayerSelectAllChanged(val isSelectAll: Boolean, val isVisibleAll: Boolean) : MapEvent()
    data object OnLayerSearch : MapEvent()

    data object CloseModuleSplitContent : MapEvent()
}
