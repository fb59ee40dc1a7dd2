package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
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

/**
 * Holds no state of its own. Every handler gets the ViewModel, scope and Compose state it uses as
 * arguments.
 */
@OptIn(ExperimentalMaterial3Api::class)
object MapScreen {

    /**
     * Handles layer list changes from the map layers panel.
     * In GIS filter mode, updates the filter map layers keyed by layer id;
     * otherwise saves the layer preferences via the ViewModel.
     * Afterwards reports whether all layers are searchable and visible.
     *
     * @param mapLayerList The newly updated list of map layer models.
     */
    private fun onLayerListChanged(
        mapViewModel: MapViewModel,
        scope: CoroutineScope,
        mapLayerList: List<MapLayerSelectionModel>
    ) {
        // The select-all flags below are computed from the incoming list in both branches, so they
        // are reported before the launched GIS filter update finishes.
        if (mapViewModel.isGisFilterMapMode) {
            // If two layers share a layerId, associateBy keeps the last one in the list.
            val updatedGisFilterMapLayers = mapLayerList.associateBy { it.layerId }
            scope.launch {
                updateGisFilterMapLayers(
                    mapViewModel = mapViewModel,
                    updatedGisFilterMapLayers = updatedGisFilterMapLayers
                )
            }
        } else {
            // This uses viewModelScope rather than the passed scope, so the save is not tied to
            // the caller's scope and keeps running if that scope is cancelled.
            mapViewModel.saveLayerPreferences(
                updatedLayerPreferenceList = mapLayerList,
                scope = mapViewModel.viewModelScope
            )
        }
        // For an empty list all() returns true, so both flags are reported as true.
        val allSearchable = mapLayerList.all { layer -> layer.isSearchable }
        val allVisible = mapLayerList.all { layer -> layer.isVisible }
        mapViewModel.onMapEvent(MapEvent.LayerSelectAllChanged(allSearchable, allVisible))
    }

    /**
     * Updates the bottom sheet content state.
     *
     * @param it The new bottom sheet content.
     */
    private fun updateSheetState(mapViewModel: MapViewModel, it: BottomSheetContent) {
        mapViewModel.updateBottomSheetState(it)
    }

    /**
     * Handles more actions selection from the "More Actions" sheet.
     * Routes the selection to the appropriate handler.
     *
     * @param action The selected map action (e.g., WEB_MAPS, OFFLINE_MAP_AREAS).
     * @param dismissSheet Function to hide the current sheet with an animation flag.
     */
    private fun onMoreActionSelected(
        scope: CoroutineScope,
        dismissSheet: (Boolean) -> Unit,
        mapViewModel: MapViewModel,
        isCompactScreen: Boolean,
        action: MoreMapActionsComposable.Action
    ) {
        when (action) {
            // Each action runs in the passed scope, so it is cancelled if that scope is cancelled.
            MoreMapActionsComposable.Action.WEB_MAPS -> scope.launch {
                webMapsAction(dismissSheet, mapViewModel)
            }

            MoreMapActionsComposable.Action.BASE_MAPS -> scope.launch {
                baseMapsAction(dismissSheet, mapViewModel)
            }

            MoreMapActionsComposable.Action.LEGEND -> scope.launch {
                legendAction(isCompactScreen, dismissSheet, mapViewModel)
            }

            MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> scope.launch {
                offlineMapAreasAction(dismissSheet, mapViewModel)
            }
        }
    }

    /**
     * Forwards an internal [MapEvent] to the [MapViewModel] for processing.
     *
     * @param it The map event to be handled.
     */
    private fun onMapEventReceived(mapViewModel: MapViewModel, it: MapEvent) {
        mapViewModel.onMapEvent(it)
    }

    /**
     * Handles item selection from an action sheet: dismisses the sheet
     * and passes the selection to the sheet's own action callback.
     *
     * @param scope Coroutine scope for async operations.
     * @param bottomSheetContent The current bottom sheet content, an action sheet.
     * @param dismissSheet Function to hide the current sheet with animation.
     * @param selected The selected action name.
     */
    private fun onActionSheetItemSelected(
        scope: CoroutineScope,
        bottomSheetContent: BottomSheetContent,
        dismissSheet: (Boolean) -> Unit,
        selected: String
    ) {
        // The dismiss is only launched here and not awaited, so onActionSelected below runs
        // without waiting for the sheet to close.
        scope.launch {
            dismissSheet(true)
        }
        (bottomSheetContent as BottomSheetContent.ActionSheetContent).onActionSelected(selected)
    }

    /**
     * Handles quick action item selection from the QuickActionsComposable.
     * Routes the selection to appropriate handlers based on the action type.
     *
     * @param scope Coroutine scope for async operations.
     * @param onNavigate Navigation callback for route transitions.
     * @param selected The selected quick action name.
     */
    private fun onQuickActionSelected(
        onOptionSelectedTrackAnalytics: (option: String) -> Unit,
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        openInWebAppUrl: String,
        localUriHandler: UriHandler,
        attachmentsSheetState: SheetState,
        showAttachmentsSheet: MutableState<Boolean>,
        selected: String
    ) {
        // Analytics is recorded for every selection, including names that match no branch below.
        onOptionSelectedTrackAnalytics.invoke(selected)
        // Matching is done on displayName strings, so a name that matches no branch does nothing
        // more.
        when (selected) {
            QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                scope.launch {
                    openInWebApp(openInWebAppUrl, localUriHandler)
                }
            }

            QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> {
                mapViewModel.updateBottomSheetState(
                    BottomSheetContent.CreatableClassificationListContentForRelatedActivity
                )
            }

            QuickActionItems.LOCATE.displayName -> {
                val currentSelectedItem = mapViewModel.getDomainItemData()
                // A direct route is only built when the selected item has geometry; otherwise
                // navigation is left to the ViewModel.
                if (currentSelectedItem?.geometry != null) {
                    val routePathWithRequiredParam =
                        "/advance-locate-map-view".addQueryParamToRoutePath(
                            "domainItemId", currentSelectedItem.internalid.toString()
                        )
                    // The required domainItemId is added to the route first, then geometry is
                    // appended to that result.
                    val routePathWithOptionalParam = routePathWithRequiredParam.addQueryParamToRoutePath(
                        "geometry", currentSelectedItem.geometry ?: ""
                    )
                    onNavigate.invoke(routePathWithOptionalParam)
                } else {
                    mapViewModel.onAdvancedLocate(onNavigate)
                }
            }

            QuickActionItems.ATTACH.displayName -> {
                scope.launch {
                    openAttachments(attachmentsSheetState, showAttachmentsSheet)
                }
            }

            QuickActionItems.DIRECTIONS.displayName -> {
                scope.launch {
                    openDirections(mapViewModel)
                }
            }
        }
    }

    /**
     * Handles activity type selection from the bottom sheet.
     * Processes the selection in the view model scope.
     *
     * @param it The selected activity type.
     * @param dismissSheet Function to hide the current sheet.
     */
    private fun onActivityTypeSelected(
        mapViewModel: MapViewModel,
        scope: CoroutineScope,
        dismissSheet: (Boolean) -> Unit,
        it: ActivityTypeDisplayItem
    ) {
        // This launches in viewModelScope, so the selection is not tied to the passed scope and
        // keeps running if that scope is cancelled. The passed scope is still handed to
        // activityTypeSelection.
        mapViewModel.viewModelScope.launch {
            activityTypeSelection(mapViewModel, scope, it, dismissSheet)
        }
    }

    /**
     * Retrieves the current state of map layer preferences.
     *
     * @return A map of layer IDs to their corresponding selection models.
     */
    private fun readMapLayers(
        mapLayersState: State<Map<String, MapLayerSelectionModel>?>
    ): Map<String, MapLayerSelectionModel>? = mapLayersState.value

    /**
     * Retrieves the current state of GIS filter map layer selections.
     *
     * @return A map of layer IDs to their corresponding selection models.
     */
    private fun readGisFilterMapLayers(
        gisFilterMapLayersState: State<Map<String, MapLayerSelectionModel>?>
    ): Map<String, MapLayerSelectionModel>? = gisFilterMapLayersState.value

    /**
     * Retrieves the current state of the dynamic map legend items.
     *
     * @return A list of [LayerLegend] items.
     */
    private fun readMapLegend(
        mapLegendState: State<List<LayerLegend>>
    ): List<LayerLegend> = mapLegendState.value

    /**
     * Retrieves the currently selected WebMap state.
     *
     * @return The [SelectedWebMapUiState] of the selected WebMap.
     */
    private fun readSelectedWebMap(
        selectedWebMapState: State<SelectedWebMapUiState?>
    ): SelectedWebMapUiState? = selectedWebMapState.value

    /**
     * Read the current state of the attachments sheet visibility.
     *
     * @return true if the attachments sheet should be visible, false otherwise.
     */
    private fun readShowAttachmentsSheet(
        showAttachmentsSheetState: MutableState<Boolean>
    ): Boolean {
        return showAttachmentsSheetState.value
    }

    /**
     * Update the state of the attachments sheet visibility.
     *
     * @param show true to show the attachments sheet, false to hide it.
     */
    private fun writeShowAttachmentsSheet(
        showAttachmentsSheetState: MutableState<Boolean>,
        show: Boolean
    ) {
        // Writing this MutableState triggers recomposition of anything that reads it through
        // readShowAttachmentsSheet.
        showAttachmentsSheetState.value = show
    }

    /**
     * Handles action selection from the FloatingWindowComposable.
     * Logs the selection and passes it to the map ViewModel as a domain item action event.
     *
     * @param mapViewModel The ViewModel to handle domain item actions.
     * @param onNavigate Navigation callback for the selected action.
     * @param actionId The selected action identifier.
     */
    private fun floatingActionSelectedFirst(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        actionId: String
    ) {
        info(message = "Action selected: $actionId")
        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                actionId = actionId,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        )
    }

    /**
     * Does the same as floatingActionSelectedFirst: logs the id, then forwards it as a
     * DomainItemActionEvent.
     */
    private fun floatingActionSelectedSecond(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        actionId: String
    ) {
        info(message = "Action selected: $actionId")
        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                actionId = actionId,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        )
    }

    /**
     * Does the same as floatingActionSelectedFirst: logs the id, then forwards it as a
     * DomainItemActionEvent.
     */
    private fun floatingActionSelectedThird(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        actionId: String
    ) {
        info(message = "Action selected: $actionId")
        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                actionId = actionId,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        )
    }
}
