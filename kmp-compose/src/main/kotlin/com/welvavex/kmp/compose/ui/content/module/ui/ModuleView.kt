/*
 * Builds the main module screen: it collects the ModuleViewModel's state flows, hooks scanner,
 * media capture and file picker results into view-model events, and mirrors the view model's alert
 * flows into dialog flags. A Scaffold holds the bottom bar, floating action button and AppContent,
 * and ScreenBottomSheet is stacked above it in the same Box. ModuleViewState.bottomSheetContent
 * decides what the sheet shows. On a wide window some contents open in a Dialog that ignores back
 * press and outside taps. The others use a ModalBottomSheet or, for scaffold contents,
 * BottomSheetScaffoldContent with its own scaffold state and peek height. Many sheet actions raise
 * a ModuleViewEvent or MapEvent and then call dismissSheet, which hides the modal sheet, raises
 * CloseBottomSheet and sets the map view model's sheet content to None.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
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
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.ScaffoldState
import androidx.compose.ui.Alignment
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.IconButton
import androidx.compose.runtime.derivedStateOf
import com.welvavex.data.repository.domainitem.QueryState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.ui.draw.shadow
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.filterChipBackgroundBlue
import com.welvavex.kmp.compose.theme.filterChipText
import com.welvavex.kmp.compose.ui.common.BottomNavigationItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import kotlinx.collections.immutable.PersistentList
import com.welvavex.kmp.compose.ui.content.map.AssetItemsListBottomSheet
import com.welvavex.kmp.compose.ui.content.map.CreateClassificationListForAssetsBottomSheet
import com.welvavex.kmp.compose.ui.content.map.DomainItemsListBottomSheet
import androidx.compose.runtime.State
import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.util.info
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Surface
import com.welvavex.kmp.compose.OnScreenKeyboard
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsUploadFAB
import kotlinx.coroutines.flow.map
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.path
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.modus.ButtonSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.SnackbarDuration
import com.welvavex.data.repository.util.Duration
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.showSingleButtonDialog
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import com.welvavex.kmp.compose.modus.ModusText
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.SheetState
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.semantics
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.data.model.File
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable.Action
import com.welvavex.presenter.map.MapLayerSelectionModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.map.BasemapListBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import com.welvavex.kmp.compose.CustomKeyboardDismissHandler
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData

/**
 * Entry composable of the module screen. initialRoute and both navigation callbacks are handed to
 * AppContent. onNavigateForResult is a suspend function, so the floating action button gets a
 * wrapper that launches it in the composition scope and drops its result. bottomBarNavigator
 * defaults to a navigator remembered here, which lives as long as this composable stays in
 * composition.
 */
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

    // state is a delegated local, so lambdas that read it, such as the onHidden callback and the
    // scanner callback, get the value current when they run, not the value seen at composition.
    val state by moduleViewModel.uiState.collectAsState()
    // Read by the barcode collector below to tell whether the assets tab is open when a scanned
    // value arrives.
    val topAppBarUiState by moduleViewModel.topAppBarUiState.collectAsState()
    val syncProgressViewState by moduleViewModel.syncProgessViewState.collectAsState()
    // The four dialog flags live here and are passed to AppContent as MutableState. The alert
    // collectors below write true or false into them as the view model's alert flows emit.
    val showBarcodeNotAvailableDialog = remember { mutableStateOf(false) }
    val filterNeedsConnectionDialog = remember { mutableStateOf(false) }
    val actionNeedsConnectionDialog = remember { mutableStateOf(false) }
    val syncAlreadyInProgressDialog = remember { mutableStateOf(false) }
    // One grid state is shared by the domain-item grid in AppContent and the scroll collector
    // below, so the collector sees the same layout the user scrolls.
    val domainItemLazyGridState = rememberLazyGridState()

    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    // Two separately named navigators: one for routes inside the bottom sheet, one for the asset
    // item list. The expandable-list effect below drives both to the same route.
    val bottomSheetNavigator = rememberNavigator("moduleViewBottomSheetNavigator")
    val assetItemListViewNavigator = rememberNavigator("assetItemListViewNavigator")
    // Only DeviceType.PHONE counts as compact here. This flag drives the bottom bar items and
    // AppContent, while ScreenBottomSheet makes its own tablet choice from the window width size
    // class.
    val isCompactScreen = deviceType() == DeviceType.PHONE

    // The callback passed as onExpanded clears halfExpand, which takes the half-expand effect at
    // the end of ModuleView out of composition, so setting the flag true again relaunches it. The
    // onHidden callback raises CloseBottomSheet and tells the map view model which content closed.
    val (peekHeight, bottomSheetScaffoldState, bottomSheetScope) = initializeBottomSheetScaffold(
        onExpanded = { mapViewModel.halfExpand.value = false },
        onHidden = {
            moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet)
            mapViewModel.onBottomSheetClose(state.bottomSheetContent)
        }
    )

    // Called on every composition of ModuleView. While state.showPrompt is true it shows
    // state.message in an indefinite snackbar; otherwise it dismisses the snackbar currently
    // shown.
    showPrompt(state.showPrompt, scaffoldState, scope, state.message)

    // The permission prompts further down use the same documents delegate, so its permissions
    // controller is handed to BindEffect here first.
    BindEffect(moduleViewModel.documentsFileDelegate.permissionsController)

    // Taken from the composition local and passed down to AppContent.
    val snackbarDelegate = LocalSnackbarProvider.current

    val documentsUiState by moduleViewModel.documentsUiState.collectAsState()

    // Taken from the documents file delegate, the same delegate that owns the file picker and the
    // permissions controller used in this composable.
    val mediaCaptureManager: MediaCaptureManager =
        moduleViewModel.documentsFileDelegate.mediaCaptureManager
    // A captured photo or video opens the document properties (one) or is uploaded (several).
    mediaCaptureManager.onMediaCaptureComplete { result ->
        handleDocumentResult(onNavigate, moduleViewModel, result)
    }

    val assetListUiState by moduleViewModel.assetListUiState.collectAsState()
    // Keyed on Unit, so the upload timer check runs once each time ModuleView enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        moduleViewModel.checkAndTriggerUploadTimer()
    }

    LaunchedEffect(Unit) {
        // collectLatest: if a new scan pair arrives while the previous one is still suspended in
        // its handling, that handling is cancelled and the new value is processed.
        moduleViewModel.valueReceivedAfterBarcodeScan.collectLatest {
            // The pair's first value is the event that asked for the scan. Only ViewAssetDetails
            // is handled here; pairs with any other event are dropped.
            if (it.first == ModuleViewEvents.ViewAssetDetails) {
                // The search flag is raised before a branch is chosen. The list-tab branch and the
                // invalid-value branch lower it again themselves.
                moduleViewModel.setSearchInProgressState(true)
                val valueString = it.second
                // The layer type the scan was started for; null or empty means no type was chosen.
                val typeId = moduleViewModel.barcodeScanTypeId.value
                // Reads the delegated top bar state at the moment the value arrives and compares
                // its selected tab with TobBarTab.ASSETS.id.
                val isListTab = topAppBarUiState.selectedTab == TobBarTab.ASSETS.id

                // QR asset links (a URL naming the asset) are checked first. Other values are
                // looked up in the list of the assets tab, or among the scanned layer's features.
                if (valueString.contains("://")) {
                    moduleViewModel.qrDeepLink(valueString)
                } else if (isListTab) {
                    // Searches the assets already loaded in the list tab. The per-layer map is
                    // flattened into one list, e.g. layer A with [a1, a2] and layer B with [b1]
                    // give [a1, a2, b1].
                    moduleViewModel.createAssetSearchResultItemPair(
                        valueString,
                        assetListUiState.assetItemListByLayers.values.flatten(),
                        typeId,
                        false
                    )
                    moduleViewModel.setSearchInProgressState(false)
                } else if (!typeId.isNullOrEmpty()) {
                    // Not on the list tab but a type is known: the value is matched against assets
                    // of that type, the type id being passed in both type positions.
                    moduleViewModel.findMathingAssets(valueString, null, true, typeId, typeId)
                } else {
                    // Neither a link, nor the list tab, nor a type id: the value cannot be
                    // resolved, so an error snackbar with BARCODE_INVALID is set.
                    moduleViewModel.setSnackBarData(
                        id = ModuleViewModel.BARCODE_INVALID,
                        subId = null,
                        isError = true
                    )
                    moduleViewModel.setSearchInProgressState(false)
                }
            }
        }
    }

    val barcodeScanner: BarcodeScanner = moduleViewModel.barcodeDelegate.barcodeScanner
    // Each scan result first tells the map view model that the current sheet content closes, then
    // hands the raw value to the module view model.
    barcodeScanner.ScannerResult { scannedValue ->
        mapViewModel.onBottomSheetClose(state.bottomSheetContent)
        moduleViewModel.onBarcodeScanned(scannedValue)
    }
    // The camera permission prompts of the barcode button; once given, a scan that finds no scanner shows the notice.
    val barcodeUiState by moduleViewModel.barcodeUiState.collectAsState()
    BarcodePermissionsPrompts(barcodeUiState, moduleViewModel.barcodeDelegate, scope) { moduleViewModel.updateBarcodeUiState(it) }
    // The photo, camera and microphone prompts of the Documents tab's New; once given, its action opens.
    PermissionsPrompts(documentsUiState, moduleViewModel.documentsFileDelegate, scope) { moduleViewModel.updateDocumentsUiState(it) }

    // Handle file selections
    val filePicker = moduleViewModel.documentsFileDelegate.filePicker
    // Selected files take the same handler as captured media: a single selection opens the
    // document properties route, a multiple selection is uploaded.
    filePicker.handleOnFileSelected { selectedFileResult: DocumentResult ->
        handleDocumentResult(onNavigate, moduleViewModel, selectedFileResult)
    }

    // Started once per entry into composition; it runs in this effect's coroutine, which is
    // cancelled when ModuleView leaves composition.
    LaunchedEffect(Unit) {
        performActionOnSelectedFeatures(mapViewModel, moduleViewModel)
    }

    // Each alert flow is mirrored into its own dialog flag: an emitted true sets the flag, false
    // clears it. The four collectors run independently of one another.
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

    // snapshotFlow emits only when the visible item list differs from the last one it emitted, so
    // the collector is not invoked for frames that leave the visible items unchanged.
    LaunchedEffect(domainItemLazyGridState) {
        // The visible items only trigger the check; the collector reads the grid state itself to
        // decide whether the end was reached.
        snapshotFlow { domainItemLazyGridState.layoutInfo.visibleItemsInfo }
            .collect(ModuleViewGridScrollCollector<Any>(domainItemLazyGridState, moduleViewModel))
    }


    // The Column fills the screen. Inside it the Box draws ScreenBottomSheet after the Scaffold,
    // so the sheet lies above the scaffold content.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Box(
            modifier = Modifier
        ) {
            // The bottom bar and the floating action button send their events straight to the
            // module view model.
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
                        // AppContent receives the values collected above, the three navigators,
                        // the shared grid state and the four dialog flags.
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

            // Sort and filter options are maps keyed by classification id. The default maps and
            // the editable sort map are read as plain properties, while the editable filter map is
            // collected as state.
            val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
            val defaultSortOptionsUiState = moduleViewModel.defaultSortOptionsMapUiState
            val editableSortOptionsUiState = moduleViewModel.sortOptionsMapUiState
            val defaultFilterOptionsUiState = moduleViewModel.defaultFilterOptionsMapUiState
            val editableFilterOptionsUiState by moduleViewModel.filterOptionsMapUiState.collectAsState()

            // Each option list is looked up for GlobalState.currentClassificationId. A
            // classification without an entry yields null, which ScreenBottomSheet turns into an
            // empty list before the dialog or modal content receives it.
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

    // onBack runs once from an effect when closeRequested becomes true, not on each recomposition.
    if (state.closeRequested) {
        LaunchedEffect(Unit) {
            onBack()
        }
    }

    // A non-null clear-work-activities state shows a dialog that back press and outside taps leave
    // open; its buttons raise the clear event and the dismissed event.
    moduleViewModel.clearWorkActivitiesDialogState.value?.let {
        Dialog(
            onDismissRequest = { /* Prevent user from dismissing */ },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            ClearingDialogView(
                dialogState = it,
                onClear = { moduleViewModel.raiseEvent(ModuleViewEvents.OnClearWorkActivitiesEvent(null)) },
                onDismiss = {
                    moduleViewModel.raiseEvent(ModuleViewEvents.OnClearWorkActivitiesCompleteDialogDismissed)
                }
            )
        }
    }
    // An empty string means no navigation is pending.
    val navigationTarget by moduleViewModel.navigationTarget.collectAsState()

    // Keyed on the target, so each new value relaunches the effect. The reset to empty after
    // navigating matters: a LaunchedEffect does not restart for an equal key, so the same route
    // set twice without the reset would navigate only once.
    LaunchedEffect(navigationTarget) {
        if (navigationTarget.isNotEmpty()) {
            onNavigate(navigationTarget)
            moduleViewModel.clearNavigationTargetState()
        }
    }


    LaunchedEffect(moduleViewModel.expandableViewCurrentRoute.value) {
        // Only a value equal to the bare template string runs this block.
        if (moduleViewModel.expandableViewCurrentRoute.value == "/expandableList/{drillDownLevelId}") {
            // Both navigators pop their whole back stack, first entry included, before showing the
            // list, so the list is the only entry left in each navigator.
            assetItemListViewNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                NavOptions(popUpTo = PopUpTo.First(inclusive = true))
            )

            bottomSheetNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                NavOptions(popUpTo = PopUpTo.First(inclusive = true))
            )
            // Reset to empty so a later request for the same route changes the key and runs this
            // effect again.
            moduleViewModel.expandableViewCurrentRoute
                .value = ""
        }

    }



    // Each event is handled in its own coroutine of the remembered composition scope, so the
    // collector moves on at once. Those coroutines outlive a restart of this effect when
    // viewOnMapFlow changes and end when ModuleView leaves composition.
    LaunchedEffect(state.viewOnMapFlow) {
        state.viewOnMapFlow.collect { event ->
            scope.launch { mapViewModel.onViewOnMap(event) }
        }
    }

    // Restarts with a new collector whenever the state hands out a different onMapEvent flow.
    LaunchedEffect(key1 = state.onMapEvent) {
        state.onMapEvent.collect(ModuleViewMapEventCollector<Any>(mapViewModel))

    }

    // collectLatest cancels refresh handling still running for an earlier value when a newer one
    // arrives.
    LaunchedEffect(key1 = state.refreshMapViewOnFilterApplied) {
        state.refreshMapViewOnFilterApplied.collectLatest(ModuleViewFilterRefreshHandler(mapViewModel, moduleViewModel))
    }

    // Opens the bottom sheet half way at a fixed peek height, once each time halfExpand becomes true
    if (mapViewModel.halfExpand.value) {
        LaunchedEffect(Unit) {
            bottomSheetScope.launch {
                // Sets the shared peek height to 350 dp and then moves the scaffold sheet to its
                // partially expanded state.
                peekHeight.value = 350.dp
                bottomSheetScaffoldState.bottomSheetState.partialExpand()
            }
        }
    }

    // initDisposableEffect runs when ModuleView enters composition. A DisposableEffect block must
    // end in a DisposableEffectResult, so ModuleViewDisposable supplies the disposal part for the
    // same view model.
    DisposableEffect(Unit) {
        moduleViewModel.initDisposableEffect()
        ModuleViewDisposable(moduleViewModel)
    }
}

/**
 * Launches into the given scope on every call. Both paths first dismiss the snackbar currently
 * shown, so a new message replaces the old one rather than waiting behind it. The indefinite
 * duration means the message does not time out; a later call with show false dismisses it.
 */
private fun showPrompt(
    show: Boolean,
    scaffoldState: ScaffoldState,
    scope: CoroutineScope,
    message: String,
) {
    if (show) scope.launch {
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        scaffoldState.snackbarHostState.showSnackbar(
            message,
            duration = androidx.compose.material.SnackbarDuration.Indefinite
        )
    } else scope.launch {
        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
    }
}

/**
 * Picks the helper for the selected bottom bar tab and returns its identify results; a helper with
 * no results gives an empty map instead of null.
 */
private fun getAssetQueryResult(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
): Map<String, List<FeatureItem>> {
    val identifyFeaturesHelper =
        getIdentifyFeaturesHelper(
            moduleViewModel = moduleViewModel,
            mapViewModel = mapViewModel,
            isBottomBarMapTabSelected = isBottomBarMapTabSelected
        )
    return identifyFeaturesHelper.identifyQueryResults ?: emptyMap()
}

/**
 * The map tab uses the map view model's helper; every other tab uses the module view model's
 * helper.
 */
internal fun getIdentifyFeaturesHelper(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    isBottomBarMapTabSelected: Boolean
) = if (isBottomBarMapTabSelected) {
    mapViewModel.identifyFeaturesHelper
} else {
    moduleViewModel.identifyFeaturesHelper
}

/**
 * Label and icon follow the number of sort options. With 3 options the label is the sort-by text
 * with (3) and no arrow. With exactly one option it shows that option's display name, with an up
 * arrow when ascending and a down arrow otherwise.
 */
@Composable
internal fun SortByChip(selectedSortOptions: List<SortOptionsListState>, onClickEvent: (ModuleViewEvents) -> Unit) {
    val count = selectedSortOptions.size
    val (sortOption, isAscending) = when {
        count > 1 -> "${text(SharedRes.strings.sort_by)} ($count)" to null
        count == 1 -> selectedSortOptions.first().displayName to selectedSortOptions.first().isAscending
        else -> "${text(SharedRes.strings.sort_by)} (1)" to null
    }
    AssistChip(
        modifier = Modifier.padding(horizontal = 2.dp),
        onClick = remember(onClickEvent) { { onClickEvent(ModuleViewEvents.SortByChipEvent) } },
        shape = RoundedCornerShape(25.dp),
        label = {
            Text(
                text = sortOption,
                style = MaterialTheme.typography.labelLarge,
            )
        },
        leadingIcon = {
            isAscending?.let {
                val icon = if (it) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward
                Icon(icon, contentDescription = "fi_sort_by", Modifier.size(16.dp))
            }
        },
        trailingIcon = {
            Icon(Icons.Default.Close, contentDescription = "Delete Chip", Modifier.size(16.dp))
        },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = filterChipBackgroundBlue,
            labelColor = filterChipText,
        ),
        elevation = AssistChipDefaults.elevatedAssistChipElevation(0.dp),
    )
}

/**
 * Ids are ModuleViewScreens ordinals, so they compare directly with the selected tab index. Split
 * view and activities share the list title and icon. A mobile view drops split view, leaving
 * activities, map, documents and settings; a wider view drops activities and map, leaving split
 * view, documents and settings.
 */
@Composable
private fun getBottomBarItems(isMobileView : Boolean = true) :List<BottomNavigationItem> {
    val items = listOf(
        BottomNavigationItem(
            id = ModuleViewScreens.SPLIT_VIEW.ordinal,
            title = text(SharedRes.strings.main_navigation_bar_list),
            selectedIcon = painterResource(SharedRes.images.ic_list_outline),
            unselectedIcon = painterResource(SharedRes.images.ic_list_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.ACTIVITIES.ordinal,
            title = text(SharedRes.strings.main_navigation_bar_list),
            selectedIcon = painterResource(SharedRes.images.ic_list_outline),
            unselectedIcon = painterResource(SharedRes.images.ic_list_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.MAP.ordinal,
            title = text(SharedRes.strings.main_navigation_bar_map),
            selectedIcon = painterResource(SharedRes.images.ic_map_filled),
            unselectedIcon = painterResource(SharedRes.images.ic_map_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.DOCUMENTS.ordinal,
            title = text(SharedRes.strings.main_navigation_bar_documents),
            selectedIcon = painterResource(SharedRes.images.ic_documents_filled),
            unselectedIcon = painterResource(SharedRes.images.ic_documents_outline)
        ),
        BottomNavigationItem(
            id = ModuleViewScreens.SETTINGS.ordinal,
            title = text(SharedRes.strings.main_navigation_bar_settings),
            selectedIcon = painterResource(SharedRes.images.ic_settings_filled),
            unselectedIcon = painterResource(SharedRes.images.ic_settings_outline)
        )
    )
    return (if (isMobileView) items.filterNot { it.id == ModuleViewScreens.SPLIT_VIEW.ordinal }
            else items.filterNot { it.id == ModuleViewScreens.ACTIVITIES.ordinal || it.id == ModuleViewScreens.MAP.ordinal }
            )
}

/**
 * Decides how the current bottom sheet content is presented. The default and editable sort and
 * filter lists may be null when the classification has none; the dialog and modal paths pass them
 * on as empty lists.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun ScreenBottomSheet(
    state: ModuleViewState,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    defaultFilterOptionsUiState: List<FilterOption>?,
    editableFilterOptionsUiState: List<FilterOption>?,
    mapViewModel: MapViewModel,
    moduleViewModel: ModuleViewModel,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    peekHeight: MutableState<Dp>,
    bottomSheetNavigator: Navigator,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    raiseMapEvent: (MapEvent) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
) {
    // This scope, not the caller's, runs the hide calls that dismissSheet launches for the modal
    // sheet.
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded makes the modal sheet open fully rather than half way.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Any width class other than Compact counts as tablet here, independent of ModuleView's
    // device-type check.
    val isTablet =
        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    // The two lists name seven contents, and on a tablet all of them open in a dialog. In the
    // modal sheet the five contents here keep their own height, while the two document editors
    // fill the sheet.
    val sheetNotFullScreen = listOf(
        BottomSheetContent.FileOptionMenuContent,
        BottomSheetContent.ModuleViewOptionMenuContent,
        BottomSheetContent.MapLayerConfigurationContent,
        BottomSheetContent.MapMoreActionsBottomSheetContent,
        BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent
    ).contains(state.bottomSheetContent)
    val sheetIsFullScreenOnPhone = listOf(
        BottomSheetContent.DocumentDescriptionSheetContent,
        BottomSheetContent.DocumentRenameSheetContent
    ).contains(state.bottomSheetContent)
    // The dialog's dismiss request does nothing and back press and outside taps are ignored, so it
    // stays until bottomSheetContent no longer names one of the listed contents. A tablet with any
    // other content falls through to the phone path below.
    if (isTablet && (sheetNotFullScreen || sheetIsFullScreenOnPhone)) {
        Dialog(
            onDismissRequest = { },
            properties =
            DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            ScreenBottomSheetSheetContent(
                state,
                scope,
                sheetState,
                raiseEvent,
                mapViewModel,
                onNavigateForResult,
                moduleViewModel,
                documentsUiState,
                baseMapListItems,
                raiseMapEvent,
                queriesListItems,
                defaultSortOptionsUiState.orEmpty(),
                editableSortOptionsUiState.orEmpty(),
                defaultFilterOptionsUiState.orEmpty(),
                editableFilterOptionsUiState.orEmpty(),
                onNavigate
            )
        }
    } else {
        val bottomSheetContent = state.bottomSheetContent
        // Keyed on the content, so every content change starts at false and the sheet body is not
        // composed until the effect below has shown the sheets.
        var isBottomSheetReady by remember(bottomSheetContent) { mutableStateOf(false) }

        if (state.bottomSheetContent != BottomSheetContent.None) {
            LaunchedEffect(state.bottomSheetContent) {
                // Shows the modal sheet state only from hidden, so switching content in an already
                // open sheet does not animate it again.
                if (sheetState.currentValue == SheetValue.Hidden) {
                    sheetState.show()
                }
                // Only expand scaffold if it's hidden
                if (bottomSheetScaffoldState.bottomSheetState.currentValue == SheetValue.Hidden) {
                    // From hidden the scaffold sheet opens at a 350 dp peek; a scaffold sheet
                    // already showing keeps its height.
                    peekHeight.value = 350.dp
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                }

                // Set after both suspend calls return, so the body is composed only once the
                // sheets are shown. If another content change cancels the effect first, the flag
                // stays false for this content.
                isBottomSheetReady = true
            }

            if (isBottomSheetReady) {
                // Contents flagged isScaffold are drawn through BottomSheetScaffoldContent; all
                // others use the modal sheet.
                if (!state.bottomSheetContent.isScaffold) {
                    // Swiping the sheet away or tapping the scrim raises CloseBottomSheet. The
                    // scrim is onSurface at 32 percent alpha, and status bar and cutout padding
                    // keep the sheet clear of those areas.
                    ModalBottomSheet(
                        onDismissRequest = {
                            raiseEvent(ModuleViewEvents.CloseBottomSheet)
                        },
                        modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
                        sheetState = sheetState,
                        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                        containerColor = ModusTheme.colors.surface,
                        scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                        dragHandle = {
                            ScreenBottomSheetDragHandle(state, raiseEvent)
                        },
                        contentWindowInsets = { ScreenBottomSheetInsets() }
                    ) {
                        ScreenBottomSheetModalContent(
                            sheetNotFullScreen,
                            state,
                            scope,
                            sheetState,
                            raiseEvent,
                            mapViewModel,
                            onNavigateForResult,
                            moduleViewModel,
                            documentsUiState,
                            baseMapListItems,
                            raiseMapEvent,
                            queriesListItems,
                            defaultSortOptionsUiState.orEmpty(),
                            editableSortOptionsUiState.orEmpty(),
                            defaultFilterOptionsUiState.orEmpty(),
                            editableFilterOptionsUiState.orEmpty(),
                            onNavigate
                        )
                    }
                } else {
                    // Closing order: the module close event first, then the map view model is told
                    // which content closed.
                    val onClose = {
                        moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet)
                        mapViewModel.onBottomSheetClose(state.bottomSheetContent)
                    }
                    BottomSheetScaffoldContent(
                        state.bottomSheetContent,
                        {
                            // The close runs in bottomSheetScope, with closeSheetCoroutine
                            // receiving the scaffold state and onClose.
                            bottomSheetScope.launch {
                                closeSheetCoroutine(
                                    bottomSheetScaffoldState,
                                    onClose
                                )
                            }
                        },
                        bottomSheetScaffoldState,
                        bottomSheetScope,
                        mapViewModel,
                        peekHeight,
                        moduleViewModel,
                        onNavigate,
                        onNavigateForResult,
                        bottomSheetNavigator,
                        raiseMapEvent
                    )
                }
            }
        }
    }
}

/**
 * Only the map layer selection content gets a drag handle, titled with the layers text and a close
 * button. For every other content the slot stays empty, so the modal sheet shows no handle.
 */
@Composable
private fun GetDragHandleForBottomSheetContent(
    bottomSheetContent: BottomSheetContent,
    onClose: () -> Unit
) {
    when (bottomSheetContent) {
        is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.layers),
                showClose = true,
                onClose = onClose
            )
        }

        else -> {
        }
    }
}

// Shows the bottom sheet that matches the current sheet content.
@Composable
fun BottomSheetScaffoldContent(
    sheetContent: BottomSheetContent,
    closeSheet: () -> Unit,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    mapViewModel: MapViewModel,
    peekHeight: MutableState<Dp>,
    moduleViewModel: ModuleViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (name: String) -> Any?,
    bottomSheetNavigator: Navigator,
    raiseMapEvent: (MapEvent) -> Unit
) {
    // Whether the GIS sheets offer creation actions; passed to the identify and asset list sheets.
    val showActionButtons by moduleViewModel.canCreateDomainItemFromGIS.collectAsState()
    // Missing web map and offline area lists become empty lists before they reach the web maps
    // sheet.
    val webmapconfiglist = mapViewModel.uiState.collectAsState().value.webMaps.value ?: listOf()
    val offlineMapAreaList =
        mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value ?: listOf()

    val coroutineScope = rememberCoroutineScope()
    when (sheetContent) {
        is BottomSheetContent.IdentifyFeaturesType -> {
            // Picking a feature type raises SelectFeaturesType for the map.
            FeatureTypeBottomSheet(
                mapViewModel,
                bottomSheetScaffoldState,
                sheetContent.featureTypes,
                { featureType ->
                    selectFeaturesType(
                        raiseMapEvent,
                        featureType
                    )
                },
                closeSheet
            )
        }

        is BottomSheetContent.IdentifyFeaturesContent -> {
            // A back action exists only when a feature type is set, and it raises
            // ResetFeaturesType; with no type, onBack is null.
            val resetType: (() -> Unit)? = sheetContent.featureType?.let {
                {
                    raiseMapEvent(MapEvent.ResetFeaturesType)
                }
            }
            // The helper is refreshed for the chosen type before the sheet reads it, while the
            // titles and selected features come from the map view model's own helper.
            val identifyFeaturesHelper = mapViewModel.getUpdatedIdentifyFeaturesHelper(
                sheetContent.featureType
            )
            val drillDownNavTitles = mapViewModel.identifyFeaturesHelper.drillDownNavTitles
            val selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState()
            // Opened in the CREATE flow; analytics for a created activity go through the map view
            // model.
            IdentifyFeaturesBottomSheet.Content(
                scaffoldState = bottomSheetScaffoldState,
                peekHeight = peekHeight,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                onClose = closeSheet,
                onBack = resetType,
                identifyFeaturesHelper = identifyFeaturesHelper,
                selectedFeatures = selectedFeatures,
                drillDownNavTitleListState = drillDownNavTitles,
                bottomSheetNavigator = bottomSheetNavigator,
                flowType = IdentifyFeaturesBottomSheet.FlowType.CREATE,
                featureType = sheetContent.featureType,
                showActionButtons = showActionButtons,
                onCreateActivityTrackAnalytics = { mapViewModel.onCreateActivityTrackAnalytics(it) }
            )
        }

        is BottomSheetContent.DomainItemsListContent -> {
            DomainItemsListBottomSheet(
                moduleViewModel,
                bottomSheetScaffoldState,
                bottomSheetScope,
                closeSheet
            )
        }

        is BottomSheetContent.AssetItemsListContent -> {
            // The three states are collected here so the asset sheet recomposes when the list, the
            // saved-query list or the selected query changes.
            val assetItemListViewState by moduleViewModel.assetListUiState.collectAsState()
            val savedQueryAssetListUiState by moduleViewModel.savedQueryAssetListUiState.collectAsState()
            val selectedQueryUiState by moduleViewModel.selectedQueryUiState.collectAsState()
            // On each composition the map helper's identify results are replaced by the current
            // assets per layer, so the helper handed to the sheet works on the same list the sheet
            // shows.
            mapViewModel.identifyFeaturesHelper.identifyQueryResults = assetItemListViewState.assetItemListByLayers

            AssetItemsListBottomSheet(
                moduleViewModel = moduleViewModel,
                assetItemListViewState = assetItemListViewState,
                savedQueryAssetListUiState = savedQueryAssetListUiState,
                selectedQueryUiState = selectedQueryUiState,
                identifyFeaturesHelper = mapViewModel.identifyFeaturesHelper,
                scaffoldState = bottomSheetScaffoldState,
                navigator = bottomSheetNavigator,
                bottomSheetScope = bottomSheetScope,
                drillDownNavTitleListState = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                showActionButtons = showActionButtons,
                closeSheet = closeSheet
            )
        }

        is BottomSheetContent.CreatableClassificationSheetContentForAssets -> {
            val creatableClassificationSheetDelegate = moduleViewModel.creatableClassificationSheetDelegate

            val identifyFeaturesHelper= mapViewModel.identifyFeaturesHelper
            // Receives the peek height's current value, not the MutableState, so a later height
            // change reaches it only through recomposition.
            CreateClassificationListForAssetsBottomSheet(
                createClassificationDelegate = creatableClassificationSheetDelegate,
                createDomainItemHelper = moduleViewModel.createDomainItemHelper,
                identifyFeaturesHelper = identifyFeaturesHelper,
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                peekHeight = peekHeight.value,
                closeSheet = closeSheet,
                sheetContent = sheetContent
            )
        }

        is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
            // Base map selection gets a fixed 500 dp height instead of the shared peek height.
            BaseMapSelectionBottomSheet(mapViewModel, bottomSheetScaffoldState, 500.dp, closeSheet)
        }

        is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
            OfflineMapAreasBottomSheetContent(
                mapViewModel,
                bottomSheetScaffoldState,
                peekHeight.value,
                closeSheet
            )
        }

        is BottomSheetContent.MapWebMapsBottomSheetContent -> {
            // Receives the lists read above and the selected web map state holder itself, which is
            // not collected here.
            WebMapsBottomSheetContent(
                webmapconfiglist,
                offlineMapAreaList,
                bottomSheetScaffoldState,
                peekHeight.value,
                closeSheet,
                mapViewModel.uiState.value.selectedWebMapUiState
            )
        }

        else -> {
            // Other sheet content shows no bottom sheet here.
        }
    }
}

/**
 * Returns the State's value at call time; a call after a change returns the new value.
 */
fun getAssetListUiState(assetListUiStateDelegate: State<AssetItemListViewState>) = assetListUiStateDelegate.value

/**
 * Same read for the query results per layer name.
 */
fun getFeatureItemsByLayerName(featureItemsByLayerNameDelegate: State<Map<String, QueryResultState>>) =
    featureItemsByLayerNameDelegate.value


//Top AppBar
fun getModuleViewState(stateDelegate: State<ModuleViewState>) = stateDelegate.value
/**
 * Reads the current top bar state from its delegate.
 */
fun getTopAppBarState(topAppBarUiStateDelegate: State<TopAppBarState>) =
    topAppBarUiStateDelegate.value

private fun getSyncProgressState(syncProgressViewStateDelegate: State<SyncProgressState>) =
    syncProgressViewStateDelegate.value

/**
 * Dialogs
 */
private fun getShowBarcodeNotAvailableDialog(showBarcodeNotAvailableDialogDelegate: MutableState<Boolean>) =
    showBarcodeNotAvailableDialogDelegate.value

/**
 * Writing the flag recomposes the readers of this MutableState; the other three setters below do
 * the same for their flags.
 */
fun setShowBarcodeNotAvailableDialog(
    showBarcodeNotAvailableDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    showBarcodeNotAvailableDialogDelegate.value = value
}

private fun getFilterNeedsConnectionDialog(filterNeedsConnectionDialogDelegate: MutableState<Boolean>) =
    filterNeedsConnectionDialogDelegate.value

fun setFilterNeedsConnectionDialog(
    filterNeedsConnectionDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    filterNeedsConnectionDialogDelegate.value = value
}

private fun getActionNeedsConnectionDialog(actionNeedsConnectionDialogDelegate: MutableState<Boolean>) =
    actionNeedsConnectionDialogDelegate.value

fun setActionNeedsConnectionDialog(
    actionNeedsConnectionDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    actionNeedsConnectionDialogDelegate.value = value
}

private fun getSyncAlreadyInProgressDialog(syncAlreadyInProgressDialogDelegate: MutableState<Boolean>) =
    syncAlreadyInProgressDialogDelegate.value

fun setSyncAlreadyInProgressDialog(
    syncAlreadyInProgressDialogDelegate: MutableState<Boolean>,
    value: Boolean
) {
    syncAlreadyInProgressDialogDelegate.value = value
}

private fun getDocumentsState(documentsUiStateDelegate: State<DocumentsState>) =
    documentsUiStateDelegate.value

/**
 * Routes a picked or captured document: a single selection opens the properties screen with its
 * details in the route, a multiple selection is uploaded at once.
 */
fun handleDocumentResult(
    onNavigate: (String) -> Unit,
    moduleViewModel: ModuleViewModel,
    documentResult: DocumentResult
) {
    when (documentResult.gallerySelectionMode) {
        GallerySelectionMode.SINGLE -> {
            // A single selection with an empty list returns without navigating.
            val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return

            // Serialize exifData to JSON and then encode for URL
            val exifDataJson = Json.encodeToString(
                MapSerializer(String.serializer(), String.serializer().nullable),
                documentInfo.exifData ?: emptyMap()
            )
            // Example: exif {"ISO": "100", "Lens": null} becomes {"ISO":"100","Lens":null}, and a
            // file without exif data gives {}. The JSON is then passed through encodeURLParam
            // before it goes into the route.
            val encodedExifData = exifDataJson.encodeURLParam()
            // Six query parameters are added in turn. FOLDER_ID is the view model's current
            // documents folder at the time of the call, and DOCUMENT_TYPE is the camera document
            // type as text.
            onNavigate(
                "/documents-properties-view"
                    .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", documentInfo.fullPath)
                    .addQueryParamToRoutePath("DOCUMENT_NAME", documentInfo.fileName)
                    .addQueryParamToRoutePath(
                        "FOLDER_ID",
                        moduleViewModel.documentsUiState.value.currentFolderId.toString()
                    )
                    .addQueryParamToRoutePath("FILE_EXTENSION", documentInfo.fileExtension)
                    .addQueryParamToRoutePath(
                        "DOCUMENT_TYPE",
                        documentResult.cameraDocumentType.toString()
                    )
                    .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)
            )
        }

        // All document infos go into one upload event; the properties screen is not opened.
        GallerySelectionMode.MULTIPLE -> {
            moduleViewModel.raiseEvent(
                ModuleViewEvents.UploadMultipleDocuments(
                    documentsInfo = documentResult.documentsInfo
                )
            )
        }
    }
}

/**
 * Logs the value and raises OnBarcodeValueReceivedEvent with the drill-down titles of the helper
 * for the current tab: the map helper when the map tab is selected, the module helper otherwise.
 */
private fun onBarcodeScanned(
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    stateDelegate: State<ModuleViewState>,
    value: String
) {
    info("Barcode scanned result: $value")
    moduleViewModel.raiseEvent(
        ModuleViewEvents.OnBarcodeValueReceivedEvent(
            value = value,
            drillDownNavTitles = getIdentifyFeaturesHelper(
                moduleViewModel = moduleViewModel, mapViewModel = mapViewModel,
                isBottomBarMapTabSelected = getModuleViewState(stateDelegate).selectedTabIndex == ModuleViewScreens.MAP.ordinal
            ).drillDownNavTitles.value
        )
    )
}

fun ignoreString(value: String) = Unit // No-op handler that ignores the given value.

/**
 * True only when no sheet is open or the sheet is a DomainItemHeader, and neither the domain item
 * dialog nor the create feature dialog is showing. Example: with FileOptionMenuContent open the
 * result is false whatever the dialogs.
 */
internal fun mapEnabled(state: ModuleViewState, moduleViewModel: ModuleViewModel): Boolean {
    return (state.bottomSheetContent == BottomSheetContent.None ||
            state.bottomSheetContent is BottomSheetContent.DomainItemHeader) &&
            moduleViewModel.domainItemDialogDelegate.dialogState.value == null &&
            moduleViewModel.createFeatureDialogDelegate.dialogState.value == null
}

/**
 * Unlike handleDocumentResult, a single selection is uploaded directly with its path, name and
 * extension. An empty single selection returns, and other selection modes do nothing.
 */
fun handleUploadDocumentResult(moduleViewModel: ModuleViewModel, documentResult: DocumentResult) {
    when (documentResult.gallerySelectionMode) {
        GallerySelectionMode.SINGLE -> {
            val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return
            moduleViewModel.raiseEvent(
                ModuleViewEvents.UploadDocument(
                    documentInfo.fullPath,
                    documentInfo.fileName,
                    documentInfo.fileExtension
                )
            )
        }

        else -> Unit
    }
}

/**
 * Helper function to read the top app bar UI state.
 */
private fun readTopAppBarState(topAppBarUiStateDelegate: State<TopAppBarState>): TopAppBarState {
    return topAppBarUiStateDelegate.value
}

/**
 * Reads the DocumentsState from the provided delegate.
 */
private fun readDocumentsState(documentsUiStateDelegate: State<DocumentsState>): DocumentsState {
    return documentsUiStateDelegate.value
}

/**
 * Helper function to read the current navigation route.
 */
private fun readCurrentRoute(currentRouteDelegate: State<String?>): String? {
    return currentRouteDelegate.value
}

/**
 * Helper function to raise a ModuleViewEvent.
 */
private fun raiseModuleViewEvent(
    moduleViewModel: ModuleViewModel,
    moduleViewEvents: ModuleViewEvents
) {
    moduleViewModel.raiseEvent(moduleViewEvents)
}

/**
 * Forwards the tab index as a TabSelected event.
 */
private fun raiseTabSelected(moduleViewModel: ModuleViewModel, it: Int) {
    moduleViewModel.raiseEvent(ModuleViewEvents.TabSelected(it))
}

private fun State<AssetItemListViewState>.extractAssetItemListState(): AssetItemListViewState =
    value

private fun State<SavedQueryAssetItemListViewState>.extractSavedQueryAssetItemListState(): SavedQueryAssetItemListViewState =
    value

/**
 * Only the item's domainItemId goes into the event.
 */
private fun onDomainItemSelected(
    moduleViewModel: ModuleViewModel,
    it: DomainItemListDisplayItem
) {
    moduleViewModel.raiseEvent(
        ModuleViewEvents.DomainItemListSelectEvent(
            it.domainItemId
        )
    )
}

private fun onViewOnMap(
    moduleViewModel: ModuleViewModel,
    it: Long
) {
    // The two trailing arguments of ViewOnMapEvent are passed as null.
    moduleViewModel.raiseEvent(ModuleViewEvents.ViewOnMapEvent(it, null, null))
}

private fun onExpandableListNavigate(
    moduleViewModel: ModuleViewModel,
    assetItemListViewNavigator: Navigator,
    onNavigate: (String) -> Unit,
    it: String
) {
    // Expandable list routes are handled by the asset item list navigator, all others are passed on
    if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(it)) {
        // The full route is stored, query included; the effect in ModuleView acts only when the
        // stored value equals the bare template.
        moduleViewModel.expandableViewCurrentRoute.value = it
        // The asset list navigator is moved to the route at once as well.
        assetItemListViewNavigator.navigate(it)
    } else {
        onNavigate.invoke(it)
    }
}

/**
 * Marks a bottom bar entry as a tab for accessibility and uses the label as its description.
 */
private fun SemanticsPropertyReceiver.bottomBarTabSemantics(label: String) {
    role = Role.Tab
    contentDescription = label
}

/**
 * This handler and the cancel handler below forward the chosen activity type and leave the sheet
 * open.
 */
private fun onDownloadAllInstancesDetails(
    raiseEvent: (ModuleViewEvents) -> Unit,
    item: ActivityTypeDisplayItem,
) {
    raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(item))
}

private fun onCancelDownloadAllInstancesDetails(
    raiseEvent: (ModuleViewEvents) -> Unit,
    item: ActivityTypeDisplayItem,
) {
    raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(item))
}

private fun onCaseItemSelected(
    moduleViewModel: ModuleViewModel,
    item: DomainItemListDisplayItem
) {
    // Only the domain item id of the chosen case is sent.
    moduleViewModel.raiseEvent(ModuleViewEvents.CaseDomainItemListSelectEvent(item.domainItemId))
}

private fun readCaseDomainItemListUiState(
    caseDomainItemListUiState: State<DomainItemListViewState>,
): DomainItemListViewState {
    return caseDomainItemListUiState.value
}

// Handlers used by the bottom sheet content. Each handler forwards a user action as a
// module event, some of them dismissing the sheet first.


private fun onSavedQuerySelected(
    raiseEvent: (ModuleViewEvents) -> Unit,
    queryState: QueryState
) {
    // A GIS query first queries the GIS features and then applies the saved query; any other query
    // is applied directly. Neither path closes the sheet here.
    if (queryState.isGisQuery) {
        raiseEvent.invoke(ModuleViewEvents.OnQueryGisFeaturesAndApplySavedQueryEvent(queryState))
    } else {
        raiseEvent.invoke(ModuleViewEvents.OnApplySavedQueryEvent(queryState))
    }
}

private fun onBottomSheetContentClicked(
    moduleViewModel: ModuleViewModel,
    content: BottomSheetContent
) {
    // Opens another sheet content by raising ShowBottomSheet.
    moduleViewModel.raiseEvent(ModuleViewEvents.ShowBottomSheet(content))
}

// This part of the file holds the bottom-sheet composables: the sheet content wrapper,
// the body, the drag handle, the window insets and a helper reading the action-button state.
// Members used here and declared in other parts:
//   @Composable private fun GetDragHandleForBottomSheetContent(bottomSheetContent: BottomSheetContent, onClose: () -> Unit)
//   ScreenBottomSheet, SheetContentInternal
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScreenBottomSheetSheetContent(
    state: ModuleViewState,
    scope: CoroutineScope,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    moduleViewModel: ModuleViewModel,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseMapEvent: (MapEvent) -> Unit,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    // Both the tablet dialog and the modal sheet reach SheetContentInternal through this wrapper.
    CustomKeyboardDismissHandler {
        SheetContentInternal(
            state = state,
            scope = scope,
            sheetState = sheetState,
            raiseEvent = raiseEvent,
            mapViewModel = mapViewModel,
            onNavigateForResult = onNavigateForResult,
            moduleViewModel = moduleViewModel,
            documentsUiState = documentsUiState,
            baseMapListItems = baseMapListItems,
            raiseMapEvent = raiseMapEvent,
            queriesListItems = queriesListItems,
            defaultSortOptionsUiState = defaultSortOptionsUiState,
            editableSortOptionsUiState = editableSortOptionsUiState,
            defaultFilterOptionsUiState = defaultFilterOptionsUiState,
            editableFilterOptionsUiState = editableFilterOptionsUiState,
            onNavigate = onNavigate,
        )
    }
}

/**
 * Forwards every argument unchanged to ScreenBottomSheetSheetContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScreenBottomSheetBody(
    state: ModuleViewState,
    scope: CoroutineScope,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    moduleViewModel: ModuleViewModel,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseMapEvent: (MapEvent) -> Unit,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    ScreenBottomSheetSheetContent(
        state = state,
        scope = scope,
        sheetState = sheetState,
        raiseEvent = raiseEvent,
        mapViewModel = mapViewModel,
        onNavigateForResult = onNavigateForResult,
        moduleViewModel = moduleViewModel,
        documentsUiState = documentsUiState,
        baseMapListItems = baseMapListItems,
        raiseMapEvent = raiseMapEvent,
        queriesListItems = queriesListItems,
        defaultSortOptionsUiState = defaultSortOptionsUiState,
        editableSortOptionsUiState = editableSortOptionsUiState,
        defaultFilterOptionsUiState = defaultFilterOptionsUiState,
        editableFilterOptionsUiState = editableFilterOptionsUiState,
        onNavigate = onNavigate,
    )
}

@Composable
private fun ScreenBottomSheetDragHandle(
    state: ModuleViewState,
    raiseEvent: (ModuleViewEvents) -> Unit,
) {
    val bottomSheetContent = state.bottomSheetContent
    // Remembered per raiseEvent so the close lambda stays the same across recompositions.
    val onClose = remember(raiseEvent) { { raiseEvent(ModuleViewEvents.CloseBottomSheet) } }
    GetDragHandleForBottomSheetContent(bottomSheetContent, onClose)
}

/**
 * The insets come from the ModalBottomSheetWindowInsetsHack composition local.
 */
@Composable
private fun ScreenBottomSheetInsets(): WindowInsets = ModalBottomSheetWindowInsetsHack.current

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.ScreenBottomSheetModalContent(
    sheetNotFullScreen: Boolean,
    state: ModuleViewState,
    scope: CoroutineScope,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    moduleViewModel: ModuleViewModel,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseMapEvent: (MapEvent) -> Unit,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>,
    editableSortOptionsUiState: List<SortOptionsListState>,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    // Example: FileOptionMenuContent keeps its own height, while QueriesListContent fills the
    // whole sheet.
    Box(
        modifier = if (sheetNotFullScreen) {
            Modifier
        } else {
            Modifier.fillMaxSize()
        },
    ) {
        ScreenBottomSheetSheetContent(
            state = state,
            scope = scope,
            sheetState = sheetState,
            raiseEvent = raiseEvent,
            mapViewModel = mapViewModel,
            onNavigateForResult = onNavigateForResult,
            moduleViewModel = moduleViewModel,
            documentsUiState = documentsUiState,
            baseMapListItems = baseMapListItems,
            raiseMapEvent = raiseMapEvent,
            queriesListItems = queriesListItems,
            defaultSortOptionsUiState = defaultSortOptionsUiState,
            editableSortOptionsUiState = editableSortOptionsUiState,
            defaultFilterOptionsUiState = defaultFilterOptionsUiState,
            editableFilterOptionsUiState = editableFilterOptionsUiState,
            onNavigate = onNavigate,
        )
    }
}

/**
 * Reads the current flag.
 */
private fun BottomSheetScaffoldShowActionButtons(showActionButtons: State<Boolean>): Boolean = showActionButtons.value

private fun selectFeaturesType(
    raiseMapEvent: (MapEvent) -> Unit,
    it: FeatureTypeData
) {
    // Wraps the chosen feature type in a SelectFeaturesType map event.
    raiseMapEvent(
        MapEvent.SelectFeaturesType(
            it
        )
    )
}

private fun assetItemListState(assetItemListViewState: State<AssetItemListViewState>) =
    assetItemListViewState.value

private fun savedQueryAssetListState(savedQueryAssetListUiState: State<SavedQueryAssetItemListViewState>) =
    savedQueryAssetListUiState.value

private fun selectedQueryState(selectedQueryUiState: State<QueryState>) =
    selectedQueryUiState.value

// Shows the sheet that matches the current bottom sheet content of the module view.
@Composable
private fun SheetContentInternal(
    state: ModuleViewState,
    scope: CoroutineScope,
    sheetState: SheetState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    onNavigateForResult: suspend (String) -> Any?,
    moduleViewModel: ModuleViewModel,
    documentsUiState: DocumentsState,
    baseMapListItems: PersistentList<BasemapListItem>,
    raiseMapEvent: (MapEvent) -> Unit,
    queriesListItems: List<QueryState>,
    defaultSortOptionsUiState: List<SortOptionsListState>?,
    editableSortOptionsUiState: List<SortOptionsListState>?,
    defaultFilterOptionsUiState: List<FilterOption>,
    editableFilterOptionsUiState: List<FilterOption>,
    onNavigate: (String) -> Unit,
) {
    // One branch per content; contents not listed here, such as the scaffold ones, compose nothing
    // on this path.
    when (state.bottomSheetContent) {
        is BottomSheetContent.ModuleViewOptionMenuContent -> {
            // Sync activities are offered for a specific activity type with fewer than 10 items.
            val shouldAddSyncActivities = (state.selectedActivityTypeId?.itemCount ?: 0) < 10 &&
                state.selectedActivityTypeId?.classificationId != "ALL_ACTIVITY_TYPES"
            // Worked values: itemCount 12 gives false; itemCount 4 with classification id
            // ALL_ACTIVITY_TYPES gives false; no selected type gives count 0 and a null id, so
            // true. An overflow item raises its index and then dismisses the sheet.
            OptionMenuContentComposable.OptionMenuContentView(
                state.parentAppId,
                state.projectName,
                state.selectedTabIndex,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onOverflowItemClick(raiseEvent, scope, mapViewModel, sheetState, it) },
                state.showAppSwitcher,
                state.supportsOnDemandLoading,
                state.enableConfigSync,
                state.enableFieldValidationSync,
                shouldAddSyncActivities,
                state.enableSmartFormsConfigSync,
            )
        }

        is BottomSheetContent.ActivityTypeContent -> {
            // With no selected type, ALL_ACTIVITY_TYPE_DISPLAY_ITEM is passed as the selection.
            // Choosing a type dismisses the sheet first; the download and cancel handlers leave it
            // open.
            ActivityTypeBottomSheetContent(
                state.activityTypes,
                state.selectedActivityTypeId ?: ModuleViewModel.ALL_ACTIVITY_TYPE_DISPLAY_ITEM,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onActivityTypeSelected(raiseEvent, scope, mapViewModel, sheetState, it) },
                { onDownloadAllInstancesDetails(raiseEvent, it) },
                { onCancelDownloadAllInstancesDetails(raiseEvent, it) },
            )
        }

        is BottomSheetContent.AddActivitySheetContent -> {
            // Here the download and cancel handlers close the sheet after raising their events.
            AddActivityBottomSheetContent(
                state.activityTypesToStart,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onAddActivityTypeSelected(raiseEvent, onNavigateForResult, scope, mapViewModel, sheetState, it) },
                { onDownloadAllAndDismiss(raiseEvent, scope, mapViewModel, sheetState, it) },
                { onCancelDownloadAllAndDismiss(raiseEvent, scope, mapViewModel, sheetState, it) },
            )
        }

        is BottomSheetContent.AddToCaseSheetContent -> {
            // Collected here so the case list follows the view model while the sheet is open.
            val caseDomainItemListUiState by moduleViewModel.caseDomainItemListUiState.collectAsState()
            AddToCaseBottomSheetContent(
                caseDomainItemListUiState,
                { onCaseItemSelected(moduleViewModel, it) },
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.FileOptionMenuContent -> {
            // Without a selected file the sheet shows nothing.
            documentsUiState.selectedFile?.let { file ->
                FileOptionsBottomSheetView(
                    file,
                    {
                        onFileActionSelected(file, onNavigate, documentsUiState, raiseEvent, scope, mapViewModel, sheetState, it)
                    },
                    { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                )
            }
        }

        is BottomSheetContent.DocumentRenameSheetContent -> {
            // return leaves SheetContentInternal, so without a selected file the rename sheet
            // composes nothing; a file without a name starts the editor with empty text.
            val selectedFile = documentsUiState.selectedFile ?: return
            DocumentRenameBottomSheetView(
                selectedFile.name ?: "",
                { onFileNameChanged(raiseEvent, selectedFile, scope, mapViewModel, sheetState, it) },
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.DocumentDescriptionSheetContent -> {
            // Same for the description editor: no selected file composes nothing, and a missing
            // description starts empty.
            val selectedFile = documentsUiState.selectedFile ?: return
            DocumentDescriptionBottomSheetView(
                selectedFile.description ?: "",
                { onFileDescriptionChanged(raiseEvent, selectedFile, scope, mapViewModel, sheetState, it) },
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.BasemapListContent -> {
            // Base map choices go straight to the map as MapEvents.
            BasemapListBottomSheetContent(
                baseMapListItems,
                raiseMapEvent,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
            // In GIS filter mode the sheet edits the filter layers, otherwise the regular map
            // layers, both read from the map UI state during this composition.
            val mapLayers = if (mapViewModel.isGisFilterMapMode()) {
                mapViewModel.uiState.value.gisFilterMapLayers.value
            } else {
                mapViewModel.uiState.value.mapLayers.value
            }
            // No layers map means nothing is shown; the third callback does nothing.
            mapLayers?.values?.let { layers ->
                MapLayerContent(
                    layers,
                    { onGisLayerUpdated(mapViewModel, mapLayers, scope, it) },
                    { onMapLayersUpdated(mapViewModel, scope, it) },
                    {},
                )
            }
        }

        is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
            // Collected so the actions follow the selected web map.
            val selectedWebmapUiState by mapViewModel.uiState.value.selectedWebMapUiState.collectAsState()
            MoreMapActionsComposable.View(
                selectedWebmapUiState,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onMoreMapActionSelected(raiseMapEvent, raiseEvent, state, scope, mapViewModel, sheetState, it) },
            )
        }

        is BottomSheetContent.QueriesListContent -> {
            // The selected query is read as the StateFlow's current value, not collected here.
            // Choosing a query does not close the sheet.
            QueriesListBottomSheetContent(
                queriesListItems,
                moduleViewModel.selectedQueryUiState.value,
                raiseEvent = raiseEvent,
                onSelectQueryEvent = { onSavedQuerySelected(raiseEvent, it) },
                onHideBottomSheet = { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        is BottomSheetContent.SortByContent -> {
            // Shown only when both sort lists are present.
            if (defaultSortOptionsUiState != null && editableSortOptionsUiState != null) {
                SortByBottomSheetContent(
                    defaultSortOptionsUiState,
                    editableSortOptionsUiState,
                    { onSortApplied(raiseEvent, it) },
                    SharedRes.strings.apply.text(),
                    onHideBottomSheet = { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                )
            }
        }

        is BottomSheetContent.AllFiltersContent -> {
            // Both query states are collected so the filters sheet follows query changes.
            val selectedQueryUiState = moduleViewModel.selectedQueryUiState.collectAsState()
            val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
            AllFiltersBottomSheetContent(
                defaultFilterOptionsUiState,
                editableFilterOptionsUiState,
                raiseEvent,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                defaultSortOptionsUiState,
                editableSortOptionsUiState,
                selectedQueryUiState.value,
                queriesUiState.queryStateList,
                moduleViewModel.uiState.value.isQueriesSupported,
            )
        }

        is BottomSheetContent.MapLayerConfigurationContent -> {
            // Choosing an entry opens another sheet content through ShowBottomSheet.
            MapLayerConfigurationBottomSheet(
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
                { onBottomSheetContentClicked(moduleViewModel, it) },
                mapViewModel.uiState.value.selectedWebMapUiState.value?.mapDataSource,
            )
        }

        is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
            OfflineMapAreasBottomSheetMoreActionContent(
                mapViewModel,
                { dismissSheet(scope, raiseEvent, mapViewModel, sheetState) },
            )
        }

        else -> {}
    }
}

// Hides the sheet and resets the bottom sheet state.
@OptIn(ExperimentalMaterial3Api::class)
private fun dismissSheet(
    scope: CoroutineScope,
    raiseEvent: (ModuleViewEvents) -> Unit,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
) {
    // hide() animates in its own coroutine, so the close event and the map reset below run at
    // once, before the animation ends.
    scope.launch { sheetState.hide() }
    raiseEvent(ModuleViewEvents.CloseBottomSheet)
    // The map view model's sheet content is reset to None along with the module's close event.
    mapViewModel.updateBottomSheetState(BottomSheetContent.None)
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onOverflowItemClick(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    index: Int,
) {
    // The overflow event is raised before dismissing, so it comes before CloseBottomSheet.
    raiseEvent(ModuleViewEvents.OverflowItemClickEvent(index))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onActivityTypeSelected(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    // Order reversed here: the sheet is dismissed before the selection event is raised.
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
    raiseEvent(ModuleViewEvents.ActivityTypeSelectedEvent(item))
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onAddActivityTypeSelected(
    raiseEvent: (ModuleViewEvents) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
    // onNavigateForResult is carried in the event itself.
    raiseEvent(ModuleViewEvents.AddActivityTypeSelectedEvent(item, onNavigateForResult))
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onDownloadAllAndDismiss(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    // The download event is raised before the sheet is dismissed.
    raiseEvent(ModuleViewEvents.DownloadAllInstancesDetailsOfType(item))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

private fun onFileActionSelected(
    file: File,
    onNavigate: (String) -> Unit,
    documentsUiState: DocumentsState,
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    action: FileAction
) {
    // Markup closes the sheet and navigates here; every other action is sent as
    // FileOptionsItemClicked and the sheet is not closed by this handler.
    when (action) {
        FileAction.MARK_UP -> {
            dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // A file without a path does not navigate. The name drops its last extension, e.g.
            // scan.v2.jpg becomes scan.v2; a name without a dot stays as it is.
            file.path?.let { imagePath ->
                onNavigate.invoke(
                    "/alt-image-markup".addQueryParamToRoutePath(
                        "IMAGE_FILE_PATH", imagePath
                    ).addQueryParamToRoutePath(
                        "IMAGE_FILE_NAME", file.name.substringBeforeLast('.')
                    ).addQueryParamToRoutePath(
                        "IMAGE_DOCUMENT_FOLDER_ID", documentsUiState.currentFolderId.toString()
                    ).addQueryParamToRoutePath("IMAGE_FILE_ID", file.id)
                )
            }
        }

        else -> {
            raiseEvent.invoke(ModuleViewEvents.FileOptionsItemClicked(action))
        }
    }
}

private fun onFileNameChanged(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedFile: File,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    newName: String
) {
    // The new name is raised first, then the sheet is dismissed; the description handler below
    // follows the same order.
    raiseEvent.invoke(ModuleViewEvents.ChangeFileName(selectedFile, newName))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

private fun onFileDescriptionChanged(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedFile: File,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    newDescription: String
) {
    raiseEvent.invoke(ModuleViewEvents.ChangeFileDescription(selectedFile, newDescription))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}

/**
 * In GIS filter mode the layer replaces its entry by layerId in a copy of the current map, e.g.
 * {a: A, b: B} updated with b2 gives {a: A, b: b2}, and an unknown id is added; a null map starts
 * empty. Outside that mode the single preference is saved in the view model's scope, which
 * outlives the sheet.
 */
private fun onGisLayerUpdated(
    mapViewModel: MapViewModel,
    mapLayers: Map<String, @JvmSuppressWildcards MapLayerSelectionModel>?,
    scope: CoroutineScope,
    updatedItem: MapLayerSelectionModel
) {
    if (mapViewModel.isGisFilterMapMode()) {
        val updatedGisFilterMapLayers =
            (mapLayers ?: emptyMap()).toMutableMap().apply {
                this[updatedItem.layerId] = updatedItem
            }
        scope.launch {
            mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
        }
    } else {
        mapViewModel.mapRepository.saveLayerPreference(
            mapViewModel.viewModelScope,
            updatedItem
        )
    }
}

/**
 * associateBy keeps the last layer for a repeated layerId, e.g. [a1, b, a2] gives {a: a2, b: b}.
 * Outside GIS filter mode the whole list is saved as preferences.
 */
private fun onMapLayersUpdated(
    mapViewModel: MapViewModel,
    scope: CoroutineScope,
    mapLayerList: List<MapLayerSelectionModel>
) {
    if (mapViewModel.isGisFilterMapMode()) {
        val updatedGisFilterMapLayers =
            mapLayerList.associateBy { it.layerId }
        scope.launch {
            mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
        }
    } else {
        mapViewModel.mapRepository.saveLayerPreferences(
            mapViewModel.viewModelScope,
            mapLayerList
        )
    }
}

private fun onMoreMapActionSelected(
    raiseMapEvent: (MapEvent) -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit,
    state: ModuleViewState,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    action: MoreMapActionsComposable.Action
) {
    // Every action first dismisses this sheet and then opens the next screen or sheet.
    when(action) {
        Action.WEB_MAPS -> {
            dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            raiseMapEvent.invoke(MapEvent.ViewWebMapsEvent)
        }
        Action.BASE_MAPS -> {
            dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            raiseMapEvent.invoke(MapEvent.ViewBaseMapsEvent)
        }
        Action.LEGEND -> {
            dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // The legend flag is true on every tab but split view.
            raiseMapEvent.invoke(MapEvent.ViewMapLegendEvent(state.selectedTabIndex != ModuleViewScreens.SPLIT_VIEW.ordinal))
        }
        Action.OFFLINE_MAP_AREAS -> {
            dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
            // Offline map areas go through the overflow menu event with that item's id rather than
            // a map event.
            raiseEvent.invoke(ModuleViewEvents.OverflowItemClickEvent(OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId))
        }
    }
}

private fun onSortApplied(
    raiseEvent: (ModuleViewEvents) -> Unit,
    sortList: List<SortOptionsListState>
) {
    // The sort sheet is not closed by this handler.
    raiseEvent.invoke(ModuleViewEvents.OnSortAppliedEvent(sortList))
}

/**
 * Shows the navigation bar for the screen size and hides documents when they are not supported.
 * Example: a phone without documents shows activities, map and settings. After the bar, the
 * selected index is moved to a tab that exists in that layout.
 */
@Composable
internal fun BottomBarView(
    appName: String,
    selectedItemIndex: Int,
    isCompactScreen: Boolean,
    selectionEnabled: Boolean = true,
    isDocumentsSupported: Boolean,
    onTabSelected: (Int) -> Unit
) {
    val items = getBottomBarItems(isCompactScreen)
    val bottomBarItems = if (isDocumentsSupported) {
        items
    } else {
        items.filterNot { it.id == ModuleViewScreens.DOCUMENTS.ordinal }
    }
    // Surface color at 0.99 alpha with an 8 dp shadow.
    NavigationBar(
        modifier = Modifier.shadow(8.dp),
        containerColor = ModusTheme.colors.surface.copy(alpha = 0.99f),
    ) {
        bottomBarItems.forEach {
            // Item ids are screen ordinals, so a direct comparison with the selected index marks
            // the current tab.
            val isSelected = it.id == selectedItemIndex
            // The icon description joins appName and the title with no separator, and
            // selectionEnabled applies to every item at once.
            NavigationBarItem(
                selected = isSelected,
                onClick = { onTabSelected(it.id) },
                alwaysShowLabel = true,
                icon = {
                    Icon(
                        painter = if (isSelected) it.selectedIcon else it.unselectedIcon,
                        contentDescription = "${appName}${it.title}",
                    )
                },
                enabled = selectionEnabled,
                label = { Text(it.title) },
            )
        }
    }
    // Move to a tab that exists for the current screen size
    if (isCompactScreen) {
        // Split view is not in the phone bar, so it is replaced by activities.
        if (selectedItemIndex == ModuleViewScreens.SPLIT_VIEW.ordinal)
            onTabSelected(ModuleViewScreens.ACTIVITIES.ordinal)
    } else {
        when (selectedItemIndex) {
            ModuleViewScreens.SPLIT_VIEW.ordinal -> {
                onTabSelected(ModuleViewScreens.SPLIT_VIEW.ordinal)
            }

            // Activities and map are not in the wide bar; both are replaced by split view.
            ModuleViewScreens.ACTIVITIES.ordinal -> {
                onTabSelected(ModuleViewScreens.SPLIT_VIEW.ordinal)
            }

            ModuleViewScreens.MAP.ordinal -> {
                onTabSelected(ModuleViewScreens.SPLIT_VIEW.ordinal)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
private fun onCancelDownloadAllAndDismiss(
    raiseEvent: (ModuleViewEvents) -> Unit,
    scope: CoroutineScope,
    mapViewModel: MapViewModel,
    sheetState: SheetState,
    item: ActivityTypeDisplayItem,
) {
    // The cancel event is raised before the sheet is dismissed.
    raiseEvent(ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType(item))
    dismissSheet(scope, raiseEvent, mapViewModel, sheetState)
}
