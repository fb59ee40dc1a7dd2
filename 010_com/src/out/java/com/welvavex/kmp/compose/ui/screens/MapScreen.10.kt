/*
 * Lays out the map screen body and connects it to the map view model. Content draws the ArcGIS map
 * with its actions overlay, an optional location status bar and a snackbar host, then starts
 * effects that load data, forward view model flows to callbacks and redraw map layers when keyed
 * state changes. Depending on the current BottomSheetContent and on device or window size, it
 * shows that content as a floating window, a bottom sheet scaffold, a dialog or a modal bottom
 * sheet. Discard-changes, generic and loading dialogs are layered last, and the discard dialog
 * switches off the shared mapEnabled state while it is open.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.navigation.Navigator

/**
 * Namespace object for the map screen composables.
 */
object MapScreen {

    // Scaffold body: the map with its overlays, snackbars, effects, bottom sheets and dialogs.
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    private fun Content(
        modifier: Modifier,
        mapViewModel: MapViewModel,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        shouldShowActions: Boolean?,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, Any?) -> Unit,
        onSaveFeatures: (List<T77PrivatePublicListNode>) -> Unit,
        onBackWithResult: (Any?) -> Unit,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        bottomSheetNavigator: Navigator,
        onBack: () -> Unit,
        modalBottomSheetState: SheetState,
        commonMapUiStateDelegate: State<CommonMapUiState>,
        sheetHeightInDpDelegate: State<Dp>,
        snackBarDelegate: SnackbarDelegate,
        snackBarStateDelegate: State<SnackbarState?>,
        scaffoldState: ScaffoldState,
        mapEnabled: MutableState<Boolean>,
        onSave: (selectedGraphicItems: List<T77PrivatePublicListNode>) -> Unit,
        shouldShowMapMoreActionsBtn: Boolean,
        noInteractionMapAreaDelegate: MutableState<Boolean>,
        snackbarBottomPaddingDelegate: MutableState<Dp>,
        mapPositionInRootDelegate: MutableState<LayoutCoordinates?>,
        enabled: Boolean,
        paddingValues: PaddingValues,
    ) {
        // Height reserved below the map for the LocationStatus bar. For example, with a 56.dp
        // sheet the map container gets 81.dp bottom padding outside draw mode and 56.dp in draw
        // mode.
        val locationStatusPadding = 25.dp
        // Outside draw mode the map also leaves room for the location status bar
        val mapContainerPadding =
            if (commonMapUiStateDelegate.value.mapMode.value != MapMode.DRAW_MODE) {
                sheetHeightInDpDelegate.value + locationStatusPadding
            } else {
                sheetHeightInDpDelegate.value
            }

        // The caller's modifier is used by this Column and is also chained into both Boxes below,
        // rather than being applied only once.
        Column(modifier = modifier) {
            Box(modifier = modifier.fillMaxSize()) {
                // The bottom padding from mapContainerPadding keeps the map and its actions above
                // the sheet area and, outside draw mode, above the status strip as well.
                Box(
                    modifier = modifier
                        .fillMaxSize()
                        .padding(top = 0.dp, start = 0.dp, end = 0.dp, bottom = mapContainerPadding)
                        .background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    // The enabled and no-interaction flags are read from the shared MutableStates,
                    // so the map view recomposes whenever a dialog or floating window changes
                    // them.
                    ArcGisMapView(
                        mapViewModel,
                        mapEnabled.value,
                        noInteractionMapAreaDelegate.value,
                        onSave
                    )
                    // Declared after the map inside the same Box, so the action controls are drawn
                    // on top of it.
                    MapActions(mapViewModel, shouldShowMapMoreActionsBtn)
                }

                // Uses the same draw-mode test as mapContainerPadding, so the bar appears only
                // when the extra 25.dp was reserved for it.
                if (commonMapUiStateDelegate.value.mapMode.value != MapMode.DRAW_MODE) {
                    LocationStatus(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                    )
                }

                // A message resource takes precedence over the raw message. When both are null,
                // nothing is shown even though the state itself is non-null.
                if (snackBarStateDelegate.value != null) {
                    val text = snackBarStateDelegate.value?.messageResource?.let { text(it) }
                        ?: snackBarStateDelegate.value?.message
                    if (text != null) {
                        // Keyed on the state object, so each new SnackbarState is shown once, and
                        // recomposing with the same state does not show it again.
                        LaunchedEffect(snackBarStateDelegate.value) {
                            snackBarDelegate.showSnackbar(text, snackBarStateDelegate.value)
                        }
                    }
                }

                // Collects custom snackbar events for as long as Content stays in composition.
                // Because showSnackbar suspends until the snackbar is dismissed or times out, the
                // next event is handled only after that. An event with a null message only updates
                // the padding and dismisses the current snackbar.
                LaunchedEffect(Unit) {
                    mapViewModel.customSnackBarFlow.collect { event ->
                        snackbarBottomPaddingDelegate.value = event.bottomPadding.dp
                        // Dismissing first lets a new event replace a visible snackbar instead of
                        // waiting behind it in the host's queue.
                        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
                        event.message?.let { scaffoldState.snackbarHostState.showSnackbar(it) }
                    }
                }

                // The snackbar host sits 10.dp above the bottom, and each event adds its own
                // bottom padding on top of that.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .align(Alignment.BottomCenter)
                ) {
                    CustomSnackbar(
                        SnackbarType.INFO,
                        scaffoldState.snackbarHostState,
                        Modifier
                            .align(Alignment.Center)
                            .padding(
                                start = 16.dp,
                                end = 16.dp,
                                bottom = snackbarBottomPaddingDelegate.value
                            ),
                        {
                            // Dismissing the custom snackbar sends a ShowCustomSnackBar event with
                            // a null payload back to the view model.
                            mapViewModel.onMapEvent(MapEvent.ShowCustomSnackBar(null))
                        }
                    )
                }
            }
        }

        // Restarts, and reloads the item, whenever domainItemId changes.
        LaunchedEffect(mapViewModel.domainItemId) {
            mapViewModel.loadDomainItem()
        }

        // Runs once each time Content enters composition.
        LaunchedEffect(Unit) {
            mapViewModel.initMap()
        }

        // Forwards every emitted content to the caller for as long as this flow instance stays the
        // same.
        LaunchedEffect(mapViewModel.showBottomSheetInModuleView) {
            mapViewModel.showBottomSheetInModuleView.collect { content ->
                showBottomSheetContent(content)
            }
        }

        // Keyed on the child list value, so the map layer is refreshed whenever that list changes
        // by equality.
        LaunchedEffect(mapViewModel.uiState.value.childDomainItems.value) {
            mapViewModel.updateChildDomainItemsOnMap()
        }

        val savedQueriesUpdated by mapViewModel.uiState.value.savedQueriesFeaturesFlow.collectAsState()
        // Redraws saved-query features when the map mode changes or the collected flow emits a new
        // value.
        LaunchedEffect(mapViewModel.uiState.value.mapMode.value, savedQueriesUpdated) {
            mapViewModel.updateSavedQueriesOnMap()
        }

        LaunchedEffect(Unit) {
            // Runs in the effect's coroutine, so it is cancelled when Content leaves composition.
            mapViewModel.observeMapEvents()
        }

        // The effect restarts each time the flag flips, but it navigates only on a change to true.
        mapViewModel.expandableListNavigationRequest.let { request ->
            LaunchedEffect(request) {
                if (request) {
                    mapViewModel.navigateExpandableList(bottomSheetNavigator)
                }
            }
        }

        // The lambda's last expression must be the DisposableEffectResult, so
        // domainItemDisposableEffect supplies the onDispose. It is disposed and re-run when
        // domainItemId changes.
        DisposableEffect(mapViewModel.domainItemId) {
            domainItemDisposableEffect(mapViewModel)
        }

        // Scaffold-style content becomes either a floating window or a bottom sheet scaffold.
        // Other content becomes a dialog on wide windows, or a modal bottom sheet otherwise.
        if (mapViewModel.bottomSheetContent.value != BottomSheetContent.None) {
            if (mapViewModel.bottomSheetContent.value.isScaffold) {
                // Tablet here comes from deviceType(), while the non-scaffold branch below decides
                // by window width class.
                val isTablet = deviceType() == DeviceType.TABLET
                // Matched by class, so any instance of these subclasses qualifies whatever data it
                // carries.
                val tabletOnlyFloatingWindow = listOf(
                    BottomSheetContent.AdvancedLocateContent::class
                ).contains(mapViewModel.bottomSheetContent.value::class)
                val floatingWindow = listOf(
                    BottomSheetContent.GisItemHeaderContent::class,
                    BottomSheetContent.ChildDomainItemHeaderContent::class,
                    BottomSheetContent.DomainItemHeaderContent::class
                ).contains(mapViewModel.bottomSheetContent.value::class)

                // && binds tighter than ||. Header contents therefore always float, and
                // AdvancedLocateContent floats only on tablets. On a phone, AdvancedLocateContent
                // falls through to the scaffold.
                if (isTablet && tabletOnlyFloatingWindow || floatingWindow) {
                    LaunchAsFloatingWindow(
                        mapViewModel,
                        shouldShowActions ?: true,
                        {
                            // Header content is cleared before the sheet is closed.
                            mapViewModel.clearHeaderContent()
                            onCloseSheet(mapViewModel)
                        },
                        onNavigate,
                        onNavigateForResult,
                        onSaveFeatures,
                        onBackWithResult,
                        { coordinates ->
                            updateNoInteractionMapArea(
                                mapPositionInRootDelegate,
                                noInteractionMapAreaDelegate,
                                coordinates
                            )
                        }
                    )
                } else {
                    // Every remaining scaffold content uses the shared scaffold state, scope, peek
                    // height and sheet navigator.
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
                        {
                            // Closing uses bottomSheetScope, so the scaffold can be collapsed from
                            // a coroutine outside composition.
                            closeBottomSheetScaffold(
                                bottomSheetScope,
                                bottomSheetScaffoldState,
                                mapViewModel
                            )
                        }
                    )
                }
            } else if (!mapViewModel.bottomSheetContent.value.isScaffold) {
                // Any width class other than Compact, meaning Medium or Expanded, counts as tablet
                // here.
                val isTablet =
                    calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                // These sheets are shown as a dialog on wide windows instead of full screen
                val sheetNotFullScreen = listOf(
                    BottomSheetContent.FileOptionMenuContent,
                    BottomSheetContent.ModuleViewOptionMenuContent,
                    BottomSheetContent.MapLayerConfigurationContent,
                    BottomSheetContent.MapMoreActionsBottomSheetContent,
                    BottomSheetContent.BaseMapSelectionBottomSheetContent(true)
                ).contains(mapViewModel.bottomSheetContent.value)

                // Unlike the class checks above, membership is tested with equals, so the base-map
                // entry matches only content equal to BaseMapSelectionBottomSheetContent(true).
                if (isTablet && sheetNotFullScreen) {
                    // With back-press and outside-click dismissal both off and an empty
                    // onDismissRequest, the dialog stays until bottomSheetContent changes.
                    Dialog(
                        onDismissRequest = {},
                        properties = DialogProperties(false, false)
                    ) {
                        DialogBottomSheetContent(
                            mapViewModel,
                            onNavigate,
                            modalBottomSheetState,
                            onNavigateForResult
                        )
                    }
                } else {
                    // The close callback passes its result through to closeModalBottomSheet
                    // together with the sheet state.
                    LaunchAsModalBottomSheet(
                        modalBottomSheetState,
                        mapViewModel,
                        onNavigate,
                        { result ->
                            closeModalBottomSheet(modalBottomSheetState, mapViewModel, result)
                        },
                        mapViewModel.bottomSheetContent.value,
                        onNavigateForResult
                    )
                }
            }
        }

        // While a discard-changes state exists, the map is disabled. On any composition without
        // one, mapEnabled is reset to the caller's enabled flag.
        mapViewModel.discardChangesDialogState.value?.let { dialogState ->
            mapEnabled.value = false
            // Back press and outside taps dismiss this dialog, and dismissing clears the state.
            Dialog(
                onDismissRequest = { mapViewModel.updateDiscardChangesDialogState(null) },
                properties = DialogProperties(true, true)
            ) {
                DiscardChangesDialogContent(dialogState, mapViewModel, onBack)
            }
        } ?: run {
            mapEnabled.value = enabled
        }

        // Generic map dialogs are driven by dialogDelegate, and dismissing one clears its state.
        mapViewModel.dialogDelegate.dialogState.value?.let { dialogState ->
            Dialog(
                onDismissRequest = { mapViewModel.dialogDelegate.updateDialogState(null) },
                properties = DialogProperties(true, true)
            ) {
                MapDialogContent(dialogState, mapViewModel, onNavigateForResult, onSave)
            }
        }

        // The loading dialog's dismiss callback does nothing, so it stays up while
        // progressBarState is true.
        if (mapViewModel.progressBarState.value) {
            ShowLoadingDialog(text(SharedRes.strings.loading_text), {})
        }
    }

}
