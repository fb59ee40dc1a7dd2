/*
 * Renders the body of the map screen's modal bottom sheet by choosing one composable for each kind
 * of bottom sheet content and wiring its callbacks to the map view model. Most branches read their
 * data from the view model's current UI state or from its flows, and they send user choices back
 * as map events or direct view model calls. The dismissSheet, onNavigate and onNavigateForResult
 * callbacks passed in by the caller let a branch close the sheet, change route or await a result.
 * The more-actions branch also manages a second, nested attachments sheet through a saveable flag
 * and its own sheet state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalUriHandler
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.BasemapListBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapLegendComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import com.welvavex.kmp.compose.ui.content.domainitem.MoreActionSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Groups the bottom sheet composable under the screen's class and holds no state of its own, so
 * every piece of sheet state lives in composition or in the view model.
 */
class MapScreen {

    // Picks the content of the bottom sheet from its kind.
    @Composable
    fun ModalBottomSheetContent(
        bottomSheetContent: BottomSheetContent,
        mapViewModel: MapViewModel,
        onNavigate: (route: String) -> Unit,
        dismissSheet: () -> Unit,
        onNavigateForResult: suspend (path: String) -> Any?
    ) {
        // Treats only phones as compact. The download action in the more-actions branch passes
        // this value to onCacheMapArea.
        val isCompactScreen = deviceType() == DeviceType.PHONE

        // Starts as true, so the offline map action is visible until hideCachedMapAreaInMap first
        // emits. After that it holds the inverse of the latest emitted value.
        var showOfflineMapArea = remember { mutableStateOf(true) }
        // Keyed on Unit, so it starts collecting once when this composable enters composition and
        // is cancelled when the composable leaves. With collectLatest, only the most recent value
        // is applied. Collection runs whatever sheet kind is shown, but only the more-actions
        // branch reads the result.
        LaunchedEffect(Unit) {
            mapViewModel.hideCachedMapAreaInMap.collectLatest { hideCachedMapArea ->
                showOfflineMapArea.value = hideCachedMapArea.not()
            }
        }

        when (bottomSheetContent) {
            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // Reads a snapshot of the state and casts it to CommonMapUiState so that this
                // branch can use mapLayers.
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                // When mapLayers is null, nothing is drawn in the sheet. Each callback below is
                // remembered with mapViewModel as its key, so the child keeps the same lambda
                // instance across recompositions.
                uiState.mapLayers?.values?.let { mapLayerSelectionModel ->
                    MapLayerContent(
                        mapLayers = mapLayerSelectionModel,
                        onSelectionChanged = remember(mapViewModel) {
                            { it: MapLayerSelectionModel ->
                                mapViewModel.onMapEvent(
                                    MapEvent.OnLayerSelectionChanged(
                                        it
                                    )
                                )
                            }
                        },
                        onLayersChanged = remember(mapViewModel) {
                            { it: List<MapLayerSelectionModel> ->
                                mapViewModel.onMapEvent(
                                    MapEvent.OnMapLayersChanged(
                                        it
                                    )
                                )
                            }
                        },
                        onSearch = remember(mapViewModel) {
                            {
                                // A search request carries no payload. The view model decides what
                                // searching the layers means.
                                mapViewModel.onMapEvent(MapEvent.OnLayerSearch)
                            }
                        }
                    )
                }
            }

            is BottomSheetContent.MapLayerConfigurationContent -> {
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                MapLayerConfigurationBottomSheet(
                    onDismiss = remember(dismissSheet) {
                        { dismissSheet() }
                    },
                    onItemSelected = remember(mapViewModel) {
                        { it: BottomSheetContent ->
                            mapViewModel.onMapEvent(
                                MapEvent.OnBottomSheetContentChanged(
                                    it
                                )
                            )
                        }
                    },
                    dataSource = (uiState.selectedWebMapUiState.value as SelectedWebMapUiState?)?.mapDataSource
                )
            }

            is BottomSheetContent.MapLegendBottomSheetContent -> {
                // Each branch repeats this cast because each one needs different fields from the
                // same state.
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                // collectAsState subscribes to the legend flow, so the sheet recomposes when a new
                // legend arrives. A null legend leaves the sheet empty.
                uiState.mapLegend.collectAsState().value?.let {
                    MapLegendComposable.View(
                        mapLegend = it
                    )
                }
            }

            is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
                // The title is null until selectedWebMapTitle emits, so the view may first draw
                // without a title.
                val selectedWebMapTitle = remember { mutableStateOf<String?>(null) }
                // Collection restarts each time this branch enters composition and stops when
                // another sheet kind replaces it.
                LaunchedEffect(Unit) {
                    mapViewModel.selectedWebMapTitle.collect {
                        selectedWebMapTitle.value = it
                    }
                }

                // The action lambda is keyed on isCompactScreen as well, because it captures that
                // value for the download call.
                MoreMapActionsComposable.View(
                    selectedMapTitle = selectedWebMapTitle.value,
                    onDismiss = remember(dismissSheet) { { dismissSheet() } },
                    onAction = remember(
                        dismissSheet,
                        mapViewModel,
                        isCompactScreen
                    ) {
                        { action: MoreMapActionsComposable.Action ->
                            when (action) {
                                // Downloading, removing and refreshing all close the sheet before
                                // calling the view model, so the sheet does not stay open over the
                                // result.
                                MoreMapActionsComposable.Action.DownloadCurrentMapArea -> {
                                    dismissSheet()
                                    mapViewModel.onCacheMapArea(isCompactScreen)
                                }
                                MoreMapActionsComposable.Action.RemoveOfflineCachedMapArea -> {
                                    dismissSheet()
                                    mapViewModel.removeOfflineCachedMapArea()
                                }
                                // Unlike the other actions, this one leaves the sheet open and
                                // only asks the view model to open the manage-maps page.
                                MoreMapActionsComposable.Action.ManageOfflineMaps -> {
                                    mapViewModel.openManageMapsPage()
                                }
                                MoreMapActionsComposable.Action.Refresh -> {
                                    dismissSheet()
                                    mapViewModel.refreshMap()
                                }
                            }
                        }
                    },
                    showOfflineMapAction = showOfflineMapArea.value
                )
            }

            is BottomSheetContent.BasemapListContent -> {
                // Casts the basemap list state so that the list content receives a PersistentList.
                // onSelect forwards whatever the list emits straight to onMapEvent.
                val baseMapListState =
                    mapViewModel.baseMapListState.value as PersistentList<BasemapListItem>
                BasemapListBottomSheetContent(
                    items = baseMapListState,
                    onSelect = remember(mapViewModel) { { mapViewModel.onMapEvent(it) } },
                    onDismiss = remember(dismissSheet) { { dismissSheet() } }
                )
            }

            is BottomSheetContent.ActionSheetContent -> {
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                // When actions is null, nothing is drawn. The callback is also keyed on
                // bottomSheetContent, so a new action sheet gets a lambda that calls its own
                // onAction. The sheet is dismissed before the action runs.
                uiState.actions?.let { actions ->
                    ActionsSheetContent(actions,
                        onAction = remember(dismissSheet, bottomSheetContent) {
                            { action ->
                                dismissSheet()
                                (bottomSheetContent as BottomSheetContent.ActionSheetContent).onAction(
                                    action
                                )
                            }
                        }
                    )
                }
            }

            is BottomSheetContent.MoreActionSheetContent -> {
                // Read from the composition, so the web-app link opens through the platform's URI
                // handler.
                val uriHandler = LocalUriHandler.current
                // Collects the header state, so the more-action sheet recomposes when the selected
                // item's header changes. A null header also gives a null web-app URL.
                val detailsHeader = mapViewModel.detailsHeaderState.collectAsState().value
                val openInWebAppUrl = detailsHeader?.openInWebAppUrl

                // Binds the document delegate's permissions controller to this part of the
                // composition, for use while this branch is shown.
                BindEffect(mapViewModel.documentsFileDelegate.permissionsController)
                // rememberSaveable keeps the attachments flag across recreation of the
                // composition, which plain remember would not do.
                val showAttachmentsSheet = rememberSaveable { mutableStateOf(false) }
                // skipPartiallyExpanded = true makes the attachments sheet open fully, with no
                // half-expanded step.
                val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // This scope is cancelled when the branch leaves composition, and any attachments
                // coroutine still running is cancelled with it.
                val scope = rememberCoroutineScope()
                MoreActionSheetContent(
                    detailsHeader = detailsHeader,
                    openInWebAppUrl = openInWebAppUrl,
                    onNavigate = remember(
                        scope,
                        openInWebAppUrl,
                        uriHandler,
                        mapViewModel,
                        onNavigate,
                        showAttachmentsSheet,
                        attachmentsSheetState
                    ) {
                        { route ->
                            when (route) {
                                // Does nothing when the header has no web-app URL.
                                Properties.Routes.OPEN_IN_WEB_APP -> {
                                    openInWebAppUrl?.let { uriHandler.openUri(it) }
                                }

                                // Navigates only if createRoute returns a non-null route for this
                                // key.
                                Properties.Routes.CERTIFICATES -> {
                                    mapViewModel.createRoute(route)?.let { onNavigate(it) }
                                }

                                // launchAttachmentsSheetEffect is a suspend function, so it runs
                                // in the composition scope. It receives both the sheet state and
                                // the visibility flag. Routes not matched here are ignored.
                                Properties.Routes.ATTACHMENTS -> {
                                    scope.launch {
                                        launchAttachmentsSheetEffect(
                                            attachmentsSheetState,
                                            showAttachmentsSheet
                                        )
                                    }
                                }
                            }
                        }
                    },
                    onDismiss = remember(dismissSheet) { { dismissSheet() } }
                )

                // The attachments sheet is composed only while the flag is true. This keeps it out
                // of the tree the rest of the time.
                if (showAttachmentsSheet.value) {
                    AttachmentsSheetMain(
                        scope = scope,
                        showAttachmentsSheet = attachmentsSheetState,
                        mapViewModel = mapViewModel,
                        onNavigateForResult = onNavigateForResult,
                        openMainBottomSheet = remember(mapViewModel) { { mapViewModel.openMainBottomSheet() } },
                        onShowAttachments = remember(
                            scope,
                            attachmentsSheetState,
                            showAttachmentsSheet
                        ) {
                            {
                                // Goes through the same suspend path as the ATTACHMENTS route, so
                                // both entry points change the nested sheet in the same way.
                                scope.launch {
                                    launchAttachmentsSheetEffect(
                                        attachmentsSheetState,
                                        showAttachmentsSheet
                                    )
                                }
                            }
                        }
                    )
                }
            }

            is BottomSheetContent.CreatableClassificationListContent -> {
                // The delegate draws the list itself, and this branch only supplies the helper and
                // the callbacks.
                mapViewModel.creatableClassificationSheetDelegate.CreatableClassificationSheetContent(
                    createDomainItemHelper = mapViewModel.createDomainItemHelper,
                    onSelect = remember(mapViewModel, dismissSheet) {
                        { item ->
                            mapViewModel.onClassificationSelected(item)
                            // Runs after the selection has reached the view model, so the choice
                            // is recorded before the sheet closes.
                            dismissSheet()
                        }
                    },
                    onDismiss = remember(dismissSheet) {
                        {
                            // Closing without a choice only dismisses the sheet and sends nothing
                            // to the view model.
                            dismissSheet()
                        }
                    }
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> OfflineMapAreasBottomSheetMoreActionContent(
                mapViewModel,
                dismissSheet = dismissSheet
            )

            else -> {}
        }
    }
}
