/*
 * Draws the map screen's scaffold body and connects it to MapViewModel. The map is padded up by
 * the current sheet height, with action and level overlays, a location status strip and a snackbar
 * host drawn on top. LaunchedEffects collect the view model's flows and states and send MapEvents
 * back through onMapEvent. The caller's MutableStates (mapEnabled, noInteractionMapArea,
 * snackbarBottomPadding, mapPositionInRoot) pass enablement and layout data between this content
 * and ArcGisMapView. bottomSheetContent decides whether the sheet appears as a floating window, a
 * bottom sheet scaffold or a modal sheet dialog. Confirmation, loading and web map access dialogs
 * are composed last, so they sit above everything else.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ArcGisMapView
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.ShowLoadingDialog
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.WebMapAccessRestrictedDialog
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Groups the map screen composables; MapContent is private, so only code inside this object can
 * call it.
 */
object MapScreen {


    // Scaffold content of the map screen: the map with its overlays, the bottom sheets and the dialogs.
    @Composable
    private fun MapContent(
        modifier: Modifier,
        mapViewModel: MapViewModel,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        shouldShowActions: Boolean?,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        onSaveFeatures: (Any?) -> Unit,
        onBackWithResult: (Any?) -> Unit,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        bottomSheetNavigator: Navigator,
        onBack: () -> Unit,
        modalBottomSheetState: SheetState,
        scope: CoroutineScope,
        commonMapUiState: State<CommonMapUiState>,
        sheetHeightInDp: State<Dp>,
        snackBarDelegate: SnackbarDelegate,
        snackBar: State<SnackbarState?>,
        scaffoldState: ScaffoldState,
        mapEnabled: MutableState<Boolean>,
        shouldEnableMapViewInteraction: Boolean,
        shouldShowMapMoreActionsBtn: Boolean,
        onSave: (Any?) -> Unit,
        noInteractionMapArea: MutableState<Rect?>,
        snackbarBottomPadding: MutableState<Dp>,
        mapPositionInRoot: MutableState<Offset>
    ) {
        // Extra space kept under the map so the LocationStatus strip, which is aligned to the
        // bottom of the outer box, does not cover the map.
        val locationStatusPaddingBottom: Dp = 25.dp
        // Example: with a 200.dp sheet outside draw mode the map gets 225.dp of bottom padding; in
        // DRAW_MODE it gets 200.dp, because LocationStatus is not drawn in that mode (see the
        // matching check below).
        val mapContainerPadding: Dp =
            if (commonMapUiState.value.mapMode.value != MapMode.DRAW_MODE) {
                (sheetHeightInDp.value + locationStatusPaddingBottom)
            } else {
                sheetHeightInDp.value
            }

        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            //Common map view
            Box(
                modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
            ) {
                // Only this inner box is padded, so the map ends above the sheet and status strip,
                // while the snackbar and status overlays still use the full outer box.
                Box(
                    modifier = modifier.fillMaxSize().padding(
                        start = 0.dp, top = 0.dp, end = 0.dp, bottom = mapContainerPadding
                    ).background(Color.White), contentAlignment = Alignment.Center
                ) {
                    // mapEnabled and noInteractionMapArea are written further down by the dialog
                    // and floating-window branches; this call passes their current values so the
                    // map can turn input off or ignore the floating window's area.
                    ArcGisMapView(mapViewModel, mapEnabled.value, noInteractionMapArea.value, onSave = onSave)
                    // The BoxScope is passed in so the overlays can align themselves inside the
                    // padded map box.
                    MapActions(this, mapViewModel, shouldShowMapMoreActionsBtn)
                    LevelPickerChip(this, mapViewModel, commonMapUiState.value)
                }
                //Location status at the bottom of the map screen
                if (commonMapUiState.value.mapMode.value != MapMode.DRAW_MODE)
                    // Aligned to the bottom of the unpadded outer box, so it sits in the 25.dp
                    // strip reserved by mapContainerPadding.
                    LocationStatus(modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter))


                // Snackbar (always overlays the map view if showing)
                if (snackBar.value != null) {
                    // Localized text from messageResource is preferred over the plain message;
                    // when both are null no snackbar is requested.
                    snackBar.value?.let {
                        val message = it.messageResource?.let {
                            text(it)
                        } ?: it.message
                        message?.let { text ->
                            LaunchedEffect(snackBar.value) {
                                // Keyed on the snackbar state, so recomposing with the same state
                                // does not show it again, while a new state cancels and restarts
                                // the request.
                                snackBarDelegate.showSnackbar(text, snackBar.value)
                            }
                        }
                    }
                }

                //received from map in ui state
                LaunchedEffect(Unit) {
                    // Collected for as long as this content stays composed; each emitted padding
                    // lifts the CustomSnackbar below so it clears map UI reported by the view
                    // model.
                    mapViewModel.updateMapViewBottomPadding.collect { bottomPadding ->
                        snackbarBottomPadding.value = bottomPadding
                    }
                }

                Box(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp).align(Alignment.BottomCenter)
                ) {
                    // Shows what arrives in the scaffold's snackbarHostState; the remembered
                    // onShowCustomSnackbar lambda keeps the same identity across recompositions
                    // and sends ShowCustomSnackBar(null) to the view model.
                    CustomSnackbar(
                        snackBarType = SnackbarType.INFO,
                        snackBarHostState = scaffoldState.snackbarHostState,
                        modifier = Modifier.align(Alignment.Center).padding(
                            start = 16.dp, top = 0.dp, end = 16.dp, bottom = snackbarBottomPadding.value
                        ),
                        onShowCustomSnackbar = remember(mapViewModel) {
                            { mapViewModel.onMapEvent(MapEvent.ShowCustomSnackBar(null)) }
                        })
                }
            }
        }

        // Runs again each time domainItemId changes; when it becomes null, nothing is sent.
        LaunchedEffect(mapViewModel.domainItemId) {
            if (mapViewModel.domainItemId != null) {
                mapViewModel.onMapEvent(MapEvent.OnDomainItemIdSet)
            }
        }
        LaunchedEffect(Unit) {
            // Only true emissions trigger reloading GIS items from the database; false is ignored.
            mapViewModel.fetchFeaturesFlow.collect {
                if (it)
                    mapViewModel.onMapEvent(MapEvent.FetchGisItemsFromDB)
            }
        }

        // bottomSheetContent is read when the emission arrives, not when the effect started, so
        // the latest sheet content is shown.
        LaunchedEffect(mapViewModel.showBottomSheetInModuleView) {
            mapViewModel.showBottomSheetInModuleView.collect {
                if (it) {
                    showBottomSheetContent(mapViewModel.bottomSheetContent.value)
                }
            }
        }
        // Runs on first composition and again each time the child domain item list value changes,
        // refreshing the drawn features.
        LaunchedEffect(mapViewModel.uiState.value.childDomainItems.value) {
            mapViewModel.onMapEvent(MapEvent.RefreshMapFeatures)
        }

        // Collecting as state makes new saved-query results a key of the effect below, so it
        // reruns when they change.
        val updatedSavedQueriesFeatures by mapViewModel.uiState.value.savedQueriesFeaturesFlow.collectAsState()
        val currentMapMode = mapViewModel.uiState.value.mapMode.value

        LaunchedEffect(currentMapMode, updatedSavedQueriesFeatures) {
            // Reads the flow's current value and the live map mode instead of captured copies; an
            // empty result list leaves earlier search results unchanged.
            val savedQueriesFeatures = mapViewModel.uiState.value.savedQueriesFeaturesFlow.value
            if (mapViewModel.uiState.value.mapMode.value == MapMode.SEARCH_SAVED_QUERIES_MODE
                && savedQueriesFeatures.isNotEmpty()) {
                mapViewModel.setSearchQueryResults(savedQueriesFeatures)
            }
        }

        // Every emission triggers OnLayersInfoRequested; the emitted value itself is not used.
        LaunchedEffect(Unit) {
            mapViewModel.layerInfoFlow.collect {
                mapViewModel.onMapEvent(MapEvent.OnLayersInfoRequested)
            }
        }

        val expandableListNavigationRequest = mapViewModel.expandableListNavigationRequest
        // The effect reruns whenever the flag changes and does nothing while it is false; after
        // navigating, the view model is told the request was handled.
        LaunchedEffect(expandableListNavigationRequest) {
            if (expandableListNavigationRequest) {
                bottomSheetNavigator.navigate(mapViewModel.expandableListRoute)
                mapViewModel.onExpandableListNavigationHandled()
            }
        }

        // onDispose runs when domainItemId changes or this content leaves composition; the id is
        // kept while AdvancedSearchContent is open, but the share indicator is always reset.
        DisposableEffect(mapViewModel.domainItemId) {
            onDispose {
                if (mapViewModel.bottomSheetContent.value != BottomSheetContent.AdvancedSearchContent) // Do not clear on AdvancedSearchContent
                    mapViewModel.clearDomainItemId()
                //Reset share GIS Items indicator
                mapViewModel.onMapEvent(MapEvent.ResetShareGisItemsIndicator)
            }
        }

        // BottomSheetContent.None means no sheet of any kind is composed.
        if (mapViewModel.bottomSheetContent.value != BottomSheetContent.None) {
            if (mapViewModel.bottomSheetContent.value.isScaffold()) {
                val isTablet = deviceType() == DeviceType.TABLET
                val rightSideSheetTypesForTablet = listOf(BottomSheetContent.AdvancedLocateContent::class)
                val rightSideSheetTypesForAnyDevice = listOf(
                    BottomSheetContent.GisItemHeaderContent::class,
                    BottomSheetContent.ChildDomainItemHeaderContent::class,
                    BottomSheetContent.DomainItemHeaderContent::class
                )

                // Matching is by KClass, so any instance of these content types qualifies
                // regardless of its data; AdvancedLocateContent floats only on tablets, the three
                // header types on every device.
                val isRightSideContentInTablet = isTablet && mapViewModel.bottomSheetContent.value::class in rightSideSheetTypesForTablet
                val isRightSideContentInAnyDevice = mapViewModel.bottomSheetContent.value::class in rightSideSheetTypesForAnyDevice
                if (isRightSideContentInTablet || isRightSideContentInAnyDevice) {
                    // A null shouldShowActions counts as true. The layout callback stores the
                    // window's bounds in map coordinates; for example, a window at root (400, 100)
                    // over a map placed at root (0, 56) gives a rect starting at (400, 44).
                    LaunchAsFloatingWindow(
                        mapViewModel,
                        shouldShowActions ?: true,
                        onClose = remember(mapViewModel) {
                            {
                                // The header content is cleared before the shared onCloseSheet
                                // handling runs.
                                mapViewModel.clearHeaderContent()
                                onCloseSheet(mapViewModel)
                            }
                        },
                        onNavigate = onNavigate,
                        onNavigateForResult = onNavigateForResult,
                        onSaveFeatures = onSaveFeatures,
                        onBackWithResult = onBackWithResult
                    ) { coordinates ->
                        // Area of the floating window, relative to the map, that the map must not react to
                        noInteractionMapArea.value = coordinates.boundsInRoot().translate(-mapPositionInRoot.value)
                    }
                } else
                    LaunchAsBottomSheetScaffold(
                        mapViewModel,
                        bottomSheetScaffoldState,
                        bottomSheetScope,
                        peekHeight,
                        onNavigate,
                        onNavigateForResult,
                        onBackWithResult,
                        bottomSheetNavigator,
                        onBack,
                        remember(bottomSheetScope, bottomSheetScaffoldState, mapViewModel) {
                            {
                                // partialExpand is a suspend call, so it is launched in the
                                // sheet's scope; onCloseSheet runs right away without waiting for
                                // the animation to finish.
                                bottomSheetScope.launch {
                                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                                }
                                onCloseSheet(mapViewModel)
                            }
                        })
            } else {
                val showSheet = mapViewModel.bottomSheetContent.value != BottomSheetContent.None
                val title = getDragHandleTitle(mapViewModel)
                val dragHandleTestTag = getDragHandleTestTag(mapViewModel)
                // Content that is not a scaffold type is shown as a modal sheet; dismissing from
                // the dialog and from inside its content both go through dismissModalBottomSheet
                // with the same scope and state.
                ResponsiveBottomSheetDialog(
                    showSheet = showSheet,
                    modalBottomSheetState = modalBottomSheetState,
                    title = title,
                    dragHandleTestTag = dragHandleTestTag,
                    onDismiss = remember(mapViewModel, scope, modalBottomSheetState) {
                        { dismissModalBottomSheet(scope, mapViewModel, modalBottomSheetState) }
                    }
                ) { shouldShow: Boolean ->
                    if (shouldShow) {
                        // The content is composed only while the dialog reports that it should be
                        // shown.
                        MapBottomSheetContent(
                            mapViewModel = mapViewModel,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                            onDismiss = { dismissModalBottomSheet(scope, mapViewModel, modalBottomSheetState) }
                        )
                    }
                }
            }
        }

        (mapViewModel.discardChangesDialogState.value)?.let {
            // Written during composition: while the discard dialog exists the map takes no input,
            // and the run branch below restores shouldEnableMapViewInteraction on any composition
            // without the dialog.
            mapEnabled.value = false
            Dialog(
                onDismissRequest = remember(mapViewModel) {
                    {
                        // Clearing the state removes the dialog, and the next composition enables
                        // the map again.
                        mapViewModel.updateDiscardChangesDialogState(null)
                    }
                },
                properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
            ) {
                // The primary button clears the dialog and then leaves the screen through onBack;
                // the secondary button only clears it.
                DiscardChangesDialogContent(
                    message = it.message,
                    primaryButtonText = it.primaryButtonText,
                    primaryButtonContentDescription = it.primaryButtonContentDescription,
                    onPrimaryButtonClick = {
                        mapViewModel.updateDiscardChangesDialogState(null)
                        onBack()
                    },
                    secondaryButtonText = it.secondaryButtonText,
                    secondaryButtonContentDescription = it.secondaryButtonContentDescription,
                    onSecondaryButtonClick = remember(mapViewModel) {
                        {
                            mapViewModel.updateDiscardChangesDialogState(null)
                        }
                    },
                    message2 = it.message2
                )
            }

        } ?: run {
            mapEnabled.value = shouldEnableMapViewInteraction
        }

        mapViewModel.dialogDelegate.dialogState.value?.let {
            // The dialog driven by dialogDelegate does not touch mapEnabled, unlike the discard
            // dialog above.
            Dialog(
                onDismissRequest = remember(mapViewModel) {
                    {
                        mapViewModel.dialogDelegate.updateDialogState(null)
                    }
                },
                properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
            ) {
                // The primary button navigates with the state's route and argument, clears the
                // dialog, then calls onSave with null.
                DiscardChangesDialogContent(
                    message = it.message,
                    primaryButtonText = it.primaryButtonText,
                    primaryButtonContentDescription = it.primaryButtonContentDescription,
                    onPrimaryButtonClick = {
                        onNavigateForResult(it.routeString, it.argument)
                        mapViewModel.dialogDelegate.updateDialogState(null)
                        onSave.invoke(null)
                    },
                    secondaryButtonText = it.secondaryButtonText,
                    secondaryButtonContentDescription = it.secondaryButtonContentDescription,
                    onSecondaryButtonClick = {
                        mapViewModel.dialogDelegate.updateDialogState(null)
                    },
                    message2 = null
                )
            }
        }

        if (mapViewModel.progressBarState.value) {
            // The dismiss callback is empty, so a dismiss request does not close the loading
            // dialog; only progressBarState becoming false does.
            ShowLoadingDialog(text(SharedRes.strings.loading_text), {})
        }

        // Collected as Compose state so that a visibility change recomposes this branch.
        val webMapAccessRestrictedDialogState = mapViewModel.webMapAccessRestrictedDialogState.collectAsState()
        if (webMapAccessRestrictedDialogState.value.isVisible()) {
            val dialogProperties = webMapAccessRestrictedDialogState.value.dialogProperties
            // Both callbacks are remembered per view model and only forward to it, so the view
            // model decides authentication and dismissal.
            WebMapAccessRestrictedDialog(
                dialogProperties = dialogProperties,
                onAuthenticate = remember(mapViewModel) { { mapViewModel.onAuthenticate() } },
                onDismiss = remember(mapViewModel) { { mapViewModel.dismissWebMapAccessRestrictedDialog() } }
            )
        }
    }
}
