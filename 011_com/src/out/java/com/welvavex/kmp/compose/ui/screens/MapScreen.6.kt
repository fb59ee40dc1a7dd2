/*
 * Picks one map bottom sheet from a BottomSheetContent value and wires it to the shared
 * MapViewModel. Most branches read their data from the view model's uiState, which they cast to
 * CommonMapUiState and collect as Compose state, so the sheet redraws when those flows emit. Each
 * branch wraps its callbacks in remember, keyed on the values they capture, so child composables
 * keep the same lambda instance until a key changes. Suspending work such as dismissSheet runs in
 * a coroutine scope tied to the composition. Only the more-actions branch holds local state, a
 * saveable flag and sheet state that control a nested attachments sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.MoreActionSheetContent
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
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.compose.ui.content.module.ui.SelectFloorBottomSheet
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stateless holder; all state used by its composable comes from Compose remember calls or from the
 * MapViewModel passed in.
 */
class MapScreen {

    // Draws the bottom sheet that matches the given BottomSheetContent.
    @Composable
    fun ModalBottomSheetContent(
        bottomSheetContent: BottomSheetContent,
        mapViewModel: MapViewModel,
        onNavigate: (route: String) -> Unit,
        dismissSheet: suspend () -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        onOptionSelectedTrackAnalytics: (String) -> Unit,
    ) {
        // True only for DeviceType.PHONE; it is passed to the more-actions handler and is a
        // remember key there, so that handler is rebuilt if the device type changes.
        val isCompactScreen: Boolean = deviceType() == DeviceType.PHONE
        // Scope tied to this composable; its coroutines are cancelled once ModalBottomSheetContent
        // leaves composition, so a pending dismiss does not outlive the sheet.
        val coroutineScope: CoroutineScope = rememberCoroutineScope()
        // Variants not matched below fall to an empty else branch and draw nothing.
        when (bottomSheetContent) {
            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // The cast to CommonMapUiState throws ClassCastException if uiState holds another
                // type; the same precondition applies in every branch that casts.
                val mapLayersState by (mapViewModel.uiState.value as CommonMapUiState).mapLayers.collectAsState()
                // Both flows are collected on every recomposition, whichever mode is active, so
                // switching mode needs no new subscription.
                val gisFilterMapLayersState by (mapViewModel.uiState.value as CommonMapUiState).gisFilterMapLayers.collectAsState()

                // The view model's GIS filter mode decides which of the two collected maps feeds
                // the list.
                val mapLayers =
                    if (mapViewModel.isGisFilterMapMode()) {
                        gisFilterMapLayersState
                    } else {
                        mapLayersState
                    }
                // Nothing is drawn while the layer state for the active mode is null; the list
                // shown and the check handler both use the mode-dependent mapLayers.
                mapLayers?.values?.let { data ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(0.85f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Keyed on mapLayers as well, because the handler captures that map;
                        // without the key a mode switch would leave it holding the old map.
                        val onLayerChecked: (MapLayerSelectionModel) -> Unit =
                            remember(
                                mapViewModel,
                                mapLayers,
                                coroutineScope,
                            ) {
                                { layer: MapLayerSelectionModel
                                    ->
                                    handleLayerChecked(
                                        mapViewModel,
                                        mapLayers,
                                        coroutineScope,
                                        layer,
                                    )
                                }
                            }
                        // Not keyed on mapLayers because this handler only receives the reordered
                        // list and never reads the captured map.
                        val onLayerChanged: (List<MapLayerSelectionModel>) -> Unit =
                            remember(
                                mapViewModel,
                                coroutineScope,
                            ) {
                                { layers: List<MapLayerSelectionModel>
                                    ->
                                    handleLayersChanged(
                                        mapViewModel,
                                        coroutineScope,
                                        layers,
                                    )
                                }
                            }
                        // Sends a single MapEvent.OnLayerSearch; mapViewModel is the only key
                        // because nothing else is captured.
                        val launchLayerSearch: () -> Unit =
                            remember(mapViewModel) {
                                { mapViewModel.onMapEvent(event = MapEvent.OnLayerSearch) }
                            }
                        // data is the values collection of the chosen map, so the list follows the
                        // map's iteration order.
                        MapLayerContent(
                            layerList = data,
                            onLayerChecked = onLayerChecked,
                            onLayerChanged = onLayerChanged,
                            launchLayerSearch = launchLayerSearch,
                        )
                    }
                }
            }

            is BottomSheetContent.MapLayerConfigurationContent -> {
                // Kept as a State rather than delegated, so the value is read at the call below
                // and may be null.
                val webMapState: State<SelectedWebMapUiState?> = (mapViewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.collectAsState()
                // dismissSheet suspends, so it must run inside a coroutine; keying on both the
                // scope and dismissSheet rebuilds the lambda if the caller passes a new dismiss
                // function.
                val onDismiss: () -> Unit =
                    remember(coroutineScope, dismissSheet) {
                        { coroutineScope.launch { dismissSheet() } }
                    }
                // The parameter shadows the outer bottomSheetContent, so the handler gets the
                // content chosen inside the configuration sheet, not the one that opened it.
                val onAction: (BottomSheetContent) -> Unit =
                    remember(mapViewModel) {
                        { bottomSheetContent: BottomSheetContent
                            ->
                            handleLayerConfigurationAction(
                                mapViewModel,
                                bottomSheetContent,
                            )
                        }
                    }
                // A null selected web map gives a null mapDataSource, and the sheet is drawn with
                // no data source.
                MapLayerConfigurationBottomSheet(
                    onDismiss = onDismiss,
                    onAction = onAction,
                    mapDataSource = webMapState.value?.mapDataSource,
                )
            }

            is BottomSheetContent.MapLegendBottomSheetContent -> {
                // The legend is drawn only after the flow emits a non-null value; until then the
                // sheet stays empty.
                val mapLegendState by (mapViewModel.uiState.value as CommonMapUiState).mapLegend.collectAsState()

                // let skips the legend view entirely when mapLegendState is null.
                mapLegendState?.let { data ->
                    MapLegendComposable.View(legend = data)
                }
            }

            is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
                // Delegated with by, so each read below sees the latest collected value, which may
                // be null.
                val webMapState: SelectedWebMapUiState? by (mapViewModel.uiState.value as CommonMapUiState).selectedWebMapUiState.collectAsState()

                // Same dismiss wrapper as the other branches, scoped to the outer coroutineScope.
                val onDismiss: () -> Unit =
                    remember(coroutineScope, dismissSheet) {
                        { coroutineScope.launch { dismissSheet() } }
                    }

                // Every captured value is a key, so isCompactScreen changing alone is enough to
                // rebuild the handler.
                val onAction: (MoreMapActionsComposable.Action) -> Unit =
                    remember(
                        coroutineScope,
                        dismissSheet,
                        mapViewModel,
                        isCompactScreen,
                    ) {
                        { action: MoreMapActionsComposable.Action
                            ->
                            handleMoreMapAction(
                                coroutineScope,
                                dismissSheet,
                                mapViewModel,
                                isCompactScreen,
                                action,
                            )
                        }
                    }
                // webMapState is passed positionally and may be null; the view receives it
                // unchanged.
                MoreMapActionsComposable.View(
                    webMapState,
                    onDismiss = onDismiss,
                    onAction = onAction,
                )
            }

            is BottomSheetContent.BasemapListContent -> {
                // Read through .value when composing, with no collectAsState call, unlike the
                // flows in the other branches.
                val baseMapListData: PersistentList<BasemapListItem> = mapViewModel.getBaseMapListState().value
                // Forwards every MapEvent from the basemap list to one handler, so new basemap
                // events need no extra wiring here.
                val onEvent: (MapEvent) -> Unit =
                    remember(mapViewModel) {
                        { event: MapEvent
                            ->
                            handleBasemapEvent(
                                mapViewModel,
                                event,
                            )
                        }
                    }
                // Rebuilt only when the scope or dismissSheet changes.
                val onDismiss: () -> Unit =
                    remember(coroutineScope, dismissSheet) {
                        { coroutineScope.launch { dismissSheet() } }
                    }
                // The list and both callbacks are the only inputs; the basemap sheet reads nothing
                // else from uiState.
                BasemapListBottomSheetContent(
                    baseMapListData = baseMapListData,
                    onEvent = onEvent,
                    onDismiss = onDismiss,
                )
            }

            is BottomSheetContent.ActionSheetContent -> {
                (mapViewModel.uiState.value as CommonMapUiState).actions?.let { data ->
                    val onAction: (actionId: String?) -> Unit =
                        remember(coroutineScope, dismissSheet, bottomSheetContent) {
                            { actionId: String?
                                ->
                                handleSheetAction(
                                    coroutineScope,
                                    bottomSheetContent,
                                    dismissSheet,
                                    actionId,
                                )
                            }
                        }
                    // Drawn only when uiState.actions is non-null; the handler is keyed on
                    // bottomSheetContent so it always receives the sheet content that is currently
                    // showing.
                    ActionsSheetContent(
                        actions = data,
                        onAction = onAction,
                    )
                }
            }

            is BottomSheetContent.MoreActionSheetContent -> {
                // Taken from the composition local, so opening the web-app URL uses whatever
                // UriHandler the host platform supplies.
                val uriHandler: UriHandler = LocalUriHandler.current
                // A null header leaves openInWebAppUrl null as well; both are passed on as they
                // are.
                val detailsHeader: DetailsHeader? = mapViewModel.getDetailsHeaderState()
                    .collectAsState().value
                // Listed as a remember key below, so a new URL rebuilds the option handler with
                // the current link.
                val openInWebAppUrl: String? = detailsHeader?.openInWebAppUrl

                // Called on each composition of this branch with the documents delegate's
                // permissions controller.
                BindEffect(mapViewModel.documentsFileDelegate.permissionsController)

                // rememberSaveable keeps the flag across activity recreation, so an open
                // attachments sheet is still requested after a configuration change.
                val showAttachmentsSheet: MutableState<Boolean> =
                    rememberSaveable { mutableStateOf(false) }
                // skipPartiallyExpanded = true means the sheet has no half-open stop; it opens
                // fully or is hidden.
                val attachmentsSheetState: SheetState =
                    rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // A second scope owned by this branch, so its launches, including the attachments
                // sheet hide, are cancelled when this branch leaves composition.
                val coroutineScopeForLaunch: CoroutineScope = rememberCoroutineScope()

                // The handler gets both the saveable flag and the sheet state, so choosing an
                // option can change the nested attachments sheet from outside it.
                val onOptionSelected: (actionId: String) -> Unit =
                    remember(
                        onOptionSelectedTrackAnalytics,
                        coroutineScopeForLaunch,
                        openInWebAppUrl,
                        uriHandler,
                        mapViewModel,
                        onNavigate,
                        showAttachmentsSheet,
                        attachmentsSheetState,
                    ) {
                        { actionId: String ->
                            handleMoreActionOption(
                                onOptionSelectedTrackAnalytics,
                                coroutineScopeForLaunch,
                                mapViewModel,
                                onNavigate,
                                openInWebAppUrl,
                                uriHandler,
                                attachmentsSheetState,
                                showAttachmentsSheet,
                                actionId,
                            )
                        }
                    }
                // Uses the branch scope rather than the outer one, matching the other launches in
                // this branch.
                val onDismiss: () -> Unit =
                    remember(coroutineScopeForLaunch, dismissSheet) {
                        { coroutineScopeForLaunch.launch { dismissSheet() } }
                    }

                // The header and URL may both be null; the content is drawn either way.
                MoreActionSheetContent(
                    detailHeader = detailsHeader,
                    openInWebAppUrl = openInWebAppUrl,
                    onOptionSelected = onOptionSelected,
                    dismissSheet = onDismiss,
                )

                // The attachments sheet is composed after the action sheet and only while the flag
                // is true.
                if (showAttachmentsSheet.value) {
                    // Going back reopens the map's main sheet through the view model rather than
                    // clearing the flag here.
                    val backFromAttachments: () -> Unit =
                        remember(mapViewModel) { { mapViewModel.openMainBottomSheet() } }

                    // The flag is cleared only after hide() returns, so AttachmentsSheetMain stays
                    // composed for its closing animation; clearing it first would remove the sheet
                    // mid-animation.
                    val dismissAttachmentsSheet: () -> Unit =
                        remember(
                            coroutineScopeForLaunch,
                            attachmentsSheetState,
                            showAttachmentsSheet,
                        ) {
                            {
                                // hide() suspends until the animation ends, which is why this
                                // needs a coroutine.
                                coroutineScopeForLaunch.launch {
                                    // Hide the sheet first, then clear its visibility flag
                                    attachmentsSheetState.hide()
                                    showAttachmentsSheet.value = false
                                }
                            }
                        }
                    // Receives the same scope and sheet state used by the dismiss lambda, so both
                    // act on one sheet instance.
                    AttachmentsSheetMain(
                        coroutineScope = coroutineScopeForLaunch,
                        sheetState = attachmentsSheetState,
                        mapViewModel = mapViewModel,
                        onNavigateForResult = onNavigateForResult,
                        backFromAttachments = backFromAttachments,
                        dismissAttachmentsSheet = dismissAttachmentsSheet,
                    )
                }
            }

            is BottomSheetContent.CreatableClassificationListContentForRelatedActivity -> {
                // Both the delegate and the helper come from the view model on each composition
                // and are not remembered here.
                val classificationSheetDelegate: CreatableClassificationSheetDelegate =
                    mapViewModel.getCreatableClassificationSheetDelegate()
                val createDomainItemHelper: CreateDomainItemHelperInterface =
                    mapViewModel.getCreateDomainItemHelper()
                // Keyed on dismissSheet as well, since the handler is given it to close the sheet.
                val onClassificationSelect: (ActivityTypeDisplayItem) -> Unit =
                    remember(mapViewModel, coroutineScope, dismissSheet) {
                        { selectedItem: ActivityTypeDisplayItem
                            ->
                            handleClassificationSelected(
                                mapViewModel,
                                coroutineScope,
                                dismissSheet,
                                selectedItem,
                            )
                        }
                    }
                // popBackStackOnSelect = true is passed to the delegate together with the
                // selection handler.
                classificationSheetDelegate.CreatableClassificationSheetContent(
                    createDomainItemHelper = createDomainItemHelper,
                    onClassificationSelect = onClassificationSelect,
                    popBackStackOnSelect = true,
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // Same dismiss wrapper, handed to the offline areas content as its only callback
                // besides the view model.
                val onDismiss: () -> Unit =
                    remember(coroutineScope, dismissSheet) {
                        { coroutineScope.launch { dismissSheet() } }
                    }
                // Receives the whole view model rather than collected state, so it reads its own
                // data.
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, onDismiss)
            }

            is BottomSheetContent.SelectFloorBottomSheetContent -> {
                val onDismiss: () -> Unit =
                    remember(coroutineScope, dismissSheet) {
                        { coroutineScope.launch { dismissSheet() } }
                    }
                // Like the offline areas sheet, it gets the view model and the dismiss lambda
                // only.
                SelectFloorBottomSheet(mapViewModel, onDismiss)
            }

            else -> {
            }
        }
    }
}
