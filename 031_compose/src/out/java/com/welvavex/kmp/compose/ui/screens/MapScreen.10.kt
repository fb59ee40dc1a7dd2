/*
 * Renders the map screen: a full-size map with floating action buttons and a floor-level picker, a
 * snackbar, and whichever bottom sheet, floating window or dialog the view model's state calls
 * for. The private content composable takes state holders and callbacks from its caller. On each
 * recomposition it reads the view model's bottomSheetContent, dialog states and progress flag, and
 * picks where to show that content. Some MutableState values are shared across pieces: the
 * floating window's onLayout writes noInteractionMapArea, which goes to the map, and the
 * discard-changes dialog turns mapEnabled off while it is open. Effects keyed on the domain item
 * id, map mode and layer data ask the view model to refresh layers. A DisposableEffect resets
 * sheet and list state when the item changes or the screen leaves composition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ArcGisMapView
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.GenericDialogProperties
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
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Stateless holder of the screen's composables; all state lives in MapViewModel and in the
 * MutableState and State holders passed in by the caller.
 */
object MapScreen {
    /**
     * Fixed screen title string exposed as a compile-time constant.
     */
    const val title = "Map View"

    // Scaffold body: the map with its actions, the snackbar, the bottom sheets and the dialogs.
    @Composable
    private fun content(
        modifier: Modifier,
        mapViewModel: MapViewModel,
        showBottomSheetContent: (Any) -> Unit,
        shouldShowActions: Boolean?,
        onNavigate: (Any) -> Unit,
        onNavigateForResult: (Any, NavigationResultHandler) -> Unit,
        onSaveFeatures: (ArrayList<Any?>) -> Unit,
        onBackWithResult: (Any) -> Unit,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        bottomSheetNavigator: Navigator?,
        onBack: () -> Unit,
        modalBottomSheetState: SheetState,
        scope: CoroutineScope,
        commonMapUiState: State<CommonMapUiState>,
        sheetHeightInDp: State<Dp>,
        snackBarDelegate: SnackbarDelegate,
        snackBar: State<SnackbarState?>,
        scaffoldState: ScaffoldState,
        mapEnabled: MutableState<Boolean>,
        onSave: (domainItems: ArrayList<Any?>) -> Unit,
        shouldShowMapMoreActionsBtn: Boolean,
        noInteractionMapArea: MutableState<Any?>,
        snackbarBottomPadding: MutableState<Dp>,
        mapPositionInRoot: MutableState<Any?>,
        enabled: Boolean,
        paddingValues: PaddingValues,
    ) {
        // Outside draw mode the map's bottom padding reserves 25dp more than the sheet height,
        // e.g. a 200dp sheet gives 225dp. In draw mode it is exactly the sheet height. The same
        // condition decides whether LocationStatus is shown further down.
        val mapPadding = if (commonMapUiState.value.mapMode.value != MapMode.DRAW_MODE) 25.dp + sheetHeightInDp.value else sheetHeightInDp.value
        // The outer Column and Box receive the caller's modifier. The inner map Box reuses that
        // same modifier before adding its own size, padding and background.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The map container is padded at the bottom by mapPadding so the sheet does not
                // cover the map. The white background shows while the map view has not drawn.
                Box(
                    modifier = modifier
                        .fillMaxSize()
                        .padding(top = 0.dp, bottom = mapPadding)
                        .background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    // Interactivity comes from mapEnabled, which the discard-changes dialog logic
                    // below switches off and back to the enabled argument. noInteractionMapArea
                    // holds the floating window's bounds as recorded by its onLayout callback.
                    ArcGisMapView(
                        viewModel = mapViewModel,
                        isMapInteractive = mapEnabled.value,
                        noInteractionMapArea = noInteractionMapArea.value,
                        onSave
                    )
                    // Action buttons and the level picker are drawn inside the same BoxScope as
                    // the map, so their align modifiers position them over it.
                    MapActions(
                        mapViewModel,
                        shouldShowMapMoreActionsBtn
                    )

                    // The picker receives a snapshot of the UI state value taken at this
                    // recomposition.
                    LevelPickerChip(
                        mapViewModel,
                        commonMapUiState.value
                    )
                }
                // Hidden in draw mode, matching the case where mapPadding drops its extra 25dp.
                if (commonMapUiState.value.mapMode.value != MapMode.DRAW_MODE) {
                    LocationStatus(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter),
                    )
                }

                // A localized resource text wins over the raw message. If both are null, no
                // snackbar is requested.
                val snackbarState = snackBar.value
                if (snackbarState != null) {
                    val snackbarText =
                        snackbarState.messageResource?.text() ?: snackbarState.message
                    snackbarText?.let { stringData ->
                        LaunchedEffect(snackbarState) {
                            // The effect is keyed on the snackbar state object, so each new state
                            // shows once, while recompositions with the same state do not show it
                            // again.
                            snackBarDelegate.showSnackbar(stringData, snackBar)
                        }
                    }
                }

                // Runs once when this composition starts. If a snackbar is already showing, a
                // child job waits 300ms and raises the snackbar's bottom padding by 180dp. The
                // effect then waits 5000ms, lowers the padding by the same 180dp and clears the
                // snackbar event. With no snackbar showing, job is null and nothing changes.
                LaunchedEffect(Unit) {
                    val hostState = scaffoldState.snackbarHostState
                    val job = hostState.currentSnackbarData?.let {
                        return@let launch {
                            delay(300)
                            snackbarBottomPadding.value = snackbarBottomPadding.value.plus(180.dp)
                        }
                    }
                    // apply runs in the effect's own coroutine, so these delays suspend the effect
                    // rather than the child job. The add and subtract use the same 180dp, so the
                    // padding returns to its earlier value after the 5 seconds.
                    job?.apply {
                        delay(5000)
                        snackbarBottomPadding.value = snackbarBottomPadding.value.minus(180.dp)
                        mapViewModel.onMapEvent(MapEvent.ShowCustomSnackBar(null))
                    }
                }

                // Bottom-centred container for the custom snackbar, 10dp above the screen edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .align(Alignment.BottomCenter),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The extra bottom padding follows snackbarBottomPadding, which the effect
                    // above raises and lowers. Dismissing clears the snackbar event in the view
                    // model.
                    CustomSnackbar(
                        snackBarType = SnackbarType.INFO,
                        snackBarHostState = scaffoldState.snackbarHostState,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(
                                start = 16.dp,
                                end = 16.dp,
                                bottom = snackbarBottomPadding.value
                            ),
                        onDismiss = {
                            mapViewModel.onMapEvent(MapEvent.ShowCustomSnackBar(null))
                        }
                    )
                }
            }
        }
        // Re-runs each time domainItemId changes, so a newly opened item starts with only the map
        // section shown.
        LaunchedEffect(mapViewModel.domainItemId) {
            mapViewModel.setShowOnlyMapSection()
        }
        // Closes any bottom sheet left open when this screen first enters composition.
        LaunchedEffect(Unit) {
            mapViewModel.onMapEvent(MapEvent.CloseBottomSheet)
        }

        // Handle bottom sheet content requests from ModuleView
        LaunchedEffect(mapViewModel.showBottomSheetInModuleView) {
            // collect suspends for as long as the effect lives. Each emitted request is forwarded
            // to showBottomSheetContent. A new flow instance restarts the collection.
            mapViewModel.showBottomSheetInModuleView.collect { request ->
                showBottomSheetContent(request)
            }
        }
        // Reading the child list during composition makes a change to it recompose this screen.
        // The effect keyed on it then tells the view model to rebuild the layer list.
        val domainItemsData = mapViewModel.uiState.value.childDomainItems.value
        LaunchedEffect(domainItemsData) {
            mapViewModel.onMapLayerListChanged()
        }
        // Saved query features are collected as Compose state. A change in them or in the map mode
        // triggers another layer list refresh.
        val savedQueriesUpdated by mapViewModel.uiState.value.savedQueriesFeaturesFlow.collectAsState()
        LaunchedEffect(mapViewModel.uiState.value.mapMode.value, savedQueriesUpdated) {
            mapViewModel.onMapLayerListChanged()
        }
        // Starts the view model's observation of detail-view sheet requests once per composition
        // of this screen.
        LaunchedEffect(Unit) {
            mapViewModel.observeBottomSheetInDetailView()
        }
        // The effect restarts whenever the flag changes value, and navigation happens only on the
        // change to true, using the sheet's navigator, which may be null.
        mapViewModel.expandableListNavigationRequest.let { navigationRequest ->
            LaunchedEffect(navigationRequest) {
                if (navigationRequest) {
                    mapViewModel.onExpandableListNavigationRequest(bottomSheetNavigator)
                }
            }
        }
        // Cleanup runs when domainItemId changes or the screen leaves composition. It clears
        // expandable list data, clears callback state only when record editing is off, resets the
        // selected index to -1, refreshes the sheet icon and closes the sheet.
        DisposableEffect(mapViewModel.domainItemId) {
            onDispose {
                mapViewModel.expandableListData.clear()
                val hasRelatedData = mapViewModel.isDomainRecordEditEnabled
                if(hasRelatedData.not()) {
                    mapViewModel.clearCallBacksState.clear()
                }
                mapViewModel.updateExpandableListSelectedIndex(-1)
                mapViewModel.updateSheetIcon()
                mapViewModel.onMapEvent(MapEvent.CloseBottomSheet)
            }
        }
        // Three cases: None shows nothing, scaffold-type content goes to a floating window or a
        // bottom sheet scaffold, and everything else goes to a modal bottom sheet.
        if (mapViewModel.bottomSheetContent.value != BottomSheetContent.None) {
            if (mapViewModel.bottomSheetContent.value.isScaffold()) {
                // AdvancedLocateContent floats only on tablets. On other devices it goes to the
                // bottom sheet scaffold. The four header contents float on every device.
                val isTablet = deviceType() == DeviceType.TABLET
                val tabletFloatingWindows = listOf(
                    BottomSheetContent.AdvancedLocateContent::class,
                )
                val floatingWindows = listOf(
                    BottomSheetContent.GisItemHeaderContent::class,
                    BottomSheetContent.ChildDomainItemHeaderContent::class,
                    BottomSheetContent.DomainItemHeaderContent::class,
                    BottomSheetContent.ApplicationHeaderContent::class,
                )

                if ((isTablet && mapViewModel.bottomSheetContent.value::class in tabletFloatingWindows) ||
                    mapViewModel.bottomSheetContent.value::class in floatingWindows
                ) {
                    // Remembered per view model so the close lambda keeps one identity across
                    // recompositions. Closing clears the header content before the sheet is
                    // closed.
                    val onClose = remember(mapViewModel) {
                        {
                            mapViewModel.clearHeaderContent()
                            onCloseSheet(mapViewModel)
                        }
                    }
                    // Records the floating window's root position and bounds. The bounds flow back
                    // into ArcGisMapView as noInteractionMapArea on the next recomposition.
                    val onLayout = remember {
                        { coordinates: LayoutCoordinates ->
                            mapPositionInRoot.value = coordinates.positionInRoot()
                            noInteractionMapArea.value = coordinates.boundsInRoot()
                        }
                    }
                    LaunchAsFloatingWindow(
                        mapViewModel = mapViewModel,
                        shouldShowActions = shouldShowActions ?: true,
                        onClose = onClose,
                        onNavigate = onNavigate,
                        onNavigateForResult = onNavigateForResult,
                        onSaveFeatures = onSaveFeatures,
                        onBackWithResult = onBackWithResult,
                        onLayout = onLayout
                    )
                } else {
                    // Hides the scaffold's sheet in the sheet's scope. The finally block sends
                    // OnCloseBottomSheet even if the hide animation is cancelled or throws, so the
                    // view model's state still leaves the sheet.
                    val onDismiss: () -> Unit = remember(bottomSheetScope, bottomSheetScaffoldState, mapViewModel) {
                        {
                            bottomSheetScope.launch {
                                try {
                                    bottomSheetScaffoldState.bottomSheetState.hide()
                                } finally {
                                    mapViewModel.onMapEvent(MapEvent.OnCloseBottomSheet)
                                }
                            }
                        }
                    }
                    // Receives the shared peekHeight holder, which the sheet content updates
                    // through updatePeekHeight.
                    LaunchAsBottomSheetScaffold(
                        mapViewModel = mapViewModel,
                        state = bottomSheetScaffoldState,
                        scope = bottomSheetScope,
                        peekHeight = peekHeight,
                        onNavigate = onNavigate,
                        onNavigateForResult = onNavigateForResult,
                        onBackWithResult = onBackWithResult,
                        navigator = bottomSheetNavigator,
                        onBack = onBack,
                        onDismiss = onDismiss
                    )
                }
            } else {
                // Both test tags stay null unless a branch below assigns one, and the dialog
                // receives them as they end up after the title is chosen.
                var bottomSheetTitleContainerTestTag: String? = null
                var bottomSheetDragHandleTitleTestTag: String? = null
                // Title per content type. Types without a title, including the classification
                // list, get an empty string.
                val bottomSheetTitle: String = when (mapViewModel.bottomSheetContent.value) {
                    is BottomSheetContent.MoreActionSheetContent -> SharedRes.strings.more_actions.text()

                    is BottomSheetContent.MapLegendBottomSheetContent -> SharedRes.strings.legend.text()

                    is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                        // For layer selection, the container tag is set to the same localized text
                        // used as the title.
                        bottomSheetTitleContainerTestTag =
                            SharedRes.strings.layers.text()
                        SharedRes.strings.layers.text()
                    }

                    is BottomSheetContent.MapLayerConfigurationContent -> {
                        bottomSheetTitleContainerTestTag =
                            "mapLayerMenuMenuBottomSheetTitleContainer"
                        SharedRes.strings.map_configuration.text()
                    }

                    is BottomSheetContent.MapMoreActionsBottomSheetContent ->  {
                        bottomSheetTitleContainerTestTag =
                            "optionMenuBottomSheetTitleContainer"
                        SharedRes.strings.map.text()
                    }

                    is BottomSheetContent.BasemapListContent -> {
                        bottomSheetTitleContainerTestTag =
                            "BaseMapListBottomSheetTitleContainer"
                        SharedRes.strings.base_maps.text()
                    }

                    is BottomSheetContent.ActionSheetContent -> {
                        // For action sheets, the drag-handle tag is set instead of the container
                        // tag, again to the localized title text.
                        bottomSheetDragHandleTitleTestTag =
                            SharedRes.strings.take_action.text()
                        SharedRes.strings.take_action.text()
                    }

                    is BottomSheetContent.CreatableClassificationListContentForRelatedActivity -> ""

                    is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> SharedRes.strings.more.text()

                    is BottomSheetContent.SelectFloorBottomSheetContent -> SharedRes.strings.select_floor.text()

                    else -> ""
                }
                // shouldShow is always true inside this branch, since the None case was excluded
                // above. OK dismisses through dismissModalBottomSheet with a remembered lambda
                // keyed on the view model, scope and sheet state.
                ResponsiveBottomSheetDialog(
                    shouldShow = mapViewModel.bottomSheetContent.value != BottomSheetContent.None,
                    sheetState = modalBottomSheetState,
                    bottomSheetTitle = bottomSheetTitle,
                    dragHandleTitleTestTag = bottomSheetDragHandleTitleTestTag,
                    dragHandleContainerTestTag = bottomSheetTitleContainerTestTag,
                    onOkClicked = remember(mapViewModel, scope, modalBottomSheetState) {
                        { dismissModalBottomSheet(mapViewModel, scope, modalBottomSheetState) }
                    }
                ) { shouldShow ->
                    when (val content = mapViewModel.bottomSheetContent.value) {
                        is BottomSheetContent.MoreActionSheetContent -> RolschUiKitModalBottomSheetMoreActionContent(
                            moreActionSheetContent = content,
                        ) { event ->
                            mapViewModel.handleMapMenuActionsEvent(
                                event,
                                onNavigate,
                                onNavigateForResult,
                                scope,
                                modalBottomSheetState
                            )
                        }

                        is BottomSheetContent.MapMoreActionsBottomSheetContent ->
                            MapMoreActionsScreen(
                                onNavigate = onNavigate,
                                contentState = content,
                                scope = scope,
                                modalBottomSheetState = modalBottomSheetState,
                                onNavigateForResult = onNavigateForResult
                            )


                        is BottomSheetContent.MapLegendBottomSheetContent ->
                            MapLegendBottomSheetContent(
                                content = content,
                                scope = scope,
                                modalBottomSheetState = modalBottomSheetState,
                                onNavigate = onNavigate,
                                onNavigateForResult = onNavigateForResult
                            )


                        is BottomSheetContent.MapLayerConfigurationContent ->
                            MapLayerConfigurationContent(
                                content = content
                            ) {
                                // Layer configuration clicks are handed to the view model together
                                // with navigation callbacks, the scope and the modal sheet state,
                                // so it can navigate or close the sheet itself.
                                mapViewModel.onLayerConfigurationOptionClick(
                                    action = it,
                                    onNavigate = onNavigate,
                                    onNavigateForResult = onNavigateForResult,
                                    scope = scope,
                                    modalBottomSheetState = modalBottomSheetState
                                )
                            }

                        is BottomSheetContent.MapLayerSelectionBottomSheetContent ->
                            MapLayerSelectionBottomSheetContent(
                                content = content,
                                addToQueue = {
                                    mapViewModel.addSelectedLayerToQueue(it)
                                },
                                removeFormQueue = {
                                    mapViewModel.removeSelectedLayerFromQueue(it)
                                },
                                scope = scope,
                                modalBottomSheetState = modalBottomSheetState,
                                onNavigate = onNavigate,
                                onNavigateForResult = onNavigateForResult
                            )

                        is BottomSheetContent.BasemapListContent ->
                            BasemapListContentScreen(bottomSheetContent = content) { basemapItem ->
                                mapViewModel.onCustomBasemapChange(basemapItem)
                            }

                        is BottomSheetContent.ActionSheetContent -> {
                            // Only the chosen action id is passed on, wrapped in a
                            // HandleDomainItemActionClick event.
                            ActionSheetBottomSheet(content) { actionId ->
                                mapViewModel.onMapEvent(MapEvent.HandleDomainItemActionClick(actionId))
                            }
                        }

                        is BottomSheetContent.SelectFloorBottomSheetContent ->
                            SelectFloorBottomSheetContent(
                                modifier = Modifier
                                    .wrapContentHeight()
                                    .fillMaxWidth(),
                                shouldShow = shouldShow,
                                sheetState = modalBottomSheetState,
                                updateFloorLevel = mapViewModel::updateFloorLevel,
                                updateScaleRange = mapViewModel::updateMapScaleRange
                            )

                        is BottomSheetContent.CreatableClassificationListContentForRelatedActivity -> {
                            // Events from the classification list are forwarded unchanged to the
                            // map event handler.
                            CreatableClassificationListContentForRelatedActivity(
                                domainItem = content.domainItem
                            ) { event ->
                                mapViewModel.onMapEvent(event)
                            }
                        }

                        is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> MapOfflineMapAreasBottomSheetMoreActionsContent(
                            offlineMapArea = content.offlineMapArea
                        ) { event, offlineMapArea ->
                            mapViewModel.onCurrentOfflineMapAreaChange(offlineMapArea)
                            // The area is stored first, so it is already current in the view model
                            // when the event is dispatched.
                            mapViewModel.onOfflineMapAreaEvent(event)
                        }

                        else -> {}
                    }
                }
            }
        }
        // This runs in composition, so every recomposition re-applies it. While a discard-changes
        // state exists the map is non-interactive, and otherwise mapEnabled is reset to the
        // enabled argument.
        mapViewModel.discardChangesDialogState.value?.let { dialogState ->
            mapEnabled.value = false
            // Back press or an outside click clears the dialog state. The next recomposition then
            // removes the dialog and restores map interaction.
            Dialog(
                onDismissRequest = remember(mapViewModel) { { mapViewModel.updateDiscardChangesDialogState(null) } },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                DialogStateHandler(
                    dialogState = dialogState,
                    onBack = onBack
                )
            }
        } ?: run {
            mapEnabled.value = enabled
        }

        // Dismissing clears the delegate's dialog state first, then runs the dialog's own
        // onCancelled callback if it has one.
        mapViewModel.dialogDelegate.dialogState.value?.let { dialogState ->
            Dialog(
                onDismissRequest = remember(mapViewModel, dialogState) {
                    {
                        mapViewModel.dialogDelegate.updateDialogState(null)
                        dialogState.onCancelled?.invoke()
                    }
                },
                properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            ) {
                // In this handler, back sends an OK action result under the dialog's request key,
                // or under an empty key when it has none.
                DialogStateHandler(
                    dialogState = dialogState,
                    onBack = {
                        scope.launch {
                            val result = SheetDialogHandlerResult.Action(RelatedInfoActions.ACTION_OK)
                            onNavigateForResult(dialogState.requestKey ?: "", result)
                        }
                    },
                    onSave = onSave,
                )
            }
        }
        // The loading dialog has a no-op dismiss, so it stays until progressBarState turns false.
        if (mapViewModel.progressBarState.value) {
            ShowLoadingDialog(
                message = SharedRes.strings.loading_text.text(),
                onDismiss = {}
            )
        }

        // Collected as Compose state so a change in visibility or properties recomposes the dialog
        // below.
        val webMapAccessRestrictedDialogState by mapViewModel.webMapAccessRestrictedDialogState.collectAsState()

        if (webMapAccessRestrictedDialogState.isVisible) {
            WebMapAccessRestrictedDialog(
                dialogProperties = webMapAccessRestrictedDialogState.dialogProperties,
                onAuthenticate = { mapViewModel.onAuthenticate() },
                onDismissRequest = { mapViewModel.dismissWebMapAccessRestrictedDialog() }
            )
        }
    }

    /**
     * The chip is enabled only in view, filter-enable and add-location modes. Floor mode gets its
     * own top padding. Picking an item while in view mode first switches the view model into floor
     * mode, then applies the selected mode index.
     */
    @Composable
    fun BoxScope.LevelPickerChip(mapViewModel: MapViewModel, commonMapUiState: CommonMapUiState) {
        val isEnabled = commonMapUiState.mapMode.value in listOf(MapMode.VIEW_MODE, MapMode.FILTER_ENABLE, MapMode.ADD_LOCATION)
        MapLevelPickerView(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = if (commonMapUiState.mapMode.value == MapMode.FLOOR_MODE) Dp.Taskbar.dp else 10.dp),
            mapViewModel = mapViewModel,
            modeOptions = commonMapUiState.modeOptions,
            isEnabled = isEnabled,
            onClickItem = { index ->
                if (commonMapUiState.mapMode.value == MapMode.VIEW_MODE) {
                    mapViewModel.updateFloorMode()
                }
                mapViewModel.updateMapMode(index)
            },
            selectedFloor = commonMapUiState.selectedFloor
        )
    }

    /**
     * Returns early and draws no buttons while the floor-select sheet is open. Otherwise it builds
     * a top-end column spaced 20dp apart. The globe button comes first, only when the flag is set
     * and the sheet is non-scaffold content or live-share content. The locate and map buttons
     * always follow.
     */
    @Composable
    fun BoxScope.MapActions(
        mapViewModel: MapViewModel,
        shouldShowMapMoreActionsBtn: Boolean,
    ) {
        if (mapViewModel.bottomSheetContent.value is BottomSheetContent.SelectFloorBottomSheetContent) {
            return
        }
        // The same primary FAB style is used for every button in this column.
        val actionIconButtonStyle = RolschIconButtonStyle.PrimaryFabDefaults
        val spaceBetweenCenterActions: Dp = 20.dp
        val actionButtons = listOf(
            MapActionButtonInfo(
                icon = ADVANCED_LOCATE,
                contentDescription = advanced_locate,
                onClick = { mapViewModel.onMapEvent(MapEvent.OnAdvancePositionClick) }
            ),
            MapActionButtonInfo(
                icon = MAP,
                contentDescription = map,
                onClick = { mapViewModel.onMapEvent(MapEvent.OnMapClick(getContext())) }
            ))

        Column(
            modifier = Modifier.align(Alignment.TopEnd).padding(top = Dp.Taskbar.dp, end = 10.dp),
            verticalArrangement = Arrangement.spacedBy(spaceBetweenCenterActions)
        ) {
            if (shouldShowMapMoreActionsBtn)
                // This nested if is the whole body of the flag check above, so both conditions
                // must hold for the globe button.
                if (!mapViewModel.bottomSheetContent.value.isScaffold() || mapViewModel.bottomSheetContent.value is BottomSheetContent.LiveShareLocationContent) {
                    WithTooltip(globe) {
                        RolschAnimatedFILLargeIconButton(
                            model = actionIconButtonStyle,
                            iconRes = GLOBE,
                            contentDescription = globe,
                            onClick = {
                                mapViewModel.onMapEvent(MapEvent.OnChangeMapMode(shouldShowMapMoreActionsBtn = shouldShowMapMoreActionsBtn))
                            }
                        )
                    }
                }
            // Each fixed button gets a tooltip whose text is its content description.
            actionButtons.fastForEach { buttonInfo ->
                WithTooltip(buttonInfo.contentDescription) {
                    RolschAnimatedFILLargeIconButton(
                        model = actionIconButtonStyle,
                        iconRes = buttonInfo.icon,
                        contentDescription = buttonInfo.contentDescription,
                        onClick = buttonInfo.onClick
                    )
                }
            }
        }
    }

    /**
     * Provides the scaffold state through LocalBottomSheetScaffoldState, so composables inside the
     * sheet read the same instance passed here. Sheet content is rebuilt from the view model's
     * current UI state and bottomSheetContent on recomposition. Peek height requests write into
     * the caller's peekHeight holder.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun LaunchAsBottomSheetScaffold(
        mapViewModel: MapViewModel,
        state: BottomSheetScaffoldState,
        scope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, NavigationResultHandler) -> Unit,
        onBackWithResult: (NavigationResultHandler) -> Unit,
        navigator: Navigator?,
        onBack: () -> Unit,
        onDismiss: () -> Unit,
    ) {
         CompositionLocalProvider(LocalBottomSheetScaffoldState provides state) {
             RolschUiKitBottomSheetScaffold(
                 state = state,
                 onDismiss = onDismiss,
                 sheetContent = {
                     BottomSheetContentUI(
                         scope = scope,
                         isModelBottomSheet = false,
                         uiState = null,
                         commonMapUiState = mapViewModel.uiState.value,
                         bottomSheetContent = mapViewModel.bottomSheetContent.value,
                         state = state,
                         clearLiveShareData = { mapViewModel?.clearLiveShareData() } ?: {},
                         onNavigate = onNavigate,
                         onShareLiveSharedClicked = mapViewModel?.onShareLiveSharedClicked() ?: {},
                         clearHeaderContent = { mapViewModel?.clearHeaderContent() } ?: {},
                         sendLocation = mapViewModel!!.sendLocation(),
                         onCloseSheet = { mapViewModel?.onCloseSheet() } ?: {},
                         onFloorMarkEditRequest = { domainItem ->
                             mapViewModel?.let { mapViewModel ->
                                 mapViewModel.uiState.value.domainItem?.let {
                                     // Floor markup editing starts only when the current UI state
                                     // holds a domain item. That item and the requested one are
                                     // both passed to the handler.
                                     EninentOrbisClicker(onNavigate).onMarkupFloor(it, domainItem)
                                 }
                             }

                         },
                         updatePeekHeight = { height ->
                             peekHeight.value = height
                         },
                         onNavigateForResult = onNavigateForResult,
                         onBackWithResult = onBackWithResult,
                         parentNavigator = navigator,
                         onBack = onBack,
                         onChangePeekHeight = mapViewModel::changeSheetPeekHeight
                     )
                 }, scope = scope)
         }
    }

    /**
     * Maps each DialogState subtype to its dialog. onSave is used only by the core map switch
     * dialog and is skipped when null. The link-failed dialog's OK button calls onBack.
     */
    @Composable
    private fun DialogStateHandler(
        dialogState: DialogState,
        onBack: () -> Unit,
        onSave: ((ArrayList<Any?>) -> Unit)? = null,
    ) {
        when (dialogState) {
            is DialogState.ChildDomainItemRecordStateDialog -> {
                ChildDomainItemRecordStateDialog(
                    childDomainItemRecordStateDialogState = dialogState
                )
            }

            is DialogState.CustomStateQuestionDialog -> {
                CustomStateQuestionDialog(
                    changeStateQuestionDialog = dialogState
                )
            }

            is DialogState.LinkFailedDialog -> {
                SimpleCommonDialog(
                    title = SharedRes.strings.link_failed,
                    message = SharedRes.strings.link_failed_description,
                    alignment = CommonDialogAlignment.Center,
                    buttons = listOf(
                        CommonDialogButtonInfo(
                            text = SharedRes.strings.ok,
                            onClick = {
                                onBack()
                            }
                        )
                    )
                )
            }

            is DialogState.SwitchCoreMapStateDialog -> {
                SwitchCoreMapStateDialog(
                    switchCoreMapStateDialogState = dialogState, onSave = {
                        onSave?.invoke(it)
                    }, onBack = {
                        onBack.invoke()
                    })
            }
            is DialogState.ProgressIndicatorDialogState -> {
                // Falls back to a no-op dismiss when the state carries no dismiss handler, so that
                // dialog cannot be closed from here.
                ShowLoadingDialog(
                    message = dialogState.message,
                    onDismiss = dialogState.progressIndicatorDialogProperties?.onDismissRequest ?: {}
                )
            }
        }
    }

    /**
     * One fixed map action. contentDescription serves both as the accessibility text and as the
     * tooltip text.
     */
    private data class MapActionButtonInfo(
        val icon: SharedImages,
        val contentDescription: StringResource,
        val onClick: () -> Unit
    )

    /**
     * Picks window properties from the current sheet content: AdvancedLocateContent gets its own
     * dialog and anchor defaults, and every other content type uses the default properties. It
     * then opens the generic floating window for the view model's current domain item, and the
     * window reports its layout through onLayout.
     */
    @Composable
    fun LaunchAsFloatingWindow(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        onClose: () -> Unit,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, NavigationResultHandler) -> Unit,
        onSaveFeatures: (ArrayList<Any?>) -> Unit,
        onBackWithResult: (NavigationResultHandler) -> Unit,
        onLayout: (LayoutCoordinates) -> Unit
    ) {

        val bottomSheetContent = mapViewModel.bottomSheetContent.value
        val properties = when (bottomSheetContent) {
            is BottomSheetContent.AdvancedLocateContent -> {
                GenericDialogProperties(
                    dialogProperties = FloatingWindowProperties.AdvancedLocateDefaults,
                    anchorProperties = ANCHOR_PROPERTIES_ADVANCED_LOCATE
                )
            }

            else -> {
                FloatingWindowProperties.DefaultProperties
            }
        }
        GenericFloatingWindow(
            viewModel = mapViewModel,
            domainItem = mapViewModel.uiState.value.domainItem,
            shouldShowActions = shouldShowActions,
            dialogProperties = properties.dialogProperties,
            anchorProperties = properties.anchorProperties,
            onDismissRequest = onClose,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onSave = { domainItems ->
                onSaveFeatures(domainItems)
            },
            onBackWithResult = onBackWithResult,
            onLayout = onLayout
        )
    }
}
