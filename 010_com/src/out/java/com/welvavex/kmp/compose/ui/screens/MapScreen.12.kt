/*
 * Turns map-screen UI events (layer toggles, more-actions menu choices, bottom-sheet and
 * quick-action picks, floating-window actions) into calls on MapViewModel. Layer changes branch on
 * isGisFilterMapMode. In that mode the layer map is rebuilt and handed to the view model in a
 * coroutine on the caller's scope. Otherwise it is saved through mapRepository on viewModelScope.
 * Both paths then dispatch a MapEvent. Menu and quick actions launch suspend helpers on the given
 * scope, many with a dismissSheet callback, and small readers and writers unwrap Compose State
 * values.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

// Private callback and state helpers for the bottom sheet, the more-actions menu,
// the quick actions and the floating window.
object MapScreen {

    private fun onLayerSelectionUpdated(
        mapViewModel: MapViewModel,
        mapLayers: Map<String, MapLayerSelectionModel>?,
        scope: CoroutineScope,
        updatedItem: MapLayerSelectionModel
    ) {
        // In GIS filter mode the layers are kept in memory instead of being saved as preferences
        if (mapViewModel.isGisFilterMapMode) {
            // A null mapLayers counts as empty, and put replaces any entry with the same layerId.
            // For example, with layers a and b, an update to b keeps a and swaps b, while an
            // update to c adds a third entry.
            val updatedGisFilterMapLayers = (mapLayers ?: emptyMap()).toMutableMap().apply {
                put(updatedItem.layerId, updatedItem)
            }
            // launch returns at once, so the event below can be dispatched before
            // updateGisFilterLayers has finished.
            scope.launch {
                mapViewModel.updateGisFilterLayers(updatedGisFilterMapLayers)
            }
        } else {
            // The repository save runs on the view model's own scope, not on the scope passed in,
            // so it is tied to the view model's lifetime.
            mapViewModel.mapRepository.saveLayerPreference(mapViewModel.viewModelScope, updatedItem)
        }
        // Sent in both modes, right after the update or save has been started.
        mapViewModel.onMapEvent(MapEvent.LayerVisibilityOrSearchabilityChanged(updatedItem))
    }

    private fun onLayerSelectAllChanged(
        mapViewModel: MapViewModel, scope: CoroutineScope,
        mapLayerList: List<MapLayerSelectionModel>
    ) {
        if (mapViewModel.isGisFilterMapMode) {
            // Items are keyed by layerId; if two items share an id, the later one wins.
            val updatedGisFilterMapLayers = mapLayerList.associateBy { it.layerId }
            scope.launch {
                mapViewModel.updateGisFilterLayersFromList(updatedGisFilterMapLayers)
            }
        } else {
            mapViewModel.mapRepository.saveLayerPreferences(
                mapViewModel.viewModelScope,
                mapLayerList
            )
        }
        // all() returns true for an empty list, so an empty mapLayerList reports both flags as
        // true. Searchable flags [true, false] give allSearchable = false.
        val allSearchable = mapLayerList.all { it.isSearchable }
        val allVisible = mapLayerList.all { it.isVisible }
        mapViewModel.onMapEvent(MapEvent.LayerSelectAllChanged(allSearchable, allVisible))
    }

    private fun onBottomSheetContentChanged(
        mapViewModel: MapViewModel,
        it: BottomSheetContent
    ) {
        mapViewModel.updateBottomSheetState(it)
    }

    private fun readMapLegend(mapLegendState: State<List<LayerLegend>>): List<LayerLegend> =
        mapLegendState.value

    private fun readSelectedWebMap(selectedWebmapUiState: State<SelectedWebMapUiState?>): SelectedWebMapUiState? =
        selectedWebmapUiState.value

    private fun onMoreMapActionSelected(
        scope: CoroutineScope,
        dismissSheet: (Boolean) -> Unit,
        mapViewModel: MapViewModel,
        isCompactScreen: Boolean,
        action: MoreMapActionsComposable.Action
    ) {
        // Each branch only launches its helper on scope, so this returns before the target sheet
        // opens. Only LEGEND also receives isCompactScreen.
        when (action) {
            MoreMapActionsComposable.Action.WEB_MAPS -> scope.launch {
                openWebMaps(
                    dismissSheet,
                    mapViewModel
                )
            }

            MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> scope.launch {
                openOfflineMapAreas(
                    dismissSheet,
                    mapViewModel
                )
            }

            MoreMapActionsComposable.Action.BASE_MAPS -> scope.launch {
                openBaseMaps(
                    dismissSheet,
                    mapViewModel
                )
            }

            MoreMapActionsComposable.Action.LEGEND -> scope.launch {
                openLegend(
                    isCompactScreen,
                    dismissSheet,
                    mapViewModel
                )
            }
        }
    }

    private fun onMapEventDispatched(
        mapViewModel: MapViewModel,
        it: MapEvent
    ) {
        mapViewModel.onMapEvent(it)
    }

    private fun onBottomSheetActionSelected(
        scope: CoroutineScope,
        bottomSheetContent: BottomSheetContent,
        dismissSheet: (Boolean) -> Unit,
        selected: String
    ) {
        // Dismissal is launched asynchronously, while the action callback below runs at once, so
        // the action can fire before the sheet is gone.
        scope.launch {
            dismissAfterAction(
                dismissSheet
            )
        }
        (bottomSheetContent as BottomSheetContent.ActionSheetContent).onActionSelected(selected)
    }

    private fun readAttachmentsSheetVisible(showAttachmentsSheet: MutableState<Boolean>) =
        showAttachmentsSheet.value

    private fun writeAttachmentsSheetVisible(
        showAttachmentsSheet: MutableState<Boolean>,
        z: Boolean
    ) {
        // Writing this MutableState makes any composable that reads it recompose.
        showAttachmentsSheet.value = z
    }

    private fun onQuickActionSelected(
        onOptionSelectedTrackAnalytics: (String) -> Unit,
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        openInWebAppUrl: String,
        localUriHandler: UriHandler,
        attachmentsSheetState: SheetState,
        showAttachmentsSheet: MutableState<Boolean>,
        it: String
    ) {
        // Analytics is recorded for every selection, including strings that match no branch below;
        // such strings do nothing else.
        onOptionSelectedTrackAnalytics.invoke(it)
        // Matching is by exact displayName string, so the incoming value must equal a
        // QuickActionItems displayName.
        when (it) {
            QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                scope.launch {
                    openInWebApp(openInWebAppUrl, localUriHandler)
                }
            }
            QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> {
                mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContentForRelatedActivity)
            }
            QuickActionItems.LOCATE.displayName -> {
                val domainItemData: DomainItemData? = mapViewModel.getDomainItemData()
                // When the item already has geometry, the route is built here, first with
                // domainItemId and then with geometry added as query parameters.
                if (domainItemData?.geometry != null) {
                    val reqRoute = addQueryParamToRoutePath(
                        "/advance-locate-map-view",
                        "domainItemId",
                        domainItemData.internalid.toString()
                    )
                    onNavigate.invoke(
                        addQueryParamToRoutePath(
                            reqRoute,
                            "geometry",
                            domainItemData.geometry ?: ""
                        )
                    )
                } else {
                    // With no item data or no geometry, the view model takes over the locate flow
                    // and gets onNavigate to finish it.
                    mapViewModel.onAdvancedLocate(onNavigate)
                }
            }
            QuickActionItems.ATTACH.displayName -> {
                scope.launch {
                    showAttachments(
                        attachmentsSheetState,
                        showAttachmentsSheet
                    )
                }
            }
            QuickActionItems.DIRECTIONS.displayName -> {
                scope.launch {
                    openDirections(mapViewModel)
                }
            }
        }
    }

    private fun onActivityTypeSelected(
        mapViewModel: MapViewModel,
        scope: CoroutineScope,
        dismissSheet: (Boolean) -> Unit,
        it: ActivityTypeDisplayItem
    ) {
        // Launched on viewModelScope rather than on scope; the composable scope is passed through
        // to addActivityType for its own use.
        mapViewModel.viewModelScope.launch {
            addActivityType(mapViewModel, scope, it, dismissSheet)
        }
    }

    private fun onFloatingWindowAction(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any) -> Unit,
        actionId: String
    ) {
        // The action id is logged before dispatch, and both navigation callbacks travel inside the
        // event for the view model to call.
        info("Action selected: $actionId")
        mapViewModel.onMapEvent(MapEvent.DomainItemActionEvent(actionId, onNavigate, onNavigateForResult))
    }
}
