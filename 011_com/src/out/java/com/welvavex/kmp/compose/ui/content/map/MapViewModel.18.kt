/*
 * Holds the map screen's view-model logic. It keeps screen state in a state flow that can be
 * injected and opens bottom sheets through updateBottomSheetState. Loading an offline area and
 * building thumbnails are passed to top-level helpers that receive this view model. It reports map
 * selection actions to the analytics interface. A companion shared flow carries global map events
 * that every instance can reach.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig

/**
 * The class is open and takes _uiState as a constructor argument. A caller can pass its own flow
 * instead of the fresh default.
 */
open class MapViewModel(private val analytics: AnalyticsInterface,
                   private val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())) :
    ViewModel() {


    /**
     * Opens the more-actions sheet for one offline area.
     */
    fun onClickOfflineMapAreaMoreMenu(offlineMapAreaListItem: OfflineMapAreaListItem) {
        // The item is written to the state before the sheet is requested, so it is already set
        // when the sheet content is chosen.
        _uiState.update {
            it.copy(offlineMapAreaListItem = offlineMapAreaListItem)
        }
        updateBottomSheetState(BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent)
    }

    fun onClickOfflineMapArea(selectedOfflineMapAreaId: String) {
        // The load runs in viewModelScope, so it is tied to this view model's lifetime. This
        // function returns at once, without waiting for the load to finish.
        viewModelScope.launch {
            onClickOfflineMapAreaLoad(selectedOfflineMapAreaId, this@MapViewModel)
        }
    }

    /**
     * The name may be null. It is passed to the helper unchanged, and the result may also be null.
     */
    suspend fun getThumbnail(name: String?): ImageBitmap? {
        // Dispatchers.Default moves the bitmap work off the calling coroutine's thread. The caller
        // suspends until the helper returns.
        return withContext(Dispatchers.Default) {
            getThumbnailBitmap(name, this@MapViewModel)
        }
    }

    /**
     * Sends createdType as the only dimension, under the key "createdType". The area, feature and
     * sub-feature are fixed.
     */
    fun onCreateActivityTrackAnalytics(createdType : String){
        analytics.trackEvent(
            productArea = ProductArea.Map,
            productFeature = ProductFeature.SelectionResults,
            subFeature = SubFeature.CreateWorkActivity,
            dimensions = mapOf("createdType" to createdType)
        )
    }

    /**
     * Tracks analytics events for map quick action items.
     *
     * @param optionType The display name of the quick action option (from
     * [com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems.displayName]).
     * - [LOCATE][QuickActionItems.LOCATE]: Analytics event for Locate action
     * - [DIRECTIONS][QuickActionItems.DIRECTIONS]: Analytics event for Directions action
     *
     * @see [com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems]
     */
    fun onOptionSelectedTrackAnalytics(optionType : String) {
        // The argument is matched against the displayName strings of the quick action items. A
        // string that matches none of the three branches sends no event.
        when (optionType) {
            QuickActionItems.LOCATE.displayName -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.SelectionResults,
                    subFeature = SubFeature.Locate,
                    dimensions = emptyMap()
                )
            }
            QuickActionItems.DIRECTIONS.displayName -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.SelectionResults,
                    subFeature = SubFeature.Directions,
                    dimensions = emptyMap()
                )
            }
            // Like Locate and Directions, this branch sends no dimensions. Only the sub-feature
            // differs.
            QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                analytics.trackEvent(
                    productArea = ProductArea.Map,
                    productFeature = ProductFeature.SelectionResults,
                    subFeature = SubFeature.OpenInWebApp,
                    dimensions = emptyMap()
                )
            }
        }
    }
    /**
     * Only changes which bottom sheet is shown. It sets no floor data in the state.
     */
    fun openFloorPickerBottomSheet() {
        updateBottomSheetState(BottomSheetContent.SelectFloorBottomSheetContent)
    }

    /**
     * Represents the current state of the web map access restricted dialog.
     *
     * @property isVisible Whether the dialog is currently visible
     * @property revertToWebMapId The ID of the web map to revert to if available
     * @property availableWebMaps List of available web maps
     */
    data class WebMapAccessRestrictedDialogState(
        val isVisible: Boolean = false,
        val revertToWebMapId: String? = null,
        val availableWebMaps: List<Application_WebMapConfig>? = null,
        val shouldShowAuthenticate: Boolean = false,
        val showCloseIcon: Boolean = false,
        val dialogProperties: GenericDialogProperties = GenericDialogProperties(
            title = "",
            message = "",
            positiveButtonText = "",
            negativeButtonText = text(SharedRes.strings.dismiss),
            positiveButtonStyle = ButtonStyle.PRIMARY,
            negativeButtonStyle = ButtonStyle.OUTLINE_TERTIARY
        )
    )

    /**
     * The companion object is shared by every instance, so any MapViewModel sees the same flow.
     */
    companion object{
        /**
         * The flow is created with default settings, so there is no replay and no extra buffer. An
         * event emitted while nothing collects is lost, and emit suspends until the current
         * collectors have received the event.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
    }
}
