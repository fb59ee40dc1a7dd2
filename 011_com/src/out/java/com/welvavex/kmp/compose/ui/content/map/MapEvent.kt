/*
 * Defines every event the map screen can receive as one sealed hierarchy, so a `when` over
 * MapEvent can cover all cases without an else branch. Events with no data are `data object`
 * singletons. Events that carry data are either plain classes, which compare by identity, or data
 * classes, which compare by their constructor values. A few events carry callbacks, so the
 * receiver can run navigation or quick-action code that the sender supplies.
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

sealed class MapEvent {

    /**
     * A plain class, so two selections of the same basemap item are still two unequal instances.
     */
    class BasemapSelectedEvent (
        val basemapListItem : BasemapListItem
    ) : MapEvent()

    data object IdentifyFeaturesClickEvent : MapEvent()
    data object ZoomInEvent : MapEvent()
    data object ZoomOutEvent : MapEvent()

    /**
     * Values are typed Any?, so the compiler does not check the overlay object stored for each
     * layer key, and an entry may be null.
     */
    class UpdateGraphicsOverlayEvent (
        val graphicsOverlay : Map<MapLayerDomainModel, Any?>
    ) : MapEvent()

    class UpdateBasemapModelEvent (
        val basemapModel : BasemapItem
    ) : MapEvent()

    /**
     * showDomainItemCard defaults to true, so ViewDomainItemOnMapEvent(5) asks for the card as
     * well; pass false to skip it.
     */
    class ViewDomainItemOnMapEvent (
        val domainItemId : Long,
        val showDomainItemCard : Boolean = true
    ) : MapEvent()

    /**
     * Both fields are nullable, so a handler must cope with a missing id, a missing geometry
     * string, or both.
     */
    class ViewGisFeatureItemOnMapEvent (
        val gisFeatureId : Long?,
        val gisFeatureGeometry : String?
    ) : MapEvent()

    data object ResetActivityViewOnMapEvent : MapEvent()

    class SelectOfflineMapAreaEvent(
        val offlineMapAreaListItem: OfflineMapAreaListItem,
    ) : MapEvent()

    class CancelDownloadOfflineMapArea(
        val offlineMapAreaListItem: OfflineMapAreaListItem
    ) : MapEvent()

    class DownloadOfflineMapArea(
        val offlineMapAreaListItem: OfflineMapAreaListItem
    ) : MapEvent()

    class DeleteOfflineMapArea(
        val offlineMapAreaListItem: OfflineMapAreaListItem
    ) : MapEvent()

    /**
     * Carries the wanted state in isEnabled instead of leaving the receiver to flip its current
     * value.
     */
    class ToggleIdentifyFeaturesEvent(val isEnabled : Boolean) : MapEvent()

    class IdentifyFeaturesEvent (
        val area : MapGeometry,
        val currentScale : Double,
    ) : MapEvent()

    class SelectFeaturesType(
        val featureTypeData : FeatureTypeData
    ) : MapEvent()

    data object ResetFeaturesType : MapEvent()

    /**
     * Carries two separate Doubles, scaleFactor and mapScale, next to the tapped geometry.
     */
    class SingleTapEvent(
        val geometry : MapGeometry,
        val scaleFactor : Double,
        val mapScale : Double
    ) : MapEvent()

    data object CaptureEvent : MapEvent()

    class RegisterSensorEventListener(val register : Boolean) : MapEvent()

    class IdentifyFeaturesResultEventForIOS(
        val featureItemMap: Map<String, List<FeatureItem>>
    ) : MapEvent()

    data object IdentifyFeaturesShowProgressIOS : MapEvent()

    data object IdentifyFeaturesHideProgressIOS : MapEvent()

    /**
     * The map is mutable and passed by reference, so any later change the sender makes to it is
     * also seen through this event.
     */
    class SetMapLayersForIOS(
        val maplayers: MutableMap<String, MapLayerSelectionModel>
    ) : MapEvent()

    class SaveLayerPreferenceForIOS(
        val mapLayerSelectionModel: MapLayerSelectionModel
    ) : MapEvent()

    class OnSaveLastViewPointForIOS(val mapGeometry: MapGeometry?) : MapEvent()

    class SetMapLegendForIOS(val mapLegend: List<DataResult<LayerLegend>>) : MapEvent()

    class SetBaseMapDisplayItemForIOS(
        val baseMapDisplayItems: List<BaseMapDisplayItem>,
        val updateAllBasemaps: Boolean
    ) : MapEvent()

    /**
     * The generated equals compares the lambda by reference, so two events built from different
     * lambda instances are unequal even if the code is the same.
     */
    data class OnCreateRelatedActivityEvent(
        val onQuickActionClick: (QuickActionItems) -> Unit,
    ) : MapEvent()

    data object OnDirectionEvent : MapEvent()

    data class LocationPermissionEvent(val state: LocationPermissionState) : MapEvent()

    /**
     * onNavigateForResult is a suspend function, so it can only be called from a coroutine or
     * another suspend function.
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

    /**
     * showIcon defaults to false, so ShowSnackBar(msg, type) shows no icon.
     */
    data class ShowSnackBar(
        val message: String,
        val type: SnackbarType,
        val showIcon: Boolean = false
    ) : MapEvent()

    /**
     * message may be null, and bottomPadding defaults to 16.dp when it is not given.
     */
    data class ShowCustomSnackBar(
        val message: String?,
        val bottomPadding: Dp = 16.dp
    ) : MapEvent()

    data class OnCreateDomainItemWithGisAssetEvent(
        val classificationId: String,
        val selectedGisAssets : List<GisAssetModel>,
    ) : MapEvent()

    /**
     * Each list is nullable, so a key can map to null, which is a different value from an empty
     * list.
     */
    data class UpdateAssetQueryResult(
        val result: Map<String, List<FeatureItem>?>
    ): MapEvent()

    data class SavedQueryFeaturesResult(
        val features: List<FeatureItem>
    ) : MapEvent()

    data object ClearIdentifyFeatureHelperState : MapEvent()

    data object OpenCollectFeatureBottomSheet : MapEvent()

    class AddPointEvent (
        val message: String
    ) : MapEvent()
    /**
     * Has no properties but is a class, not an object, so each instance is unequal to every other
     * one; repeated presses stay distinct values.
     */
    class AddLocationEvent : MapEvent()
    class UndoEvent : MapEvent()
    class ClearPointsEvent : MapEvent()

    data object ViewCardHeaderDetailEvent: MapEvent()

    // Pan-to-location mode
    data object TogglePanToLocationMode : MapEvent()
    /**
     * first defaults to false, so only callers that pass true mark a change as the first one.
     */
    data class PanToLocationModeChanged(
        val mode: PanToLocationMode,
        val first: Boolean = false
    ) : MapEvent()

    data class LayerVisibilityOrSearchabilityChanged(
        val mapLayer: MapLayerSelectionModel
    ) : MapEvent()

    /**
     * Selection and visibility are two separate flags, so one event can set them to different
     * values.
     */
    data class LayerSelectAllChanged(
        val isSelectAll: Boolean,
        val isVisibleAll: Boolean
    ) : MapEvent()

    data object OnLayerSearch : MapEvent()

    data object CloseModuleSplitContent : MapEvent()

    data object ResetSavedQueriesFeaturesEvent : MapEvent()

    class UpdateCollectFeatureBottomSheetHeight (val height: Int) : MapEvent()

    /**
     * mapMode is nullable, so this event can also be sent with no mode at all.
     */
    data class OnUpdateActivityType(val mapMode: MapMode?) : MapEvent()

    data object OnChangeGisFilterQuery : MapEvent()

    // Indoor Map
    data class LevelSelectedEvent(val selectedLevelId: String) : MapEvent()

    data class SetLevelPickerVisibleForIOS(
        val isVisibleForIOS: Boolean
    ): MapEvent()

    /**
     * Levels here are Ints, while LevelSelectedEvent and UpdateSelectedLevelForIOS identify levels
     * by String.
     */
    data class UpdateAvailableLevelsForIOS(
        val levels: List<Int>
    ): MapEvent()

    data class UpdateAvailableLevelDataForIOS(
        val facilityLevelData: List<FacilityLevelData>
    ): MapEvent()

    data class UpdateSelectedLevelForIOS(
        val levelId: String
    ): MapEvent()

    data class UpdateSelectedFacilityIdForIOS(
        val facilityId: String
    ): MapEvent()
}
