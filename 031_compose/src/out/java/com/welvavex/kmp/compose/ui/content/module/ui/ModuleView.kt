/*
 * Builds a module screen by wiring a ModuleViewModel and a MapViewModel into Compose state,
 * callbacks and effects, then hands the collected values to an inner ModuleView overload inside a
 * Scaffold. Flows from the view models are turned into state with collectAsState or forwarded to
 * collector functions from LaunchedEffect blocks, and the effects push navigation, map and bottom
 * sheet changes back out. The bottom sheet's peek height is a shared MutableState<Dp> that is
 * written here, by BottomSheetNavHostContent and by map view model calls, depending on which
 * BottomSheetContent is shown. Two modal dialogs cover clearing work activities and drag-load
 * errors, and a small helper supplies a blinking alpha value.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.localSnackbarProvider
import com.welvavex.kmp.permissions.compose.BindEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Gathers every state and callback the screen needs and delegates drawing to the ModuleView
 * overload called inside the Scaffold. That call passes a different parameter list
 * (bottomSheetScaffoldState, peekHeight, paddingValues and others), so it resolves to another
 * function rather than recursing into this one.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ModuleView(
    windowSizeClass: WindowSizeClass,
    appName: String,
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    initialRoute: String? = null,
    bottomBarNavigator: Navigator = rememberNavigator(),
    onNavigate: (String) -> Unit = {},
    onNavigateForResult: suspend (route: String) -> Any,
    onLogout: () -> Unit = {},
    onBack: () -> Unit = {}
) {
    // uiState is a key of the remembered onSheetClose and barcode callbacks below, so those
    // lambdas are rebuilt whenever it changes and always act on the current value.
    val uiState by moduleViewModel.uiState.collectAsState()
    val topAppBarUiState by moduleViewModel.topAppBarUiState.collectAsState()
    val syncProgressViewState by moduleViewModel.syncProgessViewState.collectAsState()
    // Local state, not a view model flow: the barcodeScanNotAvailableDialogAlert collector writes
    // it, and the MutableState itself is passed down so the inner view can read and reset it.
    val showBarcodeNotAvailableDialog = remember { mutableStateOf(false) }
    // The false initial value keeps this dialog hidden until the flow emits for the first time;
    // the three dialog flags below follow the same pattern.
    val filterNeedsConnectionDialog by moduleViewModel.filterNeedsConnectionDialogAlert.collectAsState(
        false
    )
    val sortByDistanceUnavailableDialog by moduleViewModel.sortByDistanceUnavailableDialogAlert.collectAsState(
        false
    )
    val actionNeedsConnectionDialog by moduleViewModel.actionNeedsConnectionDialogAlert.collectAsState(
        false
    )

    val syncAlreadyInProgressDialog by moduleViewModel.syncAlreadyInProgressDialogAlert.collectAsState(
        false
    )

    // Created here so that the visible-items collector and the inner view observe the same grid
    // state instance.
    val domainItemLazyGridState = rememberLazyGridState()
    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    // The bottom sheet and the asset item list each get their own navigator and back stack; the
    // expandable-route effect below moves both of them together.
    val bottomSheetNavigator = rememberNavigator("moduleViewBottomSheetNavigator")
    val assetItemListViewNavigator = rememberNavigator("assetItemListViewNavigator")
    // Only DeviceType.PHONE counts as compact; every other device type yields false.
    val isCompactScreen = deviceType() == DeviceType.PHONE
    // Keyed on mapViewModel, so the lambda keeps the same identity across recompositions unless
    // the view model instance changes.
    val onHalfExpandDismiss = remember(mapViewModel) {
        { mapViewModel.halfExpand.value = false }
    }
    // Raises CloseBottomSheet on the module view model first, then tells the map which
    // bottomSheetContent was closed, reading it from the uiState captured as a remember key.
    val onSheetClose = remember(moduleViewModel, mapViewModel, uiState) {
        {
            moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet)
            mapViewModel.onBottomSheetClose(uiState.bottomSheetContent)
        }
    }
    // peekHeight is the shared MutableState<Dp> that the halfExpand effect and
    // BottomSheetNavHostContent write; bottomSheetScope is the scope those writes are launched in.
    val (peekHeight, bottomSheetScaffoldState, bottomSheetScope) = initializeBottomSheetScaffold(
        onHalfExpandDismiss,
        onSheetClose
    )
    // Called directly during composition, so it runs again on every recomposition with the current
    // showPrompt flag and message.
    showPrompt(uiState.showPrompt, scaffoldState, scope, uiState.message)

    BindEffect(moduleViewModel.documentsFileDelegate.permissionsController)

    val snackBarDelegate = localSnackbarProvider.current

    val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
    // Success results navigate to /documents and then add the data as a Document with no selected
    // file. Error results raise a ShowError event whose lambda raises ShowErrorHandling with the
    // default code, identifier and the result's message. Any other result does nothing.
    moduleViewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete(remember(
        moduleViewModel,
        onNavigate
    ) {
        { documentResult ->
            if (documentResult is DocumentResult.Success<*>) {
                onNavigate("/documents")
                moduleViewModel.addDocument(documentResult.data as Document, null)
            } else if (documentResult is DocumentResult.Error) {

                moduleViewModel.onEvent(
                    ShowError(
                        coroutineScope = moduleViewModel.coroutineScope,
                        isProSyncError = false
                    )
                    {
                        moduleViewModel.raiseEvent(
                            ShowErrorHandling(
                                errorCode = DEFAULT_ERROR_CODE.toLong(),
                                message = documentResult.message,
                                identifier = DEFAULT_ERROR_IDENTIFIER
                            )
                        )
                    }
                )
            }
        }
    })
    val assetListUiState by moduleViewModel.assetListUiState.collectAsState()

    // Kept as a State object rather than a delegated value, so featureSearchCollector can read its
    // current value at the moment each search completes.
    val featureItemsByLayerName =
        moduleViewModel.assetSearchManager.featureItemsByLayerName.collectAsState()

    // A Unit key starts this collection once when the screen enters composition and cancels it
    // when the screen leaves. collectLatest cancels an unfinished featureSearchCollector call when
    // a newer result arrives.
    LaunchedEffect(Unit) {
        moduleViewModel.assetSearchManager.featureSearchComplete.collectLatest {
            featureSearchCollector(moduleViewModel, featureItemsByLayerName, it)
        }
    }

    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition, not on recomposition.
        moduleViewModel.checkAndTriggerUploadTimer()
    }
    LaunchedEffect(Unit) {
        moduleViewModel.valueReceivedAfterBarcodeScan.collectLatest {
            barcodeValueCollector(
                moduleViewModel,
                mapViewModel,
                onNavigate,
                onNavigateForResult,
                assetListUiState,
                uiState,
                topAppBarUiState,
                it
            )
        }
    }

    // For each scanned barcode, the scanned id is set on the asset list state and on the map
    // before ActionByAssetId is raised with the uiState captured by this remember key.
    moduleViewModel.barcodeDelegate.barcodeScanner.ScannerResult(remember(
        moduleViewModel,
        mapViewModel,
        uiState
    ) {
        { barcode ->
            moduleViewModel.raiseEvent(
                AssetListViewEvents.SetScannedAssetId(
                    scannedAssetId = barcode
                )
            )
            mapViewModel.raiseEvent(
                SetMapScannedAssetId(
                    scannedAssetId = barcode
                )
            )
            moduleViewModel.raiseEvent(ActionByAssetId(barcode, uiState))
        }
    })
    // Mirrors the media capture path with the arguments swapped: no Document, only the picked
    // file.
    moduleViewModel.documentsFileDelegate.filePicker.handleOnFileSelected(
        remember(
            moduleViewModel
        ) { { selectedFile -> moduleViewModel.addDocument(null, selectedFile) } })
    LaunchedEffect(Unit) {
        moduleViewModel.performActionOnSelectedFeatures.collectLatest {
            performActionCollector(moduleViewModel, it)
        }
    }
    LaunchedEffect(Unit) {
        // Copies each emission into the local dialog flag, so both true and false values show or
        // hide the dialog.
        moduleViewModel.barcodeScanNotAvailableDialogAlert.collectLatest {
            showBarcodeNotAvailableDialog.value = it
        }
    }
    // snapshotFlow emits only when the visible items list differs from its last value. collect,
    // unlike collectLatest, lets each visibleItemsCollector call finish before the next one
    // starts.
    LaunchedEffect(domainItemLazyGridState) {
        snapshotFlow { domainItemLazyGridState.layoutInfo.visibleItemsInfo }
            .collect { visibleItems ->
                visibleItemsCollector(domainItemLazyGridState, moduleViewModel, visibleItems)
            }
    }

    // The Scaffold's content padding is forwarded as paddingValues so the inner view can inset its
    // content.
    Scaffold(modifier = Modifier.fillMaxSize(), content = {
        ModuleView(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            bottomSheetScaffoldState = bottomSheetScaffoldState,
            bottomSheetScope = bottomSheetScope,
            peekHeight = peekHeight,
            bottomSheetNavigator = bottomSheetNavigator,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            uiState = uiState,
            bottomBarNavigator = bottomBarNavigator,
            appName = appName,
            isCompactScreen = isCompactScreen,
            scope = scope,
            documentsUiState = documentsUiState,
            scaffoldState = scaffoldState,
            snackbarDelegate = snackBarDelegate,
            initialRoute = initialRoute,
            topAppBarUiState = topAppBarUiState,
            domainItemLazyGridState = domainItemLazyGridState,
            assetItemListViewNavigator = assetItemListViewNavigator,
            windowSizeClass = windowSizeClass,
            onLogout = onLogout,
            syncProgressViewState = syncProgressViewState,
            showBarcodeNotAvailableDialog = showBarcodeNotAvailableDialog,
            filterNeedsConnectionDialog = filterNeedsConnectionDialog,
            sortByDistanceUnavailableDialog = sortByDistanceUnavailableDialog,
            syncAlreadyInProgressDialog = syncAlreadyInProgressDialog,
            actionNeedsConnectionDialog = actionNeedsConnectionDialog,
            paddingValues = it,
        )
    })

    // onBack runs once from an effect when closeRequested becomes true, not on each
    // recomposition.
    if (uiState.closeRequested) {
        LaunchedEffect(Unit) {
            onBack()
        }
    }

    // Any non-null state other than None opens the dialog. Back
    // press and outside taps cannot dismiss it; only a state change does.
    moduleViewModel.clearWorkActivitiesDialogState.value
        ?.takeIf { it != ClearWorkActivitiesDialogState.None }?.let {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            ClearWorkActivitiesLoaderDialog(it, moduleViewModel)
        }
    }

    // After onNavigate, clearNavigationTargetState changes the value, which relaunches this
    // effect. The isNotEmpty guard then keeps an empty target from navigating.
    val navigationTarget = moduleViewModel.navigationTarget.collectAsState()
    LaunchedEffect(navigationTarget.value) {
        when {
            navigationTarget.value.isNotEmpty() -> {
                onNavigate(navigationTarget.value)
                moduleViewModel.clearNavigationTargetState()
            }
        }
    }

    // A null selectedTab leaves the bottom bar where it is; each non-null change navigates once,
    // because the tab is the effect key.
    LaunchedEffect(uiState.selectedTab) {
        uiState.selectedTab?.let {
            bottomBarNavigator.navigate(it, NavOptions(true, true))
        }
    }
    // Keyed on the route value. The route string matches literally, placeholder included. Both
    // navigators pop up to their first entry (PopUpTo.First(true)) before navigating, and writing
    // "" afterwards relaunches the effect with no matching branch, so the same route can trigger
    // it again later.
    LaunchedEffect(moduleViewModel.expandableViewCurrentRoute.value) {
        when (moduleViewModel.expandableViewCurrentRoute.value) {
            "/expandableList/{drillDownLevelId}" -> {
                assetItemListViewNavigator.navigate(
                    "/expandableList/{drillDownLevelId}",
                    NavOptions(popUpTo = PopUpTo.First(true))
                )
                bottomSheetNavigator.navigate(
                    "/expandableList/{drillDownLevelId}",
                    NavOptions(
                        popUpTo = PopUpTo.First(true)
                    )
                )
                moduleViewModel.expandableViewCurrentRoute.value = ""
            }
        }
    }
    // Keyed on the flow instance, so collection restarts only when uiState holds a different flow
    // object. collect handles every emission to completion, in order.
    LaunchedEffect(uiState.viewOnMapFlow) {
        uiState.viewOnMapFlow.collect {
            viewOnMapCollector(scope, mapViewModel, it)
        }
    }

    LaunchedEffect(uiState.onMapEvent) {
        uiState.onMapEvent.collect {
            mapEventCollector(mapViewModel, it)
        }
    }

    // Unlike the two collectors above, collectLatest cancels an unfinished refreshMapCollector
    // when a newer emission arrives.
    LaunchedEffect(uiState.refreshMapViewOnFilterApplied) {
        uiState.refreshMapViewOnFilterApplied.collectLatest {
            refreshMapCollector(mapViewModel, moduleViewModel, it)
        }
    }
    when {
        // The effect sets the peek and half-expands the sheet once each time halfExpand becomes
        // true; it is reset when halfExpand goes back to false, for example through
        // onHalfExpandDismiss.
        mapViewModel.halfExpand.value -> {
            // The launched work belongs to bottomSheetScope, not to this effect, so setting the
            // peek and calling partialExpand are not cancelled when halfExpand turns false and the
            // effect leaves composition.
            LaunchedEffect(Unit) {
                bottomSheetScope.launch {
                    peekHeight.value =
                        350.dp
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                }
            }
        }
    }


    // ClearGlobalError is raised only when this screen leaves composition, not on recomposition.
    DisposableEffect(Unit) {
        onDispose {
            moduleViewModel.raiseEvent(ClearGlobalError)
        }
    }
}

/**
 * The None state draws nothing. InProgress draws a determinate spinner, and Completed shows
 * DragLoadErrorMessage with close and retry wired back to the view model.
 */
@Composable
fun ClearWorkActivitiesLoaderDialog(
    clearWorkActivitiesDialogState: ClearWorkActivitiesDialogState,
    moduleViewModel: ModuleViewModel
) {
    when (clearWorkActivitiesDialogState) {
        ClearWorkActivitiesDialogState.None -> Unit
        is ClearWorkActivitiesDialogState.InProgress -> {
            // percentProgress is passed unscaled, and the indicator draws it as a fraction where 1
            // is a full circle.
            CircularProgressIndicator(
                progress = { clearWorkActivitiesDialogState.percentProgress.toFloat() },
                trackColor = ModuleTheme.colors.blueLightColorVariant.blueLightColor,
                strokeWidth = 2.dp,
                color = ModuleTheme.colors.secondaryBlueColor,
                gapSize = 0.dp,
                modifier = Modifier.padding(24.dp).background(
                    color = ModuleTheme.colors.primaryWhiteColor,
                    RoundedCornerShape(8.dp)
                )
            )
        }

        is ClearWorkActivitiesDialogState.Completed -> {
            // Close sets the state to None, which makes the takeIf in ModuleView stop showing the
            // dialog. Retry raises ClearWorkActivities and leaves the state for the view model to
            // update.
            DragLoadErrorMessage(
                message = clearWorkActivitiesDialogState.errorMessage,
                onClose = {
                    moduleViewModel.clearWorkActivitiesDialogState.value =
                        ClearWorkActivitiesDialogState.None
                },
                onRetry = {
                    moduleViewModel.onEvent(ClearWorkActivities)
                })
        }
    }
}
/**
 * Chooses the sheet body from bottomSheetContent. Peek height writes and view model calls in the
 * branches run directly during composition, so each recomposition of a branch repeats them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetNavHostContent(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    bottomSheetNavigator: Navigator,
    peekHeight: MutableState<Dp>,
    windowSizeClass: WindowSizeClass,
    bottomSheetContent: BottomSheetContent
) {
    // The system bar bottom inset is used only after the camera has moved; before that the padding
    // is 0.dp.
    val paddingValue =
        if (moduleViewModel.cameraHasMoved.value) WindowInsets.systemBars.asPaddingValues()
            .calculateBottomPadding() else 0.dp
    // With padding 0.dp the peek is 350.dp. With a 24.dp inset it is 24 + 64 = 88.dp.
    val bottomSheetPeekHeightVal = if (paddingValue == 0.dp) 350.dp else paddingValue + 64.dp
    when (bottomSheetContent) {
        MAP_LAYER -> {
            // The peek height is written from a coroutine in bottomSheetScope rather than directly
            // during composition.
            bottomSheetScope.launch {
               peekHeight.value =  bottomSheetPeekHeightVal

            }
            ModuleNavHostForBottomSheet(
                moduleViewModel, mapViewModel, bottomSheetNavigator, bottomSheetScaffoldState
            )
        }

        // Clears the sheet error flag, then hands the peekHeight state and map padding to the view
        // model so the directions request can adjust the sheet height itself.
        GET_DIRECTIONS -> {
            moduleViewModel.setBottomSheetError(false)
            mapViewModel.getDirectionsFromCurrentLocation(expectedPeekHeight = peekHeight, mapPadding = paddingValue)

            bottomSheetScope.launch {
                peekHeight.value =  bottomSheetPeekHeightVal
            }

            GetDirectionsBottomSheet()
        }

        GET_DIRECTIONS_URI_LINK -> {
            bottomSheetScope.launch {
                peekHeight.value = bottomSheetPeekHeightVal
            }

            // A missing scanned barcode is sent as "", both here and to the bottom sheet body
            // below.
            mapViewModel.getDirectionInfoFromRemoteAppWithUrl(
                barcode = moduleViewModel.scannedBarcodeValue.value ?: "",
                expectedPeekHeight = peekHeight,
                mapPadding = paddingValue
            )

            GetDirectionsBottomSheetFromUriLink(moduleViewModel.scannedBarcodeValue.value ?: "")
        }
        // Unlike the branches above, this branch and the map legend branch leave the peek height
        // unchanged.
        CHANGE_MAP_LAYERS -> {
            ChangeLayerSettingsView(
                moduleViewModel = moduleViewModel, mapViewModel = mapViewModel
            )
        }

        MAP_LEGEND -> {
            MapLegendScreen(moduleViewModel, mapViewModel)
        }

        is ASSET_LIST -> {
            // The scroll position is cleared during composition, before the coroutine below runs.
            moduleViewModel.assetListViewScrollPosition.value = null
            bottomSheetScope.launch {
                mapViewModel.mapScale.value
                // The when takes the first matching branch. With no inset,
                // bottomSheetPeekHeightVal is itself 350.dp, so the first pair (25, 0.7f) wins.
                // With an 88.dp peek the pair is (25, 0.405f), with 100.dp it is (50, 0.5f), and
                // any other height gets (57, 0.33f).
                val (desiredMaxWidthPx, desiredMaxHeightPx) = when (peekHeight.value) {
                    350.dp -> {
                        25 to 0.7f
                    }

                    (bottomSheetPeekHeightVal) -> {
                        25 to 0.405f
                    }

                    100.dp -> {
                        50 to 0.5f
                    }

                    else -> {
                        57 to 0.33f
                    }
                }

                // Details are stored and a layer selection requested only when the sheet is fully
                // expanded and details exist. When details are null the scroll position is
                // cleared. Details on a sheet that is not fully expanded trigger neither step.
                if (
                    (bottomSheetScaffoldState.bottomSheetState.currentValue == FullyExpanded
                            && bottomSheetContent.asset_list_view_details != null)
                ) {
                    moduleViewModel.assetListViewDetails =
                        bottomSheetContent.asset_list_view_details
                    // A null oid is sent as 0L, and uiState is read from the view model's current
                    // value at the time the coroutine runs.
                    moduleViewModel.updateLayerSelectionRequestedByMap(listOf(LayerSelectedPayLoad(
                        bottomSheetContent.assetListViewLayerId!!,
                        bottomSheetContent.asset_list_view_details.oid ?: 0L,
                        bottomSheetContent.asset_list_view_details.featureLayoutType,
                        uiState = moduleViewModel.uiState.value
                    )))
                } else if (bottomSheetContent.asset_list_view_details == null) {
                    moduleViewModel.assetListViewScrollPosition.value = null
                }


                // The screen size is reduced by the current offset and density before its width is
                // used.
                val size = getFeaturesAfterOffsetApplied(
                    screenSize = moduleViewModel.screenSize.value,
                    offset = moduleViewModel.offsetValue.value,
                    density = moduleViewModel.density.value
                )
                val screenWidth = size.width
                // Computed from screenSize.height times the pair's second
                // value. For example, a height of 1080 px with the 350.dp pair gives 1080 × 0.7 =
                // 756.
                val halfScreenHeightPx =
                    moduleViewModel.screenSize.value?.height?.times(desiredMaxHeightPx)
                // The width is divided by the pair's first value. For example, a width of 1000
                // with the 350.dp pair gives 1000 / 25 = 40.
                val pxPerDoubleFeetMaxWidth =
                    screenWidth?.div((desiredMaxWidthPx))
                // If the screen size or the adjusted width is null, no layer features are
                // requested and only the nav host is drawn.
                if (halfScreenHeightPx != null && pxPerDoubleFeetMaxWidth != null) {
                    mapViewModel.processLayerFeaturesRequestedByBottomSheet(
                        halfScreenHeightPx,
                        pxPerDoubleFeetMaxWidth,
                        bottomSheetContent.drillDownLevelId,
                        bottomSheetContent.layerId,
                        uiState = moduleViewModel.uiState.value
                    )
                }
            }

            ModuleNavHostForBottomSheet(
                moduleViewModel, mapViewModel, bottomSheetNavigator, bottomSheetScaffoldState
            )
        }

        // NONE always resets the peek to 350.dp, whatever inset is present.
        NONE -> {
            bottomSheetScope.launch {
                peekHeight.value = 350.dp
            }
            ModuleNavHostForBottomSheet(
                moduleViewModel, mapViewModel, bottomSheetNavigator, bottomSheetScaffoldState
            )
        }

        is NAVIGATION -> {
            // When isNeedToExpand is true, only the peek is set. When it is false, navigation runs
            // once per distinct navigationRoute because the route is the effect key, and then the
            // peek is set.
            when (bottomSheetContent.isNeedToExpand) {
                true -> {
                    bottomSheetScope.launch {
                        peekHeight.value = 350.dp
                    }
                }

                false -> {
                    LaunchedEffect(bottomSheetContent.navigationRoute) {
                        bottomSheetNavigator.navigate(bottomSheetContent.navigationRoute)
                        bottomSheetScope.launch {
                            peekHeight.value = 350.dp
                        }
                    }
                }
            }

            ModuleNavHostForBottomSheet(
                moduleViewModel, mapViewModel, bottomSheetNavigator, bottomSheetScaffoldState
            )
        }
    }
}

/**
 * A message containing ERROR_WO_NOT_SYNCED selects the wo_not_synced title and a review button,
 * which closes the dialog. Any other message gets the drag-to-load title and a retry button. Back
 * press and outside taps cannot dismiss the dialog.
 */
@Composable
fun DragLoadErrorMessage(message: String, onClose: () -> Unit, onRetry: () -> Unit) {
    val (title, btnText) = if (message.contains(ERROR_WO_NOT_SYNCED)) Pair(
        Res.string.wo_not_synced,
        Res.string.review
    ) else Pair(Res.string.unable_to_finish_drag_to_load, Res.string.retry)
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        Card(
            modifier = Modifier.padding(24.dp).heightIn(min = 258.dp)
                .clip(RoundedCornerShape(size = 8.dp)),

            shape = RoundedCornerShape(8.dp),

            border = BorderStroke(
                1.dp, MaterialTheme.colorScheme.surfaceVariant
            ), colors = CardDefaults.cardColors(
                containerColor = ModuleTheme.colors.primaryWhiteColor,
            )
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // A 36 by 36 dp tile with the warning icon inset 6 dp on every side.
                Card(
                    modifier = Modifier.height(36.dp).width(36.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = colorResource(Res.colorsource.status_notconnect_color),
                    )
                ) {
                    Image(
                        painterResource(Res.drawable.warning_icon),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(6.dp)
                    )
                }

                Text(
                    text = stringResource(title),
                    style = ModuleTheme.typography.titleTextBold_20sp_24lp
                )


                Text(
                    modifier = Modifier.padding(top = 8.dp),
                    text = message,
                    style = ModuleTheme.typography.bodyTextUnselected_14sp_20lp
                )

                // The same substring check as the title decides the action, so the label and the
                // behavior always agree.
                ModuleButton(
                    modifier = Modifier.padding(top = 16.dp)
                        .fillMaxWidth(),
                    style = ModuleButtonStyles.PrimaryButton(),
                    textID = btnText,
                ) {
                    if (message.contains(ERROR_WO_NOT_SYNCED))
                        onClose()
                    else
                        onRetry()
                }
                // The secondary button closes the dialog in both message cases.
                ModuleButton(
                    modifier = Modifier.padding(top = 8.dp)
                        .fillMaxWidth(),
                    style = ModuleButtonStyles.TextButton(),
                    textID = Res.string.close,
                ) {
                    onClose()
                }
            }
        }
    }
}

/**
 * Returns an alpha that moves from 1 to 0.2 over 600 ms and back again, repeating for as long as
 * it stays composed. With isBlinking false the target equals the initial value, so the alpha stays
 * at 1 even though the transition keeps running.
 */
@Composable
fun blinkingIndicator(isBlinking: Boolean): Float {
    val infiniteTransition = rememberInfiniteTransition(label = "blink")
    val alpha by infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = if (isBlinking) 0.2f else 1f, animationSpec = infiniteRepeatable(
            animation = tween(600), repeatMode = RepeatMode.Reverse
        ), label = "blinkAlpha"
    )
    return alpha
}
