/*
 * Connects map screen callbacks to MapViewModel. Layer changes are saved in one of two ways,
 * chosen by isGisFilterMapMode: as GIS filter layers on the caller's scope, or as layer
 * preferences on viewModelScope. Each layer change then sends a MapEvent. Menu, quick action and
 * activity type selections launch suspend helpers that get the dismissSheet callback or sheet
 * state they need. Floating window actions are logged and passed on as DomainItemActionEvent, and
 * the two composable wrappers call ModalBottomSheetContent and LaunchAsFloatingWindow with the
 * arguments they were given.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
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

// Helpers that handle map layer selection, bottom sheet and menu actions, and floating window
// callbacks, plus wrappers that recompose the sheet and window content.
@OptIn(ExperimentalMaterial3Api::class)
internal object MapScreen {
    /**
     * Handles one layer's visibility or searchability toggle. The visibility event is sent right
     * after the save is launched, not after the save finishes.
     */
    private fun onLayerSelectionUpdated(
        mapViewModel: MapViewModel,
        mapLayers: Map<String, MapLayerSelectionModel>?,
        scope: CoroutineScope,
        updatedItem: MapLayerSelectionModel
    ) {
        if (mapViewModel.isGisFilterMapMode) {
            // A null map counts as empty, so the result then holds only the updated layer.
            // Example: layers {a, b} with updated b' become {a, b'}, and the caller's map is not
            // changed because toMutableMap builds a new map.
            val updatedGisFilterMapLayers = mapLayers.orEmpty().toMutableMap().apply {
                put(updatedItem.layerId, updatedItem)
            }
            // In GIS filter mode the save runs on the caller's scope, while the other branch saves
            // on mapViewModel.viewModelScope and sends just this one item.
            scope.launch { mapViewModel.saveGisFilterLayers(updatedGisFilterMapLayers) }
        } else {
            mapViewModel.saveLayerPreferences(
                coroutineScope = mapViewModel.viewModelScope,
                updatedLayerModelList = listOf(updatedItem)
            )
        }
        mapViewModel.onMapEvent(MapEvent.LayerVisibilityOrSearchabilityChanged(updatedItem))
    }

    /**
     * Handles changes to the whole layer list, such as select all, and saves the full list instead
     * of a single item.
     */
    private fun onLayerListChanged(
        mapViewModel: MapViewModel,
        scope: CoroutineScope,
        mapLayerList: List<MapLayerSelectionModel>
    ) {
        if (mapViewModel.isGisFilterMapMode) {
            // If two layers share a layerId, associateBy keeps the last one in list order.
            val updatedGisFilterMapLayers = mapLayerList.associateBy { it.layerId }
            scope.launch { mapViewModel.saveGisFilterLayerList(updatedGisFilterMapLayers) }
        } else {
            mapViewModel.saveLayerPreferences(mapViewModel.viewModelScope, mapLayerList)
        }
        // Each flag is true only when every layer has it set, so one hidden layer makes isVisible
        // false. An empty list gives true for both, because all on an empty list is true.
        mapViewModel.onMapEvent(
            MapEvent.LayerSelectAllChanged(
                isSearchable = mapLayerList.all { it.isSearchable },
                isVisible = mapLayerList.all { it.isVisible }
            )
        )
    }

    private fun updateBottomSheetContent(
        mapViewModel: MapViewModel,
        content: BottomSheetContent
    ) {
        mapViewModel.updateBottomSheetState(content)
    }

    /**
     * Reads the state's value at call time, so a caller inside composition subscribes to later
     * changes.
     */
    private fun currentLegends(legendState: State<List<LayerLegend>>): List<LayerLegend> =
        legendState.value

    private fun currentWebMapUiState(state: State<SelectedWebMapUiState?>): SelectedWebMapUiState? =
        state.value

    private fun onMoreMapActionSelected(
        scope: CoroutineScope,
        dismissSheet: (Boolean) -> Unit,
        mapViewModel: MapViewModel,
        isCompactScreen: Boolean,
        action: MoreMapActionsComposable.Action
    ) {
        // The when covers every Action value. Each branch launches its own coroutine on the
        // caller's scope, and the legend branch also gets isCompactScreen.
        when (action) {
            MoreMapActionsComposable.Action.WEB_MAPS -> {
                scope.launch {
                    openWebMaps(dismissSheet, mapViewModel)
                }
            }

            MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> {
                scope.launch {
                    openOfflineMapAreas(dismissSheet, mapViewModel)
                }
            }

            MoreMapActionsComposable.Action.BASE_MAPS -> {
                scope.launch {
                    openBaseMaps(dismissSheet, mapViewModel)
                }
            }

            MoreMapActionsComposable.Action.LEGEND -> {
                scope.launch {
                    openLegend(isCompactScreen, dismissSheet, mapViewModel)
                }
            }
        }
    }

    private fun forwardMapEvent(
        mapViewModel: MapViewModel,
        event: MapEvent
    ) {
        mapViewModel.onMapEvent(event)
    }

    /**
     * The cast throws ClassCastException if the current content is not ActionSheetContent.
     */
    private fun onActionSheetSelected(
        scope: CoroutineScope,
        bottomSheetContent: BottomSheetContent,
        dismissSheet: (Boolean) -> Unit,
        selected: String
    ) {
        // Dismissal is only launched here, so onActionSelected runs before the sheet has finished
        // closing.
        scope.launch { dismissAfterSelect(dismissSheet) }
        (bottomSheetContent as BottomSheetContent.ActionSheetContent).onActionSelected.invoke(selected)
    }

    /**
     * Backs the flag that shows or hides the attachments sheet. The setter below writes the same
     * MutableState.
     */
    private fun isAttachmentsSheetShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setAttachmentsSheetShown(
        state: MutableState<Boolean>,
        shown: Boolean
    ) {
        state.value = shown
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
        selected: String
    ) {
        // Analytics are recorded for every selection, including strings that match no quick action
        // and fall to else.
        onOptionSelectedTrackAnalytics(selected)
        // The selection is matched by QuickActionItems displayName text, so a changed label that
        // no branch matches is silently ignored.
        when(selected) {
            QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                scope.launch { openInWebApp(openInWebAppUrl, localUriHandler) }
            }

            QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> {
                // Changes the sheet content right away, without launching a coroutine or
                // dismissing the current sheet.
                mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContentForRelatedActivity)
            }

            QuickActionItems.LOCATE.displayName -> {
                val domainItemData = mapViewModel.getDomainItemData()
                // When the item has a geometry, the route is built by adding domainItemId and then
                // geometry as query parameters to the locate path. For example, item 42 gives a
                // route carrying domainItemId=42 followed by its geometry.
                if (domainItemData?.geometry != null) {
                    val route = addQueryParamToRoutePath("/advance-locate-map-view", "domainItemId", domainItemData.internalid.toString())
                    onNavigate(addQueryParamToRoutePath(route, "geometry", domainItemData.geometry ?: ""))
                } else {
                    // If there is no domain item or it has no geometry, the view model decides
                    // where to go through onNavigate.
                    mapViewModel.onAdvancedLocate(onNavigate)
                }
            }

            QuickActionItems.ATTACH.displayName -> {
                // The sheet state and the visibility flag are both passed on, so the helper can
                // change what is shown and animate the sheet.
                scope.launch { showAttachments(attachmentsSheetState, showAttachmentsSheet) }
            }

            QuickActionItems.DIRECTIONS.displayName -> {
                scope.launch { openDirections(mapViewModel) }
            }

            else -> Unit
        }
    }

    /**
     * Launches on the view model's scope instead of the caller's scope, but still passes the
     * caller's scope on to selectActivityType.
     */
    private fun onActivityTypeSelected(
        mapViewModel: MapViewModel,
        scope: CoroutineScope,
        dismissSheet: (Boolean) -> Unit,
        item: ActivityTypeDisplayItem
    ) {
        mapViewModel.viewModelScope.launch { selectActivityType(mapViewModel, scope, item, dismissSheet) }
    }

    /**
     * Calls ModalBottomSheetContent with unchanged arguments; the last argument is passed by
     * position, so it must stay in that parameter slot.
     */
    @Composable
    private fun reRunModalBottomSheetContent(
        bottomSheetContent: BottomSheetContent,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        dismissSheet: (Boolean) -> Unit,
        onNavigateForResult: (route: String, onResult: (Any) -> Unit) -> Unit,
        onOptionSelectedTrackAnalytics: (String) -> Unit
    ) {
        ModalBottomSheetContent(
            bottomSheetContent = bottomSheetContent,
            mapViewModel = mapViewModel,
            onNavigate = onNavigate,
            dismissSheet = dismissSheet,
            onNavigateForResult = onNavigateForResult,
            onOptionSelectedTrackAnalytics
        )
    }

    /**
     * Logs the action id, then sends a DomainItemActionEvent carrying both navigation callbacks so
     * the view model can navigate or wait for a result.
     */
    private fun onFloatingWindowAction(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (
            route: String,
            onResult: (Any) -> Unit
        ) -> Unit,
        actionId: String
    ) {
        info("Action selected: $actionId")
        mapViewModel.onMapEvent(MapEvent.DomainItemActionEvent(actionId, onNavigate, onNavigateForResult))
    }

    /**
     * Has the same body as onFloatingWindowAction.
     */
    private fun onFloatingWindowActionSecond(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (
            route: String,
            onResult: (Any) -> Unit
        ) -> Unit,
        actionId: String
    ) {
        info("Action selected: $actionId")
        mapViewModel.onMapEvent(MapEvent.DomainItemActionEvent(actionId, onNavigate, onNavigateForResult))
    }

    /**
     * Has the same body as onFloatingWindowAction.
     */
    private fun onFloatingWindowActionThird(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (
            route: String,
            onResult: (Any) -> Unit
        ) -> Unit,
        actionId: String
    ) {
        info("Action selected: $actionId")
        mapViewModel.onMapEvent(MapEvent.DomainItemActionEvent(actionId, onNavigate, onNavigateForResult))
    }

    /**
     * Passes every argument by position, so their order must match the parameter order of
     * LaunchAsFloatingWindow; reordering parameters of the same type would swap callbacks without
     * a compile error.
     */
    @Composable
    private fun reRunLaunchAsFloatingWindow(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        dismissWindow: () -> Unit,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (route: String, onResult: (Any) -> Unit) -> Unit,
        onSaveFeatures: (DomainItemData?) -> Unit,
        onBackWithResult: (domainItemData: DomainItemData?) -> Unit,
        onGloballyPositioned: (domainItemData: DomainItemData?) -> Unit
    ) {
        LaunchAsFloatingWindow(
            mapViewModel,
            shouldShowActions,
            dismissWindow,
            onNavigate,
            onNavigateForResult,
            onSaveFeatures,
            onBackWithResult,
            onGloballyPositioned
        )
    }
}
