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
 * Sealed, so a `when` over MapEvent used as an expression with no else branch must cover every
 * subclass, and adding an event breaks such a `when` until it is handled.
 */
sealed class MapEvent{
    /**
     * Plain class, so equality is by identity: two events with the same item are never equal and
     * never collapse into one under equality-based deduplication.
     */
    class BasemapSelectedEvent(val basemapListItem: BasemapListItem) : MapEvent()

    /**
     * A data object has one instance, so `==` and `is` both match it, and its toString gives the
     * bare name.
     */
    data object IdentifyFeaturesClickEvent : MapEvent()

    data object ZoomInEvent: MapEvent()

    data object ZoomOutEvent: MapEvent()

    /**
     * This stores the caller's map itself, so changes the sender makes after dispatch are seen by
     * whoever handles the event.
     */
    class UpdateGraphicsOverlayEvent(val graphicsOverlay: MutableMap<MapLayerDomainModel, Any?>): MapEvent()

    class UpdateBasemapModelEvent(val basemapModel : BasemapItem): MapEvent()

    /**
     * showDomainItemCard defaults to true, so callers must pass false to move the map without
     * showing the card.
     */
    class ViewDomainItemOnMapEvent(val domainItemId: Long, val showDomainItemCard: Boolean = true): MapEvent()

    /**
     * Both values are nullable, so handlers must cope with an id, a geometry, both or neither.
     */
    class ViewGisFeatureItemOnMapEvent(val gisFeatureId: Long?, val gisFeatureGeometry: String?): MapEvent()

    data object ResetActivityViewOnMapEvent: MapEvent()

    class SelectOfflineMapAreaEvent(val offlineMapAreaListItem: OfflineMapAreaListItem): MapEvent()
    class CancelDownloadOfflineMapArea(val offlineMapAreaListItem: OfflineMapAreaListItem): MapEvent()
    class DownloadOfflineMapArea(val offlineMapAreaListItem: OfflineMapAreaListItem): MapEvent()
    class DeleteOfflineMapArea(val offlineMapAreaListItem: OfflineMapAreaListItem): MapEvent()

    class ToggleIdentifyFeaturesEvent(val isEnabled: Boolean) : MapEvent()
    class IdentifyFeaturesEvent(val area: MapGeometry, val currentScale: Double) : MapEvent()
    class SelectFeaturesType(val featureTypeData: FeatureTypeData) : MapEvent()
    data object ResetFeaturesType : MapEvent()

    /**
     * [geometry] represents the geometry of position where user tapped on map
     * [scaleFactor] is the multiplication factor by which to expand the  [geometry] envelope, which would then be used for identifying tapped features
     * [mapScale] to identify map features
     */
    class SingleTapEvent(
        val geometry: MapGeometry,
        val scaleFactor: Double,
        val mapScale: Double
    ) : MapEvent()
    data object CaptureEvent : MapEvent()
    class RegisterSensorEventListener(val register: Boolean): MapEvent()

    class IdentifyFeaturesResultEventForIOS(val featureItemMap: Map<String, List<FeatureItem>>) : MapEvent()
    data object IdentifyFeaturesShowProgressIOS : MapEvent()
    data object IdentifyFeaturesHideProgressIOS : MapEvent()

    class SetMapLayersForIOS(val maplayers: Map<String, MapLayerSelectionModel>) : MapEvent()

    /**
     * mapLayerSelectionModel represents the layer whose selection has been changed
     */
    class SaveLayerPreferenceForIOS(val mapLayerSelectionModel: MapLayerSelectionModel) : MapEvent()

    /**
     * mapGeometry represents the last viewpoint of the map that was displayed to the user
     */
    class OnSaveLastViewPointForIOS(val mapGeometry: MapGeometry?) : MapEvent()

    class SetMapLegendForIOS(val mapLegend: List<DataResult<LayerLegend>>) : MapEvent()
    class SetBaseMapDisplayItemForIOS(val baseMapDisplayItems: List<BaseMapDisplayItem>, val updateAllBasemaps: Boolean) : MapEvent()

    /**
     * equals and hashCode include the lambda, so two events built with separately created lambdas
     * usually compare unequal.
     */
    data class OnCreateRelatedActivityEvent(val onQuickActionClick: (QuickActionItems) -> Unit) : MapEvent()

    data object OnDirectionEvent : MapEvent()

    data class LocationPermissionEvent(val state: LocationPermissionState) : MapEvent()

    /**
     * Used to navigate to domain Item page from map.
     * [actionId] is the action id of the quick action performed in domain Item page.
     * [onNavigate] lambda is invoked when navigating to domain Item page without result.
     * [onNavigateForResult] suspend lambda invoked when navigating to domain Item page for result.
     */
    data class DomainItemActionEvent(
        val actionId: String,
        val onNavigate: (route: String) -> Unit,
        val onNavigateForResult: suspend (route: String) -> Any?,
    ) : MapEvent()

    /**
     * Used to trigger layer selection flow from ui.
     *
     * [isCompactScreen] is the native ui layout configuration flag. It is used to distinguish compact/expanded native ui layout.
     * This flag is specifically designed for usage in KMP Android, and should NOT be used in KMP iOS.
     */
    class ViewLayerSelectionEvent(val isCompactScreen: Boolean) : MapEvent()

    /**
     * Used to open offline map areas flow from ui.
     * This event will only take effect on Android.
     */
    data object ViewOfflineMapAreasEvent : MapEvent()

    /**
     * Used to open web map selection flow from ui.
     * This event will only take effect on Android.
     */
    data object ViewWebMapsEvent : MapEvent()

    /**
     * Used to trigger map legend flow from ui.
     *
     * [isCompactScreen] is the native ui layout configuration flag. It is used to distinguish compact/expanded native ui layout.
     * This flag is specifically designed for usage in KMP Android, and should NOT be used in KMP iOS.
     */
    class ViewMapLegendEvent(val isCompactScreen: Boolean) : MapEvent()

    /**
     * Used to trigger map more actions flow from ui.
     *
     * [isCompactScreen] is the native ui layout configuration flag. It is used to distinguish compact/expanded native ui layout.
     * This flag is specifically designed for usage in KMP Android, and should NOT be used in KMP iOS.
     */
    class ViewMoreMapActionsEvent(val isCompactScreen: Boolean) : MapEvent()

    /**
     * Used to trigger open base maps flow from ui
     */
    data object ViewBaseMapsEvent : MapEvent()

    data object HideSnackBar : MapEvent()

    /**
     * showIcon is off unless the caller asks for it.
     */
    data class ShowSnackBar(
        val message: String,
        val type : SnackbarType,
        val showIcon : Boolean = false,
    ) : MapEvent()

    /**
     * message is nullable; bottomPadding defaults to 16.dp when the caller gives none.
     */
    data class ShowCustomSnackBar(val message: String?, val bottomPadding: Dp = 16.dp) : MapEvent()

    /**
     * Used to trigger create domain item flow from a GIS asset.
     *
     * [classificationId] is the classification ID of the domain item to be created.
     * [selectedGisAssets] is the list of selected GIS assets for which the domain item needs to be created.
     */
    data class OnCreateDomainItemWithGisAssetEvent(
        val classificationId: String,
        val selectedGisAssets: List<GisAssetModel>,
    ) : MapEvent()

    data class UpdateAssetQueryResult(val result: Map<String, List<FeatureItem>>): MapEvent()

    data class SavedQueryFeaturesResult(val features: List<FeatureItem>): MapEvent()

    data object ClearIdentifyFeatureHelperState : MapEvent()

    data object OpenCollectFeatureBottomSheet : MapEvent()

    class AddPointEvent(val message: String) : MapEvent()
    /**
     * These are classes with no properties rather than objects, so every instance is distinct;
     * match them with `is`, not `==` against another instance.
     */
    class AddLocationEvent : MapEvent()
    class UndoEvent : MapEvent()
    class ClearPointsEvent: MapEvent()

    data object ViewCardHeaderDetailEvent : MapEvent()

    data object TogglePanToLocationMode : MapEvent()

    /**
     * first defaults to false, so only callers that pass true mark the change as the first one.
     */
    data class PanToLocationModeChanged(
        val mode: PanToLocationMode,
        val first: Boolean = false,
    ) : MapEvent()

    data class LayerVisibilityOrSearchabilityChanged(val mapLayer: MapLayerSelectionModel) : MapEvent()
    data class LayerSelectAllChanged(val isSelectAll: Boolean, val isVisibleAll: Boolean): MapEvent()
    data object OnLayerSearch : MapEvent()

    data object CloseModuleSplitContent : MapEvent()

    data object ResetSavedQueriesFeaturesEvent : MapEvent()

    class UpdateCollectFeatureBottomSheetHeight(val height: Int): MapEvent()

    /**
     * Used to trigger activity type change flow from ui
     */
    data class OnUpdateActivityType(val mapMode: MapMode?) : MapEvent()

    data object OnChangeGisFilterQuery : MapEvent()
}
