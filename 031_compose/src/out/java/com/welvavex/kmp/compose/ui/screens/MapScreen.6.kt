/*
 * Picks and renders the body of the map's modal bottom sheet from the BottomSheetContent value it
 * is given. Most branches pull a CommonMapUiState out of the MapViewModel, collect the flows they
 * need as Compose state, and pass callbacks that route user choices back through the view model or
 * through helper functions. Sheet dismissal is a suspend function, so plain UI callbacks wrap it
 * in a launch on a composition-bound scope. The more-actions branch also owns a nested attachments
 * sheet, driven by a saveable flag and its own sheet state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.MoreActionSheetContent
import com.welvavex.kmp.compose.ui.content.map.BasemapListBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapLegendComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.compose.ui.content.module.ui.SelectFloorBottomSheet
import com.welvavex.kmp.permissions.compose.BindEffect
import kotlinx.coroutines.launch
import androidx.compose.material3.ExperimentalMaterial3Api

class MapScreen {
    /**
     * Shows the modal bottom sheet content that matches [bottomSheetContent].
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ModalBottomSheetContent(
        bottomSheetContent: BottomSheetContent,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        dismissSheet: suspend () -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onOptionSelectedTrackAnalytics: (String) -> Unit,
    ) {
        // True only when deviceType() returns PHONE. Every other device type counts as not
        // compact. Only the map more-actions branch uses it, by forwarding it to onMorMapAction.
        val isCompactScreen = deviceType() == DeviceType.PHONE
        // rememberCoroutineScope ties this scope to the composition, so dismissSheet calls
        // launched from it are cancelled if this content leaves composition.
        val coroutineScope = rememberCoroutineScope()
        // Content types with no branch here fall to the empty else branch, which renders nothing.
        when (bottomSheetContent) {
            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // Each branch that needs map state does its own cast of uiState.value to
                // CommonMapUiState.
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                // Both the normal and the GIS filter layer flows are collected whatever the mode.
                // Only the choice below depends on isGisFilterMapMode.
                val mapLayerState by uiState.mapLayers.collectAsState()
                val gisfilterMapLayerState by uiState.gisFilterMapLayers.collectAsState()
                // In GIS filter mode both the listed layers and the selection use the filtered
                // layer set.
                val mapLayers =
                    if (mapViewModel.isGisFilterMapMode) {
                        gisfilterMapLayerState
                    } else {
                        mapLayerState
                    }
                // The listed layers come from the same set the selection is applied to.
                mapLayers?.values?.let {
                    // Caps the layer list at 85% of the available height while it fills the full
                    // width.
                    Box(
                        modifier = Modifier.fillMaxWidth().fillMaxHeight(.85f),
                    ) {
                        // A selection passes the whole mapLayers map along with the chosen item,
                        // so onMapLayerSelected works against the same set that was listed. Layer
                        // changes go to onMapLayersChanged, and a search sends
                        // MapEvent.OnLayerSearch straight to the view model.
                        MapLayerContent(
                            list = it,
                            onMapLayerSelected = {
                                onMapLayerSelected(
                                    mapViewModel,
                                    mapLayers,
                                    coroutineScope,
                                    it,
                                )
                            },
                            onLayersChanged = {
                                onMapLayersChanged(
                                    mapViewModel,
                                    coroutineScope,
                                    it,
                                )
                            },
                            onLayerSearch = {
                                mapViewModel.onMapEvent(MapEvent.OnLayerSearch)
                            },
                        )
                    }
                }
            }

            is BottomSheetContent.MapLayerConfigurationContent -> {
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                // This is kept as a State object and read through .value below. A null selected
                // web map gives a null selectedWebMapDataInput.
                val selectedWebMapUiState = uiState.selectedWebMapUiState.collectAsState()

                // Picking an entry in the configuration sheet hands it to showBottomSheet, so the
                // choice leads to another sheet rather than closing this one.
                MapLayerConfigurationBottomSheet(
                    onMapLayerSelectedEvent = {
                        showBottomSheet(mapViewModel, it)
                    },
                    selectedWebMapDataInput = selectedWebMapUiState.value?.mapDataSource,
                )
            }

            is BottomSheetContent.MapLegendBottomSheetContent -> {
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                val mapLegend by uiState.mapLegend.collectAsState()
                // Nothing is drawn while the legend is null.
                mapLegend?.let { MapLegendComposable.View(it) }
            }

            is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                val selectedWebmapUiState by uiState.selectedWebMapUiState.collectAsState()
                // Share location only dismisses the sheet. Every other action goes to
                // onMorMapAction, which receives the scope, dismissSheet and isCompactScreen, so
                // dismissal for those actions is decided there.
                MoreMapActionsComposable.View(
                    selectedWebmapUiState,
                    shareLocationViewResource = { coroutineScope.launch { dismissSheet() } },
                    moreMapActionsComposable = {
                        mapViewModel.onMorMapAction(
                                coroutineScope = coroutineScope,
                                dismissSheet = dismissSheet,
                                action = it,
                                isCompactScreen = isCompactScreen,
                            )
                    },
                )
            }

            is BottomSheetContent.BasemapListContent -> {
                val baseMapListState = mapViewModel.baseMapListState
                // Basemap events go to handleBasemapEvent. Dismissal is launched on coroutineScope
                // because the callback is not suspend but dismissSheet is.
                BasemapListBottomSheetContent(
                    baseMapList = baseMapListState.value,
                    onMapEvent = {
                        handleBasemapEvent(mapViewModel, it)
                    },
                    dismissSheet = {
                        coroutineScope.launch { dismissSheet() }
                    },
                )
            }

            is BottomSheetContent.ActionSheetContent -> {
                val uiState = mapViewModel.uiState.value as CommonMapUiState
                // When actions is null, the sheet body stays empty. onActionSelected also receives
                // the current bottomSheetContent, so it can tell which sheet the choice came from.
                uiState.actions?.let {
                    ActionsSheetContent(
                        actions = it,
                        onActionSelected = {
                            onActionSelected(
                                coroutineScope,
                                bottomSheetContent,
                                dismissSheet,
                                it,
                            )
                        },
                    )
                }
            }

            is BottomSheetContent.MoreActionSheetContent -> {
                // LocalUriHandler.current can only be read during composition, so it is captured
                // here for the later click callback.
                val uriHandler = LocalUriHandler.current
                val detailsHeaderState =
                    mapViewModel
                        .detailsHeaderState
                        .collectAsState()
                        .value
                // A null header state gives a null URL, and both are passed on unchanged to
                // MoreActionSheetContent.
                val openInWebAppUrl = detailsHeaderState?.openInWebAppUrl

                // Bind the documents permissions controller to this composition.
                BindEffect(permissionsController = mapViewModel.documentsFileDelegate.permissionsController)
                // Decides whether AttachmentsSheetMain is composed at all. rememberSaveable keeps
                // the flag across activity or configuration recreation.
                var showAttachmentsSheet by rememberSaveable { mutableStateOf(false) }
                // skipPartiallyExpanded = true makes the attachments sheet open fully instead of
                // stopping at a half-height state.
                val attachmentsSheetState =
                    rememberModalBottomSheetState(
                        skipPartiallyExpanded = true,
                    )
                // A scope separate from coroutineScope, created only inside this branch. It is
                // used for this sheet, its dismissal and the attachments sheet.
                val scope = rememberCoroutineScope()

                // onMoreActionSelected gets a setter for showAttachmentsSheet, so one of the
                // actions can open the attachments sheet by setting it to true.
                MoreActionSheetContent(
                    detailsHeaderState,
                    openInWebAppUrl,
                    onActionSelected = {
                        onMoreActionSelected(
                            onOptionSelectedTrackAnalytics,
                            scope,
                            mapViewModel,
                            onNavigate,
                            openInWebAppUrl,
                            uriHandler,
                            attachmentsSheetState,
                            { show -> showAttachmentsSheet = show },
                            it,
                        )
                    },
                    dismissSheet = {
                        scope.launch { dismissSheet() }
                    },
                )

                if (showAttachmentsSheet) {
                    // openMainBottomSheet goes back through the view model. The analytics callback
                    // is used here to close this nested sheet.
                    AttachmentsSheetMain(
                        scope = scope,
                        attachmentsSheetState = attachmentsSheetState,
                        viewModel = mapViewModel,
                        onNavigateForResult = onNavigateForResult,
                        openMainBottomSheet = {
                            mapViewModel.openMainBottomSheet()
                        },
                        onOptionSelectedTrackAnalytics = {
                            scope.launch {
                                // hide() suspends until the sheet has finished hiding. Clearing
                                // the flag only afterwards keeps the sheet composed through its
                                // hide animation instead of removing it at once.
                                attachmentsSheetState.hide()
                                showAttachmentsSheet = false
                            }
                        },
                    )
                }
            }

            is BottomSheetContent.CreatableClassificationListContentForRelatedActivity -> {
                // Both the delegate and the helper are taken from the view model, so the sheet and
                // the creation flow share its state.
                val creatableClassificationSheetDelegate = mapViewModel.creatableClassificationSheetDelegate
                val createDomainItemHelper = mapViewModel.createDomainItemHelper
                // disableSelectedList = true is passed on every call. A chosen activity type goes
                // to onActivityTypeSelected together with dismissSheet, so that function can close
                // the sheet itself.
                creatableClassificationSheetDelegate.CreatableClassificationSheetContent(
                    createDomainItemHelperInterface = createDomainItemHelper,
                    onAddRelatedActivitySelected = {
                        onActivityTypeSelected(mapViewModel, coroutineScope, dismissSheet, it)
                    },
                    disableSelectedList = true,
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // This content receives the whole view model, and dismissSheet is wrapped in a
                // launch because the callback is not suspend.
                OfflineMapAreasBottomSheetMoreActionContent(
                    mapViewModel = mapViewModel,
                    dismissSheet = {
                        coroutineScope.launch { dismissSheet() }
                    },
                )
            }

            is BottomSheetContent.SelectFloorBottomSheetContent -> {
                // This follows the same pattern as the offline areas sheet: the view model plus a
                // launched dismissal on coroutineScope.
                SelectFloorBottomSheet(
                    mapViewModel = mapViewModel,
                    dismissSheet = {
                        coroutineScope.launch { dismissSheet() }
                    },
                )
            }

            else -> {}
        }
    }
}
