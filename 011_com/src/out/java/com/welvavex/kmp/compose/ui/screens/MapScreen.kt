/*
 * Builds the map route's screen as an outer Material Scaffold that hosts snackbars and an optional
 * bottom bar around a Material 3 BottomSheetScaffold, whose sheet shows MapBottomSheet and whose
 * body shows MapContainer and MapActivity. Almost all state lives in MapViewModel. The composable
 * collects its flows as Compose state, passes user actions to its methods by reference, and reacts
 * to its flags (bottomSheetContent, halfExpand, shouldOpenDetails, closeBottomSheetEvent) by
 * expanding, partially expanding or hiding sheets. Media captures and file picks go through the
 * view model's document delegate, which saves metadata, follows upload results and reports them in
 * snackbars. When the screen leaves composition, the view model's jobs are cancelled.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.initializeBottomSheetScaffold
import com.welvavex.kmp.compose.ui.isUseMetricValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.viewModelScope

object MapScreen {
    /**
     * Route pattern registered with the navigator; the domainItemId placeholder is filled in by
     * the caller's navigation string.
     */
    const val route: String = "/map-view/{domainItemId}?"

    const val title: String = "Map View"

    /**
     * The opt-in is required because BottomSheetScaffold, SheetValue and
     * rememberModalBottomSheetState are experimental Material 3 APIs used below.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemId: Long? = null,
        enabled: Boolean = true,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        bottomContent: @Composable () -> Unit = {},
        onBack: () -> Unit = {},
        onBackWithResult: ((Any) -> Unit)? = null,
        onSave: (Any) -> Unit = {},
        onSaveFeatures: ((List<FeatureItem>) -> Unit)? = null,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null,
        shouldShowMapMoreActionsBtn: Boolean = true,
    ) {
        // Owns the SnackbarHostState shown by the outer Scaffold's SnackbarHost, and is also
        // handed to MapBottomSheet so both use the same host.
        val scaffoldState: ScaffoldState = rememberScaffoldState()
        // Composition-bound scope: every coroutine launched from it (media callbacks, barcode
        // prompts, close-event collection, safety and details sheets) is cancelled when Content
        // leaves composition.
        val scope: CoroutineScope = rememberCoroutineScope()
        // Collect snack bar content
        val snackBarState by mapViewModel.snackBarState.collectAsState()
        // Seeded from enabled only on first composition, because remember has no key; later
        // changes to enabled do not reach this state.
        val mapEnabled = remember {
            mutableStateOf(enabled)
        }
        // With skipPartiallyExpanded set, the modal sheet has no half state, so hide() in the
        // close-event handler takes it straight from expanded to hidden.
        val modalBottomSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // Composition-local snackbar renderer; it draws snackBarState further down, separate from
        // the Scaffold's own SnackbarHost.
        val snackBarDelegate = LocalSnackbarProvider.current
        // A navigator separate from the app's main one, shared by MapBottomSheet and MapContainer
        // so both drive the same in-sheet back stack.
        val bottomSheetNavigator = rememberNavigator("mapbottomsheetnavigator")
        val documentsUiStateDelegate by mapViewModel.documentsUiState.collectAsState()
        val barcodeUiStateDelegate by mapViewModel.barcodeUiState.collectAsState()
        // Null until MapContainer reports through onNoMapInteraction; the value is forwarded to
        // TransferAddresses and mirrored into enableDrawingTransition.
        val noInteractionMapArea = remember {
            mutableStateOf<Boolean?>(null)
        }
        // Read from a composition local so the effect below can push every change into the view
        // model.
        val useMetricsValue = isUseMetricValue.current

        // -------------------     Initialize bottom sheet    --------------------------
        val (pinnedHeight, bottomSheetScaffoldState, bottomSheetScope) = initializeBottomSheetScaffold(
            onBottomSheetOpen = {
                mapViewModel.halfExpand.value = false
            },
            onDismissBottomSheet = mapViewModel::onMapBottomSheetSetContentClick
        )
        // Read during composition so the LaunchedEffect below restarts each time the view model
        // swaps the sheet content.
        val bottomSheetContent = mapViewModel.bottomSheetContent.value

        // A non-null content expands the standard sheet; a change to null does nothing here, so
        // the sheet stays where it is.
        LaunchedEffect(bottomSheetContent) {
            // Re-reads the view model instead of the effect key; the two match unless the content
            // changed again between composition and launch.
            if (mapViewModel.bottomSheetContent.value != null) {
                bottomSheetScaffoldState.bottomSheetState.expand()
                mapViewModel.halfExpand.value = false
            }
        }

        // Keyed on the local value, so a unit-system change recomposes, relaunches this effect and
        // updates useMetrics.
        LaunchedEffect(useMetricsValue) {
            mapViewModel.useMetrics = useMetricsValue
        }
        // Keyed on Unit, so it runs once per entry into composition; a later
        // selectedChildDomainItemId passed on recomposition does not trigger another geometry
        // load.
        LaunchedEffect(Unit) {
            if (selectedChildDomainItemId != null) {
                mapViewModel.getGeometryForFAMap(
                    selectedChildDomainItemId
                )
            }
        }
        // Document permission prompts run on viewModelScope, which outlives this composition,
        // unlike the barcode prompts below; each resulting documents state goes back to
        // onDocumentsState.
        PermissionsPrompts(
            documentsUiStateDelegate,
            mapViewModel.documentsFileDelegate,
            mapViewModel.viewModelScope
        ) { documentsState ->
            mapViewModel.onDocumentsState(documentsState)
        }

        // Barcode prompts use the composition scope, so their work stops when the screen leaves;
        // each resulting state goes to onBarcodeState.
        BarcodePermissionsPrompts(
            barcodeUiStateDelegate,
            mapViewModel.barcodeDelegate,
            scope,
        ) { state ->
            mapViewModel.onBarcodeState(
                state
            )
        }

        // The callback is set in the composable body, so it is registered again on each
        // recomposition of Content; the latest registration's scope handles the result.
        mapViewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete { result ->
            scope.launch {
                // A null result is ignored: nothing is saved, no error is emitted and no snackbar
                // is shown.
                result?.let {
                    // Metadata is saved first because its id is needed both to find the upload
                    // action and to tag any error.
                    val savedModelId = mapViewModel.saveMapDocumentPhotoMetaData(result)
                    // The elvis at the end fires when there is no action id, and also when
                    // getUploadInfo returns null, because the inner let then yields null; either
                    // way an error is emitted for savedModelId.
                    mapViewModel.getUploadActionId(savedModelId)?.let { actionId ->
                        val uploadModel = getUploadInfo(
                            actionId,
                            onNavigateForResult
                        )
                        // Status is a String compared against the enum's name values, so a status
                        // that matches no name falls to the else branch.
                        uploadModel?.let {
                            when (uploadModel.status) {
                                // Only this exact status produces the success snackbar.
                                DocumentModelState.UPLOADED.name -> {
                                    mapViewModel.showSnackBar(resolvedString { success_media_upload })
                                }

                                // In this branch the model must be a Document; otherwise the cast
                                // throws ClassCastException inside the launched coroutine, and
                                // neither the error nor the snackbar is produced.
                                DocumentModelState.UPLOAD_ERROR.name -> {
                                    // There was an upload error, emit it
                                    emitUploadError(
                                        savedModelId,
                                        (uploadModel as Document).modelState.name
                                    )
                                    mapViewModel.showSnackBar(resolvedString { error_media_upload })
                                }
                                // Any other status is treated as an upload error.
                                else -> mapViewModel.showSnackBar(resolvedString { error_media_upload })
                            }
                        }
                    } ?: emitUploadError(savedModelId, "Media capture upload failed.")
                }
            }
        }

        // Like the capture callback, this is registered from the composable body; a null selection
        // is ignored.
        mapViewModel.documentsFileDelegate.filePicker.handleOnFileSelected { result ->
            result?.let {
                // photoUri is assigned before addFiles runs, so the value is already on the view
                // model when addFiles receives it.
                mapViewModel.photoUri = it.uriPath
                addFiles(mapViewModel)
            }
        }
        // ______________________________END INITIALIZATION BOTTOM SHEET______________________


        //________________________________INITIALIZE EFFECT_________________________
        DisposableEffect(Unit) {
            // Collects close events for as long as the composition scope lives; each event is
            // handled in order, and the next one waits until both sheet animations finish.
            scope.launch {
                mapViewModel.closeBottomSheetEvent.collect {
                    // Only a fully expanded standard sheet is brought down to its peek height; a
                    // sheet that is partially expanded or hidden is left alone.
                    when (bottomSheetScaffoldState.bottomSheetState.currentValue) {
                        SheetValue.Expanded -> bottomSheetScaffoldState.bottomSheetState.partialExpand()
                        else -> {}
                    }
                    // The modal sheet is checked after partialExpand returns, so the two sheets
                    // close one after the other rather than at the same time.
                    if (modalBottomSheetState.isVisible) {
                        modalBottomSheetState.hide()
                    }
                }
            }

            // Runs when Content leaves composition; the close-event collector stops too, because
            // the scope it runs in is cancelled at the same time.
            onDispose {
                // reset the jobs if any.
                mapViewModel.cancelJobs()
            }
        }

        //_______________________________MAP SCAFFOLD______________________________________
        val mapPositionInRoot = remember {
            // Root-relative offset of the outer Scaffold, refreshed on each layout pass by
            // onGloballyPositioned.
            mutableStateOf(Offset.Zero)
        }
        // Starts at 16.dp and is overwritten on the first layout of the BottomSheetScaffold with
        // either the feature sheet height or 0.dp.
        val snackbarBottomPadding = remember { mutableStateOf(16.dp) }

        // Kept as a State object rather than a delegate, so both .value reads and the ::value
        // reference passed as uiEvent read the latest UI state.
        val commonMapUiStateDelegate = mapViewModel.uiState.collectAsState()
        // Captured at composition and used below to convert the sheet height from pixels to dp.
        val density = LocalDensity.current
        // Height of the collect feature bottom sheet, converted to dp
        val collectFeatureBottomSheetHeight = commonMapUiStateDelegate.value.collectFeatureBottomSheetHeight
            .transform { height ->
                val sheetHeightInDp = with(density) {
                    // Converts pixels with the captured density, e.g. 420 px at density 2.625
                    // gives 160.dp; the flow starts at 0.dp until the first height is emitted.
                    height.toDp()
                }
                emit(sheetHeightInDp)
            }.collectAsState(0.dp)

        // The outer Scaffold supplies the bottom bar, the snackbar host and the content padding
        // used below for the map's top offset.
        Scaffold(
            modifier = modifier
                .onGloballyPositioned { layoutCordinates ->
                    mapPositionInRoot.value = layoutCordinates.localToRoot(Offset.Zero)
                },
            scaffoldState = scaffoldState,
            bottomBar = bottomContent,
            snackbarHost = {
                SnackbarHost(
                    hostState = scaffoldState.snackbarHostState
                )
            }
        ) { contentPadding ->
            LaunchedEffect(mapViewModel, contentPadding) {
                // Stores the raw dp number, e.g. a 56.dp top padding is stored as 56f; the effect
                // reruns whenever contentPadding changes.
                mapViewModel.topPadding = contentPadding.calculateTopPadding().value
            }

            // The inner scaffold puts MapBottomSheet in the sheet, BottomSheetContentMapView in
            // the drag handle, and the map plus MapActivity in the body.
            BottomSheetScaffold(
                modifier = Modifier.fillMaxSize()
                    .onGloballyPositioned { coordinates ->
                        val bottomPadding = if (shouldShowActions == true) {
                            // Only an explicit true uses the collect-feature sheet height; null
                            // and false both give 0.dp.
                            collectFeatureBottomSheetHeight.value
                        } else {
                            0.dp
                        }
                        // Written from a layout callback, so the padding follows each layout pass
                        // rather than each recomposition.
                        snackbarBottomPadding.value = bottomPadding
                    },
                sheetContentColor = Color.Transparent,
                sheetContent = {
                    bottomSheetScaffoldState.bottomSheetState.targetValue
                    MapBottomSheet(
                        navigator = bottomSheetNavigator,
                        modalSheetState = modalBottomSheetState,
                        sheetContents = mapViewModel.bottomSheetContent.value,
                        scaffoldState = scaffoldState,
                        features = mapViewModel.sortedFeatures,
                        shouldShowActions = shouldShowActions,
                        selectedFeatureBottomSheetTabState = mapViewModel.selectedFeatureBottomSheetTabState,
                        activeChildJobs = mapViewModel.activeChildJobs,
                        gisAssetsLayers = mapViewModel.gisAssetsLayers.value,
                        onTabClick = mapViewModel::onBottomSheetTabSelected,
                        collapse = bottomSheetScaffoldState.bottomSheetState::partialExpand,
                        resolveCoordinates = mapViewModel::getSourceCoordinates,
                        onDocumentView = mapViewModel::onViewDocumentClicked,
                        removeDocument = mapViewModel::onRemoveDocumentClicked,
                        disableTransition = mapViewModel::disableSyncing,
                        shouldSyncMedia = mapViewModel::shouldSyncMedia,
                        syncDocument = mapViewModel::onSyncDocument,
                        syncMedia = mapViewModel::onSyncMedia,
                        calculateLength = mapViewModel::calculateLength,
                        calculateArea = mapViewModel::calculateArea,
                        showBottomSheetContent = showBottomSheetContent,
                        onNavigateToAssetGeometry = {
                            mapViewModel.assetsLPKLayer?.let {
                                // Only runs when a layer is set; with a null assetsLPKLayer the
                                // click does nothing.
                                mapViewModel.getGeometryForGISAsset(it)
                            }
                        },
                        uiEvent = commonMapUiStateDelegate::value
                    )
                },
                sheetPeekHeight = pinnedHeight.value,
                scaffoldState = bottomSheetScaffoldState,
                sheetDragHandle = {
                    BottomSheetContentMapView(
                        mapViewModelDelegate = mapViewModel,
                        shouldShowActions = shouldShowActions
                    )
                }
            ) { mapPaddingValues ->
                MapContainer(
                    modifier = Modifier.padding(mapPaddingValues),
                    mapConfig = mapViewModel.mapConfig,
                    cameraConfig = mapViewModel.cameraConfig,
                    mapViewUiState = mapViewModel::uiState,
                    latitude = mapViewModel.sourceLatitude.value,
                    longitude = mapViewModel.sourceLongitude.value,
                    zoom = mapViewModel.sourceZoom.value,
                    bottomSheetContent = mapViewModel.bottomSheetContent.value,
                    onBackClick = { onBack() },
                    onNavigateBackWithResult = {
                        onBackWithResult?.invoke(it as Any)
                    },
                    features = mapViewModel.sortedFeatures,
                    onSaveFeatures = onSaveFeatures,
                    onSaveMapPoint = {
                        if (it is FeatureItem) {
                            // Values that are not FeatureItem instances are ignored, so only typed
                            // points reach onSavePoint.
                            mapViewModel.onSavePoint(it)
                        }
                    },
                    startGeofenceDrawing = mapViewModel::startGeofenceDrawing,
                    clearGeofenceDrawing = mapViewModel::clearGeofenceDrawing,
                    clearGeofenceCircleShape = mapViewModel::clearGeofenceCircleShape,
                    showHideDetailsSheet = mapViewModel::showHideHeaderDetailsBottomSheet,
                    onSaveGeofenceRadius = {
                        mapViewModel.onSaveGeofenceRadius(it)
                    },
                    bottomSheetNavigator = bottomSheetNavigator,
                    sheetState = bottomSheetScaffoldState,
                    isFeatureForm = mapViewModel.isFeatureForm(),
                    showBorder = mapViewModel.showBorder,
                    onNavigateToForm = {
                        mapViewModel.screenSession.hanldeOnFormNavigation(
                            onNavigate,
                            FeatureForm.routeName(it)
                        )
                    },
                    boundingCoordinates = mapViewModel.boundingCoordinates,
                    featuresUiState = mapViewModel::uiState,
                    geofenceCircleState = mapViewModel.geofenceCircleState,
                    initUserPositionMarker = {
                        mapViewModel.mMarker.value = it
                    },

                    //_________________________________MAP SEARCH ADDRESS______________________________
                    mapSearchAddressResultsUiState = mapViewModel::mapSearchAddressResultsUiState,
                    mapSearchAddressResultsHeight = mapViewModel::searchAddressSheetHeight,
                    gisAssetCollectionLayers = mapViewModel.gisAssetCollectionLayers,
                    onLoadMapSearchAddressResults = { mapViewModel.loadMapAddressResults() },
                    hideOrShowMapSearchAddressSheet = mapViewModel::hideOrShowMapSearchAddressSheet,
                    mapSearchAddressSnackbarPadding = mapViewModel::mapSearchAddressSnackbarPadding,
                    onMapSearchItemClick = { mapViewModel.onSearchAddressResultItemClick(it) },
                    mapSearchAddressAppBarHeight = mapViewModel::mapSearchAddressAppBarHeight,
                    closeSearchAddressSheet = mapViewModel::closeSearchAddressSheet,
                    hideMapSearchAddressTopAppBar = mapViewModel::hideMapSearchAddressTopAppBar,
                    onSubmitAddressSearchQuery = mapViewModel::onSubmitAddressSearchQuery,
                    openSearchQueryAndShowKeyboard = mapViewModel::openSearchQueryAndShowKeyboard,
                    onAddressSearchQueryChange = mapViewModel::onAddressSearchQueryChange,
                    onClearMapSearchAddressResults = mapViewModel::onClearMapSearchAddressResults,

                    //___________________________________EXPAND MAP
                    expandMapViewEvent = mapViewModel::hideBottomSheetContent,
                    showMapBottomSheetNavigator = mapViewModel::showBottomSheetNavigator,
                    isNightMode = mapViewModel.isNightMode.value,

                    // ______________________________MAP ACTIVITIES ____________________________________
                    onNoMapInteraction = {
                        noInteractionMapArea.value = it
                        mapViewModel.enableDrawingTransition.value = it
                    },
                    onLongPressMap = {
                        mapViewModel.createTransferAddresses(it)
                    },
                    onMapClicked = {
                        mapViewModel.createTransferAddresses()
                    },
                    selectedBottomTab = commonMapUiStateDelegate.value.selectedMapBottomSheetTabState,
                    onBottomTabClick = {
                        mapViewModel.onBottomTabClick(it)
                    },

                    startDrawingListener = mapViewModel::isDrawing,
                    gestureEnabledState = mapViewModel::uiState,
                    updateDrawingStateEvent = mapViewModel::enableDrawingTransition,

                    //____________________________FEATURES LIST____________________________
                    updateSelectedFeatures = {
                        mapViewModel.onSelectAllFeatures()
                    },
                    featuresItems = commonMapUiStateDelegate.value.featurePolygonItems,
                    featuresTabState = commonMapUiStateDelegate.value.selectedFeatureBottomSheetTabState,
                    onFeaturesTabClick = {
                        mapViewModel.onFeaturesTabClick(it)
                    },
                    featuresSelectionState = FeaturesSelectionState(
                        selectedFeatures = commonMapUiStateDelegate.value.selectedFeatures
                    ),
                    onFeatureItemClick = mapViewModel::onUpdateSelectedFeatures,
                    reCalculatePolygonFeatureHeight = mapViewModel::reCalculatePolygonFeatureHeight,
                    featuresLayers = mapViewModel.gisAssetsLayers,
                    activeFeatureJobs = mapViewModel.activeChildJobs,
                    isFeatureEnabled = mapViewModel::isFeatureEnabled,
                    onSaveToPreferences = mapViewModel::saveMapLayersToPreferences,
                    getLayerDBVersion = mapViewModel::getLayerDBVersion,
                    openFeatureSelectionSheet = mapViewModel::openFeatureSelectionSheet,
                    updateZoomLevelListener = mapViewModel::updateMapZoomLevels,
                    toDefaultSettings = mapViewModel::onToDefaultSettings,
                    onSelectAllFeatures = mapViewModel::onSelectAllFeatures,
                    onCloseBottomSheet = mapViewModel::dismissBottomSheetNavigator,
                    shouldShowMapMoreActions = shouldShowMapMoreActionsBtn,
                    mapView = mapViewModel.mapView,
                    mapCameraViewModel = mapViewModel.mapCameraViewModel,
                    mapGestureViewModel = mapViewModel.mapGestureViewModel
                )

                //____________________________MAP ACTIVITIES _________________________
                MapActivity(
                    features = commonMapUiStateDelegate.value.featurePolygonItems,
                    mapViewModel = mapViewModel
                )
            }

            // ______________________________TRANSFER ADDRESSES _________________________________
            TransferAddresses(
                showBottomSheet = bottomSheetScaffoldState.bottomSheetState.currentValue == SheetValue.Expanded,
                noInteractionMapArea = noInteractionMapArea.value
            ) { coordinates ->
                mapViewModel.updateCurrentPosition(
                    latitude = coordinates.latitude,
                    longitude = coordinates.longitude,
                    zoom = coordinates.zoom,
                    accuracy = coordinates.accuracy
                )
            }

            // Draws the view model's snackbar state with zero height and marked as not coming from
            // a bottom sheet.
            snackBarDelegate.SnackBar(
                state = snackBarState,
                height = 0f,
                isFromBottomSheet = false
            )


            // The derived state is remembered without a key, so this scope recomposes only when
            // halfExpand actually changes.
            val shouldResetHalfExpand by remember { derivedStateOf { mapViewModel.halfExpand.value } }
            if (shouldResetHalfExpand) {
                val shouldOpenDetails by remember { derivedStateOf { mapViewModel.shouldOpenDetails.value } }
                val shouldOpenSafetySheet by remember {
                    derivedStateOf {
                        // The read also consumes the flag: a true value is reset to false right
                        // away, so one distress request opens the safety sheet only once.
                        val shouldOpenSafetySheet =
                            mapViewModel.shouldOpenSafetyActionsFromDistress.value

                        // reset the shouldOpenSafetyActionsFromDistress parameter
                        if (shouldOpenSafetySheet) {
                            mapViewModel.shouldOpenSafetyActionsFromDistress.value = false
                        }

                        shouldOpenSafetySheet
                    }
                }
                // The safety sheet takes precedence; if both flags are true only the safety
                // actions open, and shouldOpenDetails is still cleared below.
                if (shouldOpenSafetySheet) {
                    // Launched rather than called directly, because composition cannot suspend;
                    // the sheet opens after this composition finishes.
                    scope.launch {
                        mapViewModel.showSafetyActions()
                    }
                } else if (shouldOpenDetails) {
                    scope.launch {
                        mapViewModel.showHideHeaderDetailsBottomSheet(true)
                    }
                }
                // Resetting during composition triggers another recomposition in which
                // shouldResetHalfExpand is false and this block is skipped.
                mapViewModel.halfExpand.value = false
                mapViewModel.shouldOpenDetails.value = false
            }
        }
        // ___________________________END MAP SCAFFOLD______________________________
    }
}
