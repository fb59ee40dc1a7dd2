/*
 * Turns input from the map screen's bottom sheet and floating window into MapViewModel calls.
 * Layer changes are saved through the view model's repository, with the view model's scope passed
 * in, and then reported as map events. Sheet actions close the sheet before they act. Quick
 * actions are matched by their display-name string. Coroutine work runs either in a scope the
 * caller passes or in the view model's own scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

// This excerpt holds the helper bodies that MapScreen uses for its bottom sheet
// and floating window: the callbacks for map layer changes, the more map actions
// menu, action sheets, quick actions, activity types and floating window actions.
// The other parts of the object declare the composables that create these callbacks.
object MapScreen {
    /**
     * Passes the single changed layer to the repository save first, then sends the event that
     * carries that same model. The view model therefore sees the layer state that was just saved.
     */
    private fun layerSelectionChanged(
        mapViewModel: MapViewModel,
        updatedItem: MapLayerSelectionModel
    ) {
        mapViewModel.mapRepository.saveLayerPreference(mapViewModel.viewModelScope, updatedItem)
        mapViewModel.onMapEvent(
            MapEvent.LayerVisibilityOrSearchabilityChanged(
                updatedItem
            )
        )
    }

    /**
     * Saves the whole list, then reduces it to two flags for the select-all controls. For example,
     * with two layers where one is hidden and both are searchable, this sends searchable true and
     * visible false. An empty list yields true for both, because all() on no elements is true.
     */
    private fun layersPreferencesChanged(
        mapViewModel: MapViewModel,
        mapLayerList: List<MapLayerSelectionModel>
    ) {
        mapViewModel.mapRepository.saveLayerPreferences(mapViewModel.viewModelScope, mapLayerList)
        val allSearchable = mapLayerList.all { it.isSearchable }
        val allVisible = mapLayerList.all { it.isVisible }
        mapViewModel.onMapEvent(
            MapEvent.LayerSelectAllChanged(
                allSearchable,
                allVisible
            )
        )

    }

    /**
     * Sends the chosen content to the view model instead of changing sheet state here, so the view
     * model's sheet state decides what is shown.
     */
    private fun updateBottomSheetFromContent(
        mapViewModel: MapViewModel,
        content: BottomSheetContent
    ) {
        mapViewModel.updateBottomSheetState(content)
    }

    // The legend stays on top of the open sheet; the other actions close it first.
    private fun moreMapActionSelected(
        dismissSheet: () -> Unit,
        mapViewModel: MapViewModel,
        isCompactScreen: Boolean,
        action: MoreMapActionsComposable.Action
    ) {
        when (action) {
            MoreMapActionsComposable.Action.WEB_MAPS -> {
                dismissSheet()
                mapViewModel.onMapEvent(MapEvent.ViewWebMapsEvent)
            }

            MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS -> {
                dismissSheet()
                mapViewModel.onMapEvent(MapEvent.ViewOfflineMapAreasEvent)
            }

            MoreMapActionsComposable.Action.BASE_MAPS -> {
                dismissSheet()
                mapViewModel.onMapEvent(MapEvent.ViewBaseMapsEvent)
            }

            MoreMapActionsComposable.Action.LEGEND -> {
                mapViewModel.onMapEvent(MapEvent.ViewMapLegendEvent(isCompactScreen))
            }
        }
    }

    /**
     * Passes any event through unchanged, for callers that already built a MapEvent.
     */
    private fun mapEventForwarded(
        mapViewModel: MapViewModel,
        event: MapEvent
    ) {
        mapViewModel.onMapEvent(event)
    }

    /**
     * Dismisses first, then casts. If the content is not ActionSheetContent, the cast throws, but
     * the sheet has already been dismissed by then.
     */
    private fun actionSheetActionSelected(
        dismissSheet: () -> Unit,
        bottomSheetContent: BottomSheetContent,
        selected: String
    ) {
        dismissSheet()
        (bottomSheetContent as BottomSheetContent.ActionSheetContent).onActionSelected(selected)
    }

    private fun quickActionSelected(
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        openInWebAppUrl: String,
        localUriHandler: UriHandler,
        attachmentsSheetState: SheetState,
        showAttachmentsSheet: MutableState<Boolean>,
        actionName: String
    ) {
        // Compares the name against each QuickActionItems display name in turn. A name that
        // matches none of them does nothing. Open in web app, attach and directions run as
        // coroutines in the passed scope. Create related activity only swaps the sheet content.
        when {
            actionName == QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                scope.launch {
                    openInWebApp(openInWebAppUrl, localUriHandler)
                }
            }

            actionName == QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> {
                mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContent)
            }

            actionName == QuickActionItems.LOCATE.displayName -> {
                val currentData = mapViewModel.getDomainItemData()
                // When the current item has geometry, the route is built here. For example,
                // internalid 42 adds domainItemId "42" to "/advance-locate-map-view", then the
                // geometry string is added as a second parameter. With no item or no geometry, the
                // navigate callback goes to onAdvancedLocate instead.
                if (currentData?.geometry != null) {
                    var data = "/advance-locate-map-view"
                    data =
                        addQueryParamToRoutePath(data, "domainItemId", currentData.internalid.toString())
                    data = addQueryParamToRoutePath(
                        data,
                        "geometry",
                        currentData.geometry ?: ""
                    )
                    onNavigate(data)
                } else {
                    mapViewModel.onAdvancedLocate(onNavigate)
                }
            }

            actionName == QuickActionItems.ATTACH.displayName -> {
                scope.launch {
                    openAttachmentsSheet(attachmentsSheetState, showAttachmentsSheet)
                }
            }

            actionName == QuickActionItems.DIRECTIONS.displayName -> {
                scope.launch {
                    openDirections(mapViewModel)
                }
            }
        }
    }

    private fun activityTypeSelected(
        mapViewModel: MapViewModel,
        dismissSheet: () -> Unit,
        activityType: ActivityTypeDisplayItem
    ) {
        // Runs in viewModelScope rather than a composition scope, so the selection work is tied to
        // the view model's lifetime.
        mapViewModel.viewModelScope.launch {
            onActivityTypeSelected(mapViewModel, dismissSheet, activityType)
        }
    }

    /**
     * Logs the action id, then hands the id and both navigation callbacks to the view model in one
     * DomainItemActionEvent. The view model decides what the action does and which callback to
     * use.
     */
    private fun floatingWindowActionFirst(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        actionId: String
    ) {
        info("Action selected: $actionId")

        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                actionId = actionId,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        )
    }

    /**
     * Has the same body as floatingWindowActionFirst. Only the method it is reached through
     * differs.
     */
    private fun floatingWindowActionSecond(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        actionId: String
    ) {
        info("Action selected: $actionId")

        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                actionId = actionId,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        )
    }

    /**
     * Has the same body as the first and second floating window actions. It logs the id and sends
     * the same kind of event.
     */
    private fun floatingWindowActionThird(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        actionId: String
    ) {
        info("Action selected: $actionId")

        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                actionId = actionId,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        )
    }
}
