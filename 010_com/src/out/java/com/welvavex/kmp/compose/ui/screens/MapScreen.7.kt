/*
 * Renders the body of the map screen's modal bottom sheet by switching on the BottomSheetContent
 * variant and wiring each sheet composable to MapViewModel. Most branches read the view model's
 * current ui state, build remembered callbacks and pass them to a dedicated sheet composable.
 * Every call to the suspend dismissSheet is launched on a composition-bound coroutine scope,
 * because click callbacks are not suspend functions. The more-actions branch also owns a nested
 * attachments sheet, whose visibility lives in saveable state. Variants not matched here render
 * nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalUriHandler
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.MoreActionSheetContent
import com.welvavex.kmp.compose.ui.content.map.BasemapListBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapLegendComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.launch

// Part of the MapScreen class: the Compose content that shows the bottom sheet
// for each kind of BottomSheetContent.
class MapScreen {

    @Composable
    fun ModalBottomSheetContent(
        bottomSheetContent: BottomSheetContent,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        dismissSheet: suspend () -> Unit,
        onNavigateForResult: suspend (String) -> Any,
        onOptionSelectedTrackAnalytics: (String) -> Unit,
    ) {
        // Computed on each recomposition and used as a remember key for the more-actions callback,
        // so that callback is rebuilt if the device type reported here changes.
        val isCompactScreen = deviceType() == DeviceType.PHONE
        // This scope is cancelled when this composable leaves the composition, so a dismiss
        // launched on it stops if the sheet content is removed first.
        val scope = rememberCoroutineScope()
        // Each branch builds its callbacks with remember, keyed on what the lambda captures, so a
        // stable callback instance is passed down until one of those inputs changes.
        when (bottomSheetContent) {
            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // In GIS filter mode, the list and the selections both use gisFilterMapLayers.
                val mapLayers = if (mapViewModel.isGisFilterMapMode()) {
                    // Both the list and the update callback capture this same map, so a selection
                    // is applied to the set the user is looking at.
                    mapViewModel.uiState.value.gisFilterMapLayers.value
                } else {
                    mapViewModel.uiState.value.mapLayers.value
                }
                // The list shows the same layer set the selections are applied to.
                val mapLayerList = mapLayers?.values
                // With no map layers the sheet shows nothing.
                mapLayerList?.let {
                    // mapLayers is a remember key, so a new layer map yields a new callback that
                    // updates that map instead of a stale one.
                    val onLayerSelected: (MapLayerSelectionModel) -> Unit = remember(mapViewModel, mapLayers, scope) {
                        { updatedItem: MapLayerSelectionModel -> scope.launch { mapViewModel.updateMapLayer(mapLayers, updatedItem) } }
                    }
                    // Reordered or changed lists are forwarded as a MapLayerListChanged event from
                    // a coroutine on the composition scope.
                    val onLayersChanged: (List<MapLayerSelectionModel>) -> Unit = remember(mapViewModel, scope) {
                        { layers: List<MapLayerSelectionModel> -> scope.launch { mapViewModel.onMapEvent(MapEvent.MapLayerListChanged(layers)) } }
                    }
                    // Unlike the two callbacks above, this calls onMapEvent directly without
                    // launching a coroutine.
                    val onLayerSearch = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.OnLayerSearch) }
                    }
                    // it is the non-null values collection of the chosen layer map.
                    MapLayerContent(it, onLayerSelected, onLayersChanged, onLayerSearch)
                }
            }
            is BottomSheetContent.MapLayerConfigurationContent -> {
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    { scope.launch { dismissSheet() } }
                }
                // Changing configuration swaps the sheet content through the view model rather
                // than dismissing the sheet.
                val onLayerConfigChanged = remember(mapViewModel) {
                    { content: BottomSheetContent -> mapViewModel.showBottomSheetContent(content) }
                }
                val selectedWebMap = mapViewModel.uiState.value.selectedWebMapUiState.value
                // mapDataSource is null when no web map is selected, and the sheet receives that
                // null as is.
                MapLayerConfigurationBottomSheet(onDismiss, onLayerConfigChanged, selectedWebMap?.mapDataSource)
            }
            is BottomSheetContent.MapLegendBottomSheetContent -> {
                // Collected as state so the legend recomposes when it arrives or changes; while it
                // is null the sheet stays empty.
                val mapLegend by mapViewModel.uiState.value.mapLegend.collectAsState()
                mapLegend?.let {
                    MapLegendComposable.View(legend = it)
                }
            }
            is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
                val selectedWebMapState by mapViewModel.uiState.value.selectedWebMapUiState.collectAsState()
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    { scope.launch { dismissSheet() } }
                }
                // launch returns at once, so moreMapActionSelected runs right away, without
                // waiting for the sheet to finish hiding.
                val onActionSelected: (MoreMapActionsComposable.Action) -> Unit = remember(scope, dismissSheet, mapViewModel, isCompactScreen) {
                    { action: MoreMapActionsComposable.Action ->
                        scope.launch { dismissSheet() }
                        mapViewModel.moreMapActionSelected(isCompactScreen, action)
                    }
                }
                MoreMapActionsComposable.View(selectedWebMapState, onDismiss, onActionSelected)
            }
            is BottomSheetContent.BasemapListContent -> {
                // Reads the current basemap list once per composition of this branch.
                val basemaps = mapViewModel.baseMapListState.value
                val onBasemapItemSelected = remember(mapViewModel) {
                    { mapEvent: MapEvent -> mapViewModel.onMapEvent(mapEvent) }
                }
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    { scope.launch { dismissSheet() } }
                }
                BasemapListBottomSheetContent(
                    basemapListItems = basemaps,
                    onBasemapItemSelected = onBasemapItemSelected,
                    onDismiss = onDismiss
                )
            }
            is BottomSheetContent.ActionSheetContent -> {
                val actionsGroup = mapViewModel.uiState.value.actions
                // When no actions group is present, nothing is shown.
                actionsGroup?.let {
                    val onActionSelected: (String) -> Unit = remember(scope, bottomSheetContent, dismissSheet) {
                        { portalActionId: String ->
                            scope.launch {
                                dismissSheet()
                            }
                        }
                    }
                    ActionsSheetContent(actionsGroup, onActionSelected)
                }
            }
            is BottomSheetContent.MoreActionSheetContent -> {
                val uriHandler = LocalUriHandler.current
                // collectAsState keeps the header current; openInWebAppUrl is null whenever the
                // header is null.
                val detailsHeader = mapViewModel.detailsHeaderState.collectAsState().value
                val openInWebAppUrl = detailsHeader?.openInWebAppUrl
                // The permissions controller of the documents file delegate is bound here, before
                // any attachment option can be selected in this sheet.
                BindEffect(mapViewModel.documentsFileDelegate.permissionsController)

                // rememberSaveable keeps the nested attachments sheet's visibility across state
                // restoration, so an open sheet is shown again.
                val isAttachmentsSheetShown = rememberSaveable { mutableStateOf(false) }
                // With skipPartiallyExpanded set, the attachments sheet is either fully expanded
                // or hidden.
                val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // Separate scope used for the more-actions sheet, its dismissal and the nested
                // attachments sheet animations.
                val moreActionsScope = rememberCoroutineScope()

                val onOpenAttachmentSelected: (String) -> Unit = remember(
                    onOptionSelectedTrackAnalytics,
                    moreActionsScope,
                    mapViewModel,
                    onNavigate,
                    openInWebAppUrl,
                    uriHandler,
                    attachmentsSheetState,
                    isAttachmentsSheetShown
                ) {
                    { selected: String ->
                        onOptionSelectedTrackAnalytics(AnalyticsHandler.ATTACHMENTS_MENU_MORE_INFO)
                        // The view model reports through the show flag: true composes the nested
                        // sheet, false animates it out and then removes it.
                        mapViewModel.openAttachmentOption(moreActionsScope, onNavigate, openInWebAppUrl, uriHandler) { show ->
                            if (show) {
                                isAttachmentsSheetShown.value = true
                            } else {
                                // hide() suspends until the animation ends, so the flag is cleared
                                // only afterwards and the sheet is not cut off mid-animation.
                                moreActionsScope.launch {
                                    attachmentsSheetState.hide()
                                    isAttachmentsSheetShown.value = false
                                }
                            }
                        }
                        // The MORE_INFO event has already been sent for every selection; then, for
                        // example, the OPEN option's persistable name records
                        // ATTACHMENTS_MENU_OPEN, and any other value records
                        // ATTACHMENTS_MENU_EDIT.
                        if (selected == AttachmentOptionType.OPEN.persistableName) {
                            onOptionSelectedTrackAnalytics(AnalyticsHandler.ATTACHMENTS_MENU_OPEN)
                        } else {
                            onOptionSelectedTrackAnalytics(AnalyticsHandler.ATTACHMENTS_MENU_EDIT)
                        }
                    }
                }
                val onDismissSheet: () -> Unit = remember(moreActionsScope, dismissSheet) {
                    {
                        moreActionsScope.launch {
                            dismissSheet()
                        }
                    }
                }
                MoreActionSheetContent(
                    detailsHeader = detailsHeader,
                    openInWebAppUrl = openInWebAppUrl,
                    onOpenAttachmentSelected = onOpenAttachmentSelected,
                    onDismissSheet = onDismissSheet
                )
                // The attachments sheet is composed only while the flag is true, so clearing it
                // removes the sheet from composition.
                if (isAttachmentsSheetShown.value) {
                    val onOpenMain = remember(mapViewModel) {{ mapViewModel.openMainBottomSheet() }}
                    // Uses the same hide-then-clear order as the false case of
                    // openAttachmentOption above.
                    val onDismiss: () -> Unit = remember(moreActionsScope, attachmentsSheetState, isAttachmentsSheetShown){
                        {
                            moreActionsScope.launch {
                                attachmentsSheetState.hide()
                                isAttachmentsSheetShown.value = false
                            }
                        }
                    }
                    // The nested sheet gets the same scope and sheet state that this branch uses
                    // to hide it.
                    AttachmentsSheetMain(
                        scope = moreActionsScope,
                        attachmentsSheetState = attachmentsSheetState,
                        viewModel = mapViewModel,
                        onNavigateForResult = onNavigateForResult,
                        onOpenMain = onOpenMain,
                        onDismiss = onDismiss
                    )
                }
            }
            is BottomSheetContent.CreatableClassificationListContentForRelatedActivity -> {
                val creatableClassificationSheetDelegate = mapViewModel.creatableClassificationSheetDelegate
                val createDomainItemHelper = mapViewModel.createDomainItemHelper
                // The selected type is passed to the view model first, then the sheet dismissal is
                // launched.
                val onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit = remember(mapViewModel, scope, dismissSheet) {
                    { activityTypeDisplayItem: ActivityTypeDisplayItem ->
                        mapViewModel.onActivityTypeSelected(activityTypeDisplayItem)
                        scope.launch {
                            dismissSheet()
                        }
                    }
                }
                // The delegate renders the list with hasCreatableActiveTypes fixed to true and the
                // title shown.
                creatableClassificationSheetDelegate.CreatableClassificationSheetContent(
                    createDomainItemHelper = createDomainItemHelper,
                    onActivityTypeSelected = onActivityTypeSelected,
                    hasCreatableActiveTypes = true,
                    hideTitle = false
                )
            }
            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    {
                        scope.launch {
                            dismissSheet()
                        }
                    }
                }
                // The offline-areas composable gets the view model itself plus a dismiss callback
                // that launches dismissSheet.
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, onDismiss)
            }
            else -> { }
        }
    }
}
