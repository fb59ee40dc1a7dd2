package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.MediaCaptureManager
import com.welvavex.kmp.compose.BarcodeScanner
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.permissions.compose.BindEffect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator

@Composable
fun ModuleView(
    appName: String,
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    initialRoute: String? = null,
    bottomBarNavigator: Navigator = rememberNavigator(),
    onNavigate: (String) -> Unit = { },
    onNavigateForResult: suspend (String) -> Any,
    onLogout: () -> Unit = {},
    onBack: () -> Unit = {}
) {

    val state by moduleViewModel.uiState.collectAsState()
    val topAppBarUiState by moduleViewModel.topAppBarUiState.collectAsState()
    val syncProgressViewState by moduleViewModel.syncProgessViewState.collectAsState()
    // These dialog flags are owned here, set by the alert collectors below and passed down to
    // AppContent.
    val showBarcodeNotAvailableDialog = remember { mutableStateOf(false) }
    val filterNeedsConnectionDialog = remember { mutableStateOf(false) }
    val actionNeedsConnectionDialog = remember { mutableStateOf(false) }
    val syncAlreadyInProgressDialog = remember { mutableStateOf(false) }
    val domainItemLazyGridState = rememberLazyGridState()

    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    val bottomSheetNavigator = rememberNavigator("moduleViewBottomSheetNavigator")
    val assetItemListViewNavigator = rememberNavigator("assetItemListViewNavigator")
    // Only phones count as compact screens.
    val isCompactScreen = deviceType() == DeviceType.PHONE

    // Closing raises CloseBottomSheet first, then tells the map which content was showing.
    val (peekHeight, bottomSheetScaffoldState, bottomSheetScope) = initializeBottomSheetScaffold(
        onBottomSheetHalfExpand = { mapViewModel.halfExpand.value = false },
        onBottomSheetClose = {
            moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet)
            mapViewModel.onBottomSheetClose(state.bottomSheetContent)
        }
    )

    showPrompt(state.showPrompt, scaffoldState, scope, state.message)

    BindEffect(moduleViewModel.documentsFileDelegate.permissionsController)

    val snackbarDelegate = LocalSnackbarProvider.current

    val documentsUiState by moduleViewModel.documentsUiState.collectAsState()

    val mediaCaptureManager: MediaCaptureManager =
        moduleViewModel.documentsFileDelegate.mediaCaptureManager
    // Loading clears the captured-file flag. Success opens the pages of the captured document by
    // its id, and other states are ignored.
    mediaCaptureManager.onMediaCaptureComplete { result ->
        when (result.state) {
            DocumentsState.Loading -> {
                moduleViewModel.setAppIndexFoundFileLikelyCaptured(false)
            }

            DocumentsState.Success -> {
                onNavigate("/document_pages/${result.id}")
            }

            else -> {

            }
        }
    }

    val assetListUiState by moduleViewModel.assetListUiState.collectAsState()
    val featureItemsByLayerName by moduleViewModel.assetSearchManager.featureItemsByLayerName.collectAsState()
    LaunchedEffect(Unit) {
        moduleViewModel.assetSearchManager.featureSearchComplete.collectLatest { typeId ->
            featureItemsByLayerName[typeId]?.let {
                // first() throws on an empty list, so each list in featureItemsByLayerName must
                // hold at least one item.
                val titleTypePair = typeId to it.first().getString(NAME)

                moduleViewModel.topAppBarUiState.value.copy(
                    hierarchicalViewTitleDataList = listOf(titleTypePair).reversed(),
                    isAssetViewTabSelected = true,
                ).run(moduleViewModel::setTopAppBarUiState)

                // This copy reads topAppBarUiState.value afresh after the update above and only
                // clears the layer state.
                moduleViewModel.topAppBarUiState.value.copy(topAppBarLayerUiState = null)
                    .run(moduleViewModel::setTopAppBarUiState)
                // Several matches open the gallery item list. Exactly one match opens that node's
                // expandable view directly.
                if (it.size > 1) {
                    moduleViewModel.assetSearchManager.createAssetSearchResultItemPair(
                        moduleViewModel.assetListUiState.value.searchString,
                        it,
                        typeId
                    ); moduleViewModel
                        .expandableViewCurrentRoute
                        .value = ModuleViewScreens.ASSET_GALLERY_ITEM_LIST_VIEW_PATH
                } else {
                    val nodeId = it.first().index
                    moduleViewModel.setNodeIdOnAssetItemExpandableViewClick(
                        nodeId,
                        typeId
                    )

                    moduleViewModel.expandableViewCurrentRoute
                        .value = ModuleViewScreens.ASSET_ITEM_EXPANDABLE_VIEW_PATH
                }

                // The scanned type id becomes the last pinned layer set for filtering.
                moduleViewModel.barcodeScanTypeId.value
                    .run(moduleViewModel::setLastFilterPinnedLayerSetEvent)
            }
        }
    }

    LaunchedEffect(Unit) {
        moduleViewModel.checkAndTriggerUploadTimer()
    }

    LaunchedEffect(Unit) {
        moduleViewModel.valueReceivedAfterBarcodeScan.collectLatest {
            if (it.first == ModuleViewEvents.ViewAssetDetails) {
                // Search-in-progress is set before any branch runs, whichever way the scanned
                // value is handled.
                moduleViewModel.setSearchInProgressState(true)
                val valueString = it.second
                val typeId = moduleViewModel.barcodeScanTypeId.value
                val matchedLayerItem =
                    matchLayerItem(valueString, assetListUiState.layerItemUiStates)
                val isListTab =
                    (ModuleViewScreens.ASSET_ITEM_LIST_VIEW_PATH == assetListUiState.hierarchicalViewSelectedTab)


                // QR asset links are checked first. Other values are handled only when the scanned
                // type id equals the current state.typeId.
                if (it.second.startsWith(MapConstants.QR_CODE_ASSET_SEARCH)) {
                    // onNavigateForResult returns Any, so only a Boolean true result opens the
                    // deep link. Null, false or any other value skips it.
                    if (onNavigateForResult(QR_CODE_SCAN_SEARCH_ROUTE) == true) {
                        moduleViewModel.qrDeepLink(valueString)
                    }
                } else {
                    if (typeId == state.typeId) {
                        // On the list tab, results are built from the current featureResultList.
                        // Otherwise the value must match a layer item. With no match and a
                        // non-empty typeId, an invalid-barcode snackbar is shown instead.
                        if (isListTab) {
                            moduleViewModel.createAssetSearchResultItemPair(
                                valueString,
                                state.featureResultList,
                                moduleViewModel.barcodeScanTypeId.value,
                                false
                            )
                        } else {
                            if (matchedLayerItem != null) {
                                mapViewModel.clearDestinationSearch()
                                moduleViewModel.findMathingAssets(
                                    valueString,
                                    null,
                                    true,
                                    matchedLayerItem.layerId,
                                    matchedLayerItem.layerName
                                )
                            } else if (!typeId.isNullOrEmpty()) {
                                moduleViewModel.setSnackBarData(
                                    id = BARCODE_INVALID,
                                    subId = null,
                                    isError = true
                                )
                            }

                        }
                    }
                }
            }
        }
    }

    val barcodeScanner: BarcodeScanner = moduleViewModel.barcodeDelegate.barcodeScanner
    // The bottom sheet for the current content is closed before the scanned value is passed on.
    barcodeScanner.ScannerResult { scannedValue ->
        mapViewModel.onBottomSheetClose(state.bottomSheetContent)
        moduleViewModel.onBarcodeScanned(scannedValue)
    }

    // Handle file selections
    val filePicker = moduleViewModel.documentsFileDelegate.filePicker
    filePicker.handleOnFileSelected { selectedFileResult: DocumentResult ->
        when (selectedFileResult.state) {
            DocumentsState.Loading -> {
                moduleViewModel.setAppIndexFoundFileLikelyCaptured(false)
            }

            else -> {

            }
        }
    }

    LaunchedEffect(Unit) {
        moduleViewModel.performActionOnSelectedFeatures.collectLatest { options ->
            moduleViewModel.onAssetSearchActionSelected(options)
        }
    }

    LaunchedEffect(Unit) {
        moduleViewModel.barcodeScanNotAvailableDialogAlert.collectLatest { isAlert ->
            showBarcodeNotAvailableDialog.value = isAlert
        }
    }
    LaunchedEffect(Unit) {
        moduleViewModel.filterNeedsConnectionDialogAlert.collectLatest { isAlert ->
            filterNeedsConnectionDialog.value = isAlert
        }
    }
    LaunchedEffect(Unit) {
        moduleViewModel.syncAlreadyInProgressDialogAlert.collectLatest { isAlert ->
            syncAlreadyInProgressDialog.value = isAlert
        }
    }
    LaunchedEffect(Unit) {
        moduleViewModel.actionNeedsConnectionDialogAlert.collectLatest { isAlert ->
            actionNeedsConnectionDialog.value = isAlert
        }
    }

    LaunchedEffect(domainItemLazyGridState) {
        // The visible items only trigger the check; handleInfiniteScroll reads the grid state
        // itself to decide whether the end was reached.
        snapshotFlow { domainItemLazyGridState.layoutInfo.visibleItemsInfo }
            .collect { visibleItems ->
                handleInfiniteScroll(
                    gridState = domainItemLazyGridState,
                    onReachedEnd = { moduleViewModel.loadMoreAssetGalleryDomainItemsEvent() }
                )
            }
    }


    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // selectedTabIndex is compared with the enum ordinal of SETTINGS. Tab indices and
        // ModuleViewScreens order must therefore stay aligned.
        AnimatedVisibility(
            visible = (state.selectedTabIndex != ModuleViewScreens.SETTINGS.ordinal),
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            DesktopTopBanners(
                show = state.showWelcomeBanner,
                onDismiss = {
                    moduleViewModel.setWelcomeBannerVisibility(false)
                    state.onWelcomeBannerClosed()
                },
                onMenuClick = { selectedViewType ->
                    moduleViewModel.handleMapActions(MapActions.MenuAction(selectedViewType))
                },
                onClosed = {
                    moduleViewModel.setWelcomeBannerVisibility(false)
                },
                bottomBarNavigator = bottomBarNavigator,
                requestDateFilterState = mapViewModel.requestFilterState
            )
        }

        Box(
            modifier = Modifier
        ) {
            Scaffold(
                bottomBar = {
                    ModuleBottomBar(
                        appName = appName,
                        uiState = state,
                        isCompactScreen = isCompactScreen,
                        onEvent = { event -> moduleViewModel.raiseEvent(event) }
                    )
                },
                floatingActionButton = {
                    ModuleFloatingActionButton(
                        uiState = state,
                        documentsUiState = documentsUiState,
                        onEvent = { event -> moduleViewModel.raiseEvent(event) },
                        onNavigate = onNavigate,
                        onNavigateForResult = { route -> scope.launch { onNavigateForResult(route) } }
                    )
                },
                floatingActionButtonPosition = FabPosition.End,
                content = { paddingValues ->
                    Box(modifier = Modifier.fillMaxSize()) {
                        AppContent(
                            paddingValues = paddingValues,
                            moduleViewModel = moduleViewModel,
                            uiState = state,
                            topAppBarUiState = topAppBarUiState,
                            documentsUiState = documentsUiState,
                            syncProgressViewState = syncProgressViewState,
                            mapViewModel = mapViewModel,
                            scope = scope,
                            scaffoldState = scaffoldState,
                            snackbarDelegate = snackbarDelegate,
                            initialRoute = initialRoute,
                            isCompactScreen = isCompactScreen,
                            bottomBarNavigator = bottomBarNavigator,
                            bottomSheetNavigator = bottomSheetNavigator,
                            assetItemListViewNavigator = assetItemListViewNavigator,
                            domainItemLazyGridState = domainItemLazyGridState,
                            showBarcodeNotAvailableDialog = showBarcodeNotAvailableDialog,
                            filterNeedsConnectionDialog = filterNeedsConnectionDialog,
                            syncAlreadyInProgressDialog = syncAlreadyInProgressDialog,
                            actionNeedsConnectionDialog = actionNeedsConnectionDialog,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                            onLogout = onLogout,
                        )
                    }
                }
            )

            val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
            val defaultSortOptionsUiState = moduleViewModel.defaultSortOptionsMapUiState
            val editableSortOptionsUiState = moduleViewModel.sortOptionsMapUiState
            val defaultFilterOptionsUiState = moduleViewModel.defaultFilterOptionsMapUiState
            val editableFilterOptionsUiState by moduleViewModel.filterOptionsMapUiState.collectAsState()

            // Arguments are positional, so their order must match ScreenBottomSheet's parameters.
            // Sort and filter options are looked up by the current classification id and are null
            // when the maps have no entry for it.
            ScreenBottomSheet(
                state, documentsUiState,
                mapViewModel.baseMapListState.value,
                queriesUiState.queryStateList,
                defaultSortOptionsUiState[GlobalState.currentClassificationId],
                editableSortOptionsUiState[GlobalState.currentClassificationId],
                defaultFilterOptionsUiState[GlobalState.currentClassificationId],
                editableFilterOptionsUiState[GlobalState.currentClassificationId],
                mapViewModel,
                moduleViewModel,
                bottomSheetScaffoldState,
                bottomSheetScope, peekHeight,
                bottomSheetNavigator,
                onNavigate,
                onNavigateForResult,
                { event: MapEvent -> mapViewModel.onMapEvent(event) },
                { event: ModuleViewEvents -> moduleViewModel.raiseEvent(event) }
            )
        }

    }

    // Runs in composition, so onBack is invoked on every recomposition while closeRequested stays
    // true.
    if (state.closeRequested) {
        onBack()
    }

    moduleViewModel.clearWorkActivitiesDialogState.value?.let {
        // Back press and outside clicks are disabled. The only way out is ClearingDialogView's
        // onDismiss, which raises the completion event.
        Dialog(
            onDismissRequest = { /* Prevent user from dismissing */ },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            ClearingDialogView(
                dialogState = it,
                onDismiss = {
                    moduleViewModel.raiseEvent(ModuleViewEvents.OnClearWorkActivitiesCompleteDialogDismissed)
                }
            )
        }
    }
    val navigationTarget by moduleViewModel.navigationTarget.collectAsState()

    // An empty string means no pending target. Clearing the target after navigating changes the
    // key, so the same target can be emitted and handled again.
    LaunchedEffect(navigationTarget) {
        if (navigationTarget.isNotEmpty()) {
            onNavigate(navigationTarget)
            moduleViewModel.clearNavigationTargetState()
        }
    }


    LaunchedEffect(state.selectedTab) {
        state.selectedTab?.also {
            // launchSingleTop keeps repeated selection of a tab from stacking copies of it. A null
            // selectedTab does nothing.
            bottomBarNavigator.navigate(it, NavOptions(launchSingleTop = true, includePath = true))
        }
    }

    // The route is compared as the literal template text, placeholder included. Both navigators
    // pop their whole back stack before opening it, and resetting the value to "" lets the same
    // route trigger this effect again later.
    LaunchedEffect(moduleViewModel.expandableViewCurrentRoute.value) {
        if (moduleViewModel.expandableViewCurrentRoute.value == "/expandableList/{drillDownLevelId}") {
            assetItemListViewNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                NavOptions(popUpTo = PopUpTo.First(inclusive = true))
            )

            bottomSheetNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                NavOptions(popUpTo = PopUpTo.First(inclusive = true))
            )
            moduleViewModel.expandableViewCurrentRoute
                .value = ""
        }

    }



    // Keyed on the flow instance, so a new flow restarts collection. Each onViewOnMap runs in the
    // remembered scope and does not hold up the collector. That scope lives until ModuleView
    // leaves composition, so a key change does not cancel these jobs.
    LaunchedEffect(state.viewOnMapFlow) {
        state.viewOnMapFlow.collect { event ->
            scope.launch { mapViewModel.onViewOnMap(event) }
        }
    }

    LaunchedEffect(key1 = state.onMapEvent) {
        // collect handles map events one at a time, in order.
        state.onMapEvent.collect(mapViewModel::onMapEvent)

    }

    LaunchedEffect(key1 = state.refreshMapViewOnFilterApplied) {
        // collectLatest cancels a refresh that is still suspended when a newer signal arrives.
        state.refreshMapViewOnFilterApplied.collectLatest {
            mapViewModel.refreshMapView(moduleViewModel)
        }
    }

    // Opens the bottom sheet half way at a fixed peek height
    if (mapViewModel.halfExpand.value) {
        bottomSheetScope.launch {
            peekHeight.value = 350.dp
            bottomSheetScaffoldState.bottomSheetState.partialExpand()
        }
    }

    // The view model is initialised once on entering composition and released when ModuleView
    // leaves it.
    DisposableEffect(Unit) {
        moduleViewModel.initDisposableEffect()
        onDispose { moduleViewModel.onDispose() }
    }
}
