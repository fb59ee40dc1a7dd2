/*
 * ModuleView builds the module screen: a top app bar that is hidden on the settings tab, a
 * Scaffold whose bottom bar, floating button and routed content depend on the selected tab,
 * several dialogs, and a bottom sheet drawn over everything. State comes in from ModuleViewModel
 * flows through collectAsState, and user actions go back as raiseEvent calls. One-shot alert flows
 * are collected in effects and turned into local boolean flags that show dialogs until the user
 * dismisses them. Navigation goes out through onNavigate or through three navigators. The upload
 * timer started on first composition is stopped when the composable leaves composition.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.OnScreenKeyboard
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsUploadFAB
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.showSingleButtonDialog
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator

/**
 * bottomBarNavigator, onNavigate, onLogout and onBack are nullable, but each is dereferenced with
 * !! where it is used. Callers must pass non-null values for every path they can reach, or that
 * path throws.
 */
@Composable
fun ModuleView(
    appName: String,
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    initialRoute: String? = null,
    bottomBarNavigator: Navigator? = rememberNavigator(),
    onNavigate: ((String) -> Unit)? = { },
    onNavigateForResult: suspend (String) -> Any?,
    onLogout: (() -> Unit)? = { },
    onBack: (() -> Unit)? = { }
) {
    val uiState by moduleViewModel.uiState.collectAsState()
    val topAppBarUiState by moduleViewModel.topAppBarUiState.collectAsState()

    // The sync progress state drives a cancellable progress dialog. It is separate from
    // uiState.showProgressDialog, and both dialogs can show at once.
    val syncProgressViewState by moduleViewModel.syncProgessViewState.collectAsState()
    // These four flags are remembered across recompositions. Each is set to true only by its alert
    // flow below and set back to false only from its own dialog.
    var showBarcodeNotAvailableDialog by remember { mutableStateOf(false) }
    var filterNeedsConnectionDialog by remember { mutableStateOf(false) }

    var actionNeedsConnectionDialog by remember { mutableStateOf(false) }

    var syncAlreadyInProgressDialog by remember { mutableStateOf(false) }

    // The one grid state is shared by ModuleSplitView and ActivityView, so scroll position
    // survives switching between them. The snapshotFlow effect also watches it to report visible
    // items.
    val domainItemLazyGridState = rememberLazyGridState()
    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    // Both named navigators are handed to the scenes and the bottom sheet. The
    // expandableViewCurrentRoute effect at the end also drives them both.
    val moduleViewBottomSheetNavigator = rememberNavigator("moduleViewBottomSheetNavigator")
    val assetItemListViewNavigator = rememberNavigator("assetItemListViewNavigator")
    val device = deviceType()
    // Only a PHONE counts as compact. This picks "/activity-view" as the default start route, and
    // it is also passed to BottomBarView.
    val isCompactScreen = device == DeviceType.PHONE
    // Clearing halfExpand undoes the half-expanded sheet request that the effect near the end
    // reacts to. The scaffold receives this lambda so that sheet gestures can reset it.
    val resetMapScreenGestures = { mapViewModel.halfExpand.value = false }
    // The returned peek height, sheet state and scope are used by ScreenBottomSheet and by the
    // halfExpand effect. The trailing lambda runs when the sheet closes: it raises
    // CloseBottomSheet and passes the current bottomSheetContent to the map view model.
    val (peekHeight,
        bottomSheetScaffoldState,
        bottomSheetScope) = initializeBottomSheetScaffold(resetMapScreenGestures) {
        moduleViewModel.raiseEvent(ModuleViewEvents.CloseBottomSheet)
        mapViewModel.onBottomSheetClose(uiState.bottomSheetContent)
    }
    // This runs on every recomposition with the current showPrompt flag and message.
    showPrompt(uiState.showPrompt, scaffoldState, scope, uiState.message)
    BindEffect(moduleViewModel.documentsFileDelegate.permissionsController)
    val snackBarDelegate = LocalSnackbarProvider.current

    val documentsUiState by moduleViewModel.documentsUiState.collectAsState()

    // The capture callback is registered again on each recomposition. Media that can be marked up
    // or viewed on the map becomes an on-screen navigation event that carries onNavigate, which
    // must then be non-null. Any other capture is raised as DocumentCaptured.
    moduleViewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete { mediaCaptured ->
        if (moduleViewModel.documentsSelectionDelegate.canShowMarkupOrViewOnMap(mediaCaptured)) {
            moduleViewModel.raiseOnScreenEvent(ModuleViewScreenEvents.OnNavigateForEvent(onNavigate!!, mediaCaptured))
        } else {
            moduleViewModel.raiseEvent(
                ModuleViewEvents.DocumentCaptured(
                    mediaCaptured
                )
            )
        }
    }

    val assetListUiState by moduleViewModel.assetListUiState.collectAsState()
    val featureItemsByLayerName by moduleViewModel.assetSearchManager.featureItemsByLayerName.collectAsState()

    // LaunchedEffect(Unit) starts once when ModuleView enters composition. With collectLatest, a
    // new completion signal cancels the handling of the previous one if it is still running.
    LaunchedEffect(Unit) {
        moduleViewModel.assetSearchManager.featureSearchComplete.collectLatest {
            // featureItemsByLayerName is read through its State when each completion arrives, not
            // when the effect started.
            moduleViewModel.onFeatureSearchComplete(featureItemsByLayerName)
        }
    }

    LaunchedEffect(Unit) {
        // This is paired with stopUploadTimer in the DisposableEffect at the end.
        moduleViewModel.checkAndTriggerUploadTimer()
    }

    LaunchedEffect(Unit) {
        // Each scanned value is handled with the ui states and callbacks current at that moment.
        moduleViewModel.valueReceivedAfterBarcodeScan.collectLatest { scannedValue ->
            moduleViewModel.onValueReceivedAfterBarcodeScan(
                scannedValue,
                mapViewModel,
                assetListUiState,
                uiState,
                topAppBarUiState,
                onNavigate,
                onNavigateForResult
            )
        }
    }

    // The in-progress flag is cleared before branching, so it resets on both paths. A barcode
    // becomes a note only when an item is selected and the classification depth is above 1. For
    // example, depth 1 with an item selected still takes the search path.
    moduleViewModel.barcodeDelegate.barcodeScanner.ScannerResult { barcode ->
        moduleViewModel.barcodeDelegate.isBarcodeScanInProgress = false
        val domainItemId = uiState.domainItemId
        val isDomainItemClassification =
            GlobalState.currentClassificationHierarchyDepth.value > 1
        if (domainItemId != null && isDomainItemClassification) {
            // A scanned barcode is added as a note to the selected asset
            moduleViewModel.raiseOnScreenEvent(ModuleViewScreenEvents.OpenNotesBottomSheetOnScreen(barcode))
        } else {
            // The barcode is stored before the search starts, so the delegate keeps the value
            // while the map search runs.
            moduleViewModel.barcodeDelegate.valueReceivedAfterScan = barcode

            // Search the asset and select it on the map
            mapViewModel.onSearchTermChanged(2, null, barcode)
        }
    }

    // The picked file goes straight to the file delegate. The delegate updates the documents
    // state.
    moduleViewModel.documentsFileDelegate.filePicker.handleOnFileSelected {
        moduleViewModel.documentsFileDelegate.onFileSelected(it)
    }
    LaunchedEffect(Unit) {
        // Each emitted action is run on the domain item in turn. collectLatest cancels an
        // unfinished one when a newer action arrives.
        moduleViewModel.performActionOnSelectedFeatures.collectLatest {
            moduleViewModel.performActionOnDomainItem(it)
        }
    }


    LaunchedEffect(Unit) {
        // The emitted value is ignored. Any emission only raises the flag, so repeated alerts
        // while the dialog is open show it once.
        moduleViewModel.barcodeScanNotAvailableDialogAlert.collectLatest{
            showBarcodeNotAvailableDialog = true
        }
    }

    LaunchedEffect(Unit) {
        moduleViewModel.filterNeedsConnectionDialogAlert.collectLatest{
            filterNeedsConnectionDialog = true
        }
    }

    LaunchedEffect(Unit) {
        moduleViewModel.syncAlreadyInProgressDialogAlert.collectLatest {
            syncAlreadyInProgressDialog = true
        }
    }


    LaunchedEffect(Unit) {
        moduleViewModel.actionNeedsConnectionDialogAlert.collectLatest{
            actionNeedsConnectionDialog = true
        }
    }

    // snapshotFlow emits only when the visible item list changes. On each change the view model
    // recomputes the visible ids from the grid state. The key is the remembered grid state, so the
    // effect does not restart on recomposition.
    LaunchedEffect(domainItemLazyGridState) {
        snapshotFlow { domainItemLazyGridState.layoutInfo.visibleItemsInfo }
            .collect {
                moduleViewModel.getVisibleFeatureBoxToDomainItemIds(domainItemLazyGridState)
            }
    }


    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top bar collapses on the settings tab and expands back on every other tab.
        AnimatedVisibility(
            visible = uiState.selectedTabIndex != ModuleViewScreens.SETTINGS.ordinal,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            // These collections shadow the outer states with the same names and are scoped to the
            // animated content.
            val topAppBarUiState by moduleViewModel.topAppBarUiState.collectAsState()
            val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
            // A null entry or route maps to an empty string. Until the first emission, the split
            // view route is used as the initial value.
            val currentRoute by bottomBarNavigator!!.currentEntry
                .map { it?.route?.route ?: "" }
                .collectAsState("/module-split-view/{domainItemId}?")
            // AnimatedVisibility removes its content once the exit animation ends, so this effect
            // runs again each time the top bar reappears. Each time it reapplies the display
            // groups from the current uiState value.
            LaunchedEffect(Unit) {
                mapViewModel.setDisplayGroups(moduleViewModel.uiState.value.displayInfo?.displayItem)
            }
            Surface(
                modifier = Modifier,
                shadowElevation = 4.dp
            ){
                TopAppBarComposeView(
                    user = uiState.userInfo?.userName,
                    groups = uiState.groupNames,
                    tabs = topAppBarUiState.tabs,
                    displayGroups = uiState.displayInfo,
                    totalSearchResultCount = GlobalState.assetCountGroupResult,
                    selectedTabIndex = uiState.selectedTabIndex,
                    currentRoute = currentRoute,
                    isRootFolder = documentsUiState.isRootFolder,
                    onTabSelect = { moduleViewModel.raiseEvent(ModuleViewEvents.TabSelected(it)) },
                    onNavigateDisplayItem = { displayItem, _type ->
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.NavigateDisplayItemEvent(displayItem, _type)
                        )
                    },
                    onDocumentsRootClick = {
                        moduleViewModel.raiseEvent(ModuleViewEvents.DocumentsRootClickEvent)
                    },
                    onDocumentsUpClick = { moduleViewModel.raiseEvent(ModuleViewEvents.DocumentsUpClickEvent) }
                )
            }
        }
        Box(
            Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            Scaffold(
                bottomBar = {
                    val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
                    val keyboardVisible by OnScreenKeyboard.keyboardState.collectAsState()
                    // The on-screen keyboard on Windows covers the bottom bar
                    val hideBottomBar by derivedStateOf { isWindows() && keyboardVisible }
                    if (!hideBottomBar) {
                        // showBottomBar is true on every tab index except 3. On index 3 it follows
                        // documentsUiState.isRootFolder, so inside a subfolder the bar is hidden.
                        BottomBarView(
                            appName = appName,
                            selectedTabIndex = uiState.selectedTabIndex,
                            isCompactScreen = isCompactScreen,
                            showBottomBar = uiState.selectedTabIndex != 3 || documentsUiState.isRootFolder,
                            isDocumentsEnabled = moduleViewModel.uiState.value.isDocumentsSupported,
                            onTabSelect = { moduleViewModel.raiseEvent(ModuleViewEvents.TabSelected(it)) }
                        )
                    }
                },
                floatingActionButton = {
                    when {
                        // when takes the first matching branch, so the domain item button wins
                        // whenever both of the first two conditions hold. Both add buttons raise
                        // the same FabClickEvent; only their test tags differ.
                        moduleViewModel.canAddDomainItem() && uiState.selectedTabIndex < ModuleViewScreens.MAP.ordinal ->
                            ModusFloatingActionIconButton(
                                modifier = Modifier.kmpTestTag("domainItemCreateButton"),
                                icon = Icons.Filled.Add,
                                onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) }
                            )

                        GlobalState.isAssetClassification() &&
                                (uiState.selectedTabIndex == ModuleViewScreens.MAP.ordinal
                                        || uiState.selectedTabIndex == ModuleViewScreens.SPLIT_VIEW.ordinal) -> {
                            ModusFloatingActionIconButton(
                                modifier = Modifier.kmpTestTag("assetCreateButton"),
                                icon = Icons.Filled.Add,
                                onClick = { moduleViewModel.raiseEvent(ModuleViewEvents.FabClickEvent) }
                            )
                        }

                        // On the documents tab, no button is shown unless canUpload is true.
                        uiState.selectedTabIndex == ModuleViewScreens.DOCUMENTS.ordinal -> {
                            if (documentsUiState.canUpload) {
                                // MARKUP_MAP is sent through onNavigateForResult in a coroutine,
                                // and its result is discarded. Every other add action is raised as
                                // DocumentUploadAction.
                                DocumentsUploadFAB(Modifier, false) { addDocumentAction ->
                                    if (addDocumentAction == DocumentAddAction.MARKUP_MAP) {
                                        scope.launch {
                                            onNavigateForResult(addDocumentAction.toString())
                                        }
                                    } else {
                                        moduleViewModel.raiseEvent(ModuleViewEvents.DocumentUploadAction(addDocumentAction))
                                    }
                                }
                            }
                        }

                        else -> {}
                    }
                },
                floatingActionButtonPosition = FabPosition.End
            ) { innerPadding ->
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column {
                        // This is null when no top bar tab is selected. It is passed to the split
                        // and activity scenes.
                        var selectedTopBarTab = topAppBarUiState.tabs.firstOrNull { it.isSelected }
                        // The activity list shows only on tabs before MAP while the activities top
                        // tab is selected. It then animates in or out as moduleSplitContent
                        // becomes ActivityView or changes.
                        if (uiState.selectedTabIndex < ModuleViewScreens.MAP.ordinal) {
                            val isActivitiesTabSelected =
                                selectedTopBarTab?.id == TobBarTab.ACTIVITIES.id
                            if (isActivitiesTabSelected) {
                                AnimatedVisibility(
                                    visible = uiState.moduleSplitContent == ModuleSplitContent.ActivityView,
                                    enter = expandVertically(),
                                    exit = shrinkVertically()
                                ) {
                                    ActivityListView(moduleViewModel = moduleViewModel)
                                }
                            }
                        }

                        val snackbarState = documentsUiState.snackbarState
                        // A non-empty message means snackbarState is non-null, so the elvis
                        // defaults below only satisfy the nullable types.
                        if (!snackbarState?.message.isNullOrEmpty()) {
                            // The dismiss callback is set before showSnackbar on every
                            // recomposition with a message. Dismissal raises DismissSnackbar so
                            // the view model can clear the message.
                            snackBarDelegate.onSnackbarDismiss = {
                                moduleViewModel.raiseEvent(
                                    ModuleViewEvents.DismissSnackbar
                                )
                            }
                            snackBarDelegate.showSnackbar(
                                snackbarMessage = snackbarState?.message ?: "",
                                type = snackbarState?.type ?: SnackbarType.SUCCESS
                            )
                        }
                        // An explicit initialRoute wins. Otherwise a phone starts on
                        // "/activity-view" and any other device starts on the split view. For
                        // example, null initialRoute on a PHONE gives "/activity-view".
                        NavHost(
                            navigator = bottomBarNavigator!!,
                            initialRoute = initialRoute ?: (if (isCompactScreen) "/activity-view" else "/module-split-view/{domainItemId}?")
                        ) {
                            // The optional domainItemId path segment is forwarded as
                            // forwardedUuid. It may be null when the route has no id.
                            scene("/module-split-view/{domainItemId}?") {
                                ModuleSplitView(
                                    forwardedUuid = it.path<String>("domainItemId"),
                                    moduleViewModel = moduleViewModel,
                                    mapViewModel = mapViewModel,
                                    selectedTopBarTab = selectedTopBarTab,
                                    moduleViewBottomSheetNavigator = moduleViewBottomSheetNavigator,
                                    domainItemLazyGridState = domainItemLazyGridState,
                                    assetItemListViewNavigator = assetItemListViewNavigator,
                                    topAppBarState = topAppBarUiState,
                                    onNavigate = onNavigate,
                                    onNavigateForResult = onNavigateForResult
                                )
                            }
                            scene("/activity-view") {
                                ActivityView(
                                    moduleViewModel = moduleViewModel,
                                    mapViewModel = mapViewModel,
                                    selectedTopBarTab = selectedTopBarTab,
                                    domainItemLazyGridState = domainItemLazyGridState,
                                    assetItemListViewNavigator = assetItemListViewNavigator,
                                    topAppBarState = topAppBarUiState,
                                    onNavigate = onNavigate,
                                    onNavigateForResult = onNavigateForResult
                                )
                            }
                            scene("/map-view/{domainItemId}?") {
                                MapView(
                                    moduleViewModel = moduleViewModel,
                                    mapViewModel = mapViewModel,
                                    moduleViewBottomSheetNavigator = moduleViewBottomSheetNavigator,
                                    onNavigate = onNavigate,
                                    onNavigateForResult = onNavigateForResult
                                )
                            }
                            scene("/documents-view") {
                                DocumentsView(moduleViewModel = moduleViewModel)
                            }
                            // Logging out or navigating from settings throws if the matching
                            // callback was passed as null.
                            scene("/settings") {
                                SettingsView(
                                    mapViewModel = mapViewModel,
                                    onLogout = { onLogout!!() },
                                    onNavigate = { onNavigate!!(it) }
                                )
                            }
                        }
                    }

                    // The prompt is drawn after the Column inside the same Box, so it sits above
                    // the routed content.
                    if (uiState.showPrompt) {
                        Prompt(scaffoldState, moduleViewModel, uiState)
                    }
                }
                val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
                val barcodeUiState by moduleViewModel.barcodeUiState.collectAsState()
                // Cancelling raises SyncCancelled. percentComplete is passed through to the
                // dialog.
                if (syncProgressViewState.showProgressDialog) {
                    ShowProgressDialog(
                        syncProgressViewState.message,
                        { moduleViewModel.raiseEvent(ModuleViewEvents.SyncCancelled) },
                        syncProgressViewState.percentComplete
                    )
                }
                if (uiState.showProgressDialog) {
                    ShowProgressDialog(
                        uiState.progressMessage,
                        isFullScreen = false
                    )
                }
                // Both prompt blocks write only non-null states back to the view model. A null
                // result leaves the stored state unchanged.
                PermissionsPrompts(
                    documentsUiState,
                    moduleViewModel.documentsFileDelegate,
                    scope
                ) { state ->
                    state?.let { moduleViewModel.updateDocumentsUiState(it) }
                }
                BarcodePermissionsPrompts(
                    barcodeUiState,
                    moduleViewModel.barcodeDelegate,
                    scope
                ) { state ->
                    state?.let { moduleViewModel.updateBarcodeUiState(it) }
                }
                // The locked folder dialog closes only through DismissLockedFolderDialog, so the
                // view model owns its flag.
                if(documentsUiState.showLockedFolderTappedDialog){
                    showSingleButtonDialog(
                        title = SharedRes.strings.locked_folder_dialog_title.text(),
                        message = SharedRes.strings.locked_folder_dialog_message.text(),
                        buttonText = SharedRes.strings.settings_dialog_ok.text(),
                        onButtonClicked = {
                            moduleViewModel.raiseEvent(
                                ModuleViewEvents.DismissLockedFolderDialog)
                        }
                    )
                }

                // This dialog can be dismissed with back or an outside tap. Every path only clears
                // the local flag.
                if (showBarcodeNotAvailableDialog) {
                    Dialog(
                        onDismissRequest = { showBarcodeNotAvailableDialog = false },
                        DialogProperties(
                            dismissOnBackPress = true,
                            dismissOnClickOutside = true
                        )
                    ) {
                        ShowUnavailableDialog(
                            unavailableDialogMessage = SharedRes.strings.camera_barcode_unavailable.text(),
                            dialogButton = SharedRes.strings.ok_button.text(),
                            onDismissDialog = { showBarcodeNotAvailableDialog = false })
                    }
                }

                // Only the OK button also raises DismissFilterNeedsConnectionDialog. Dismissing
                // with back or an outside tap just resets the local flag.
                if (filterNeedsConnectionDialog) {
                    Dialog(
                        onDismissRequest = { filterNeedsConnectionDialog = false }
                    ) {
                        ShowUnavailableDialog(
                            unavailableDialogMessage = SharedRes.strings.filter_need_connection.text(),
                            dialogButton = SharedRes.strings.ok_button.text(),
                            onDismissDialog = {
                                filterNeedsConnectionDialog = false
                                moduleViewModel.raiseEvent(ModuleViewEvents.DismissFilterNeedsConnectionDialog)
                            })
                    }
                }

                if (syncAlreadyInProgressDialog) {
                    Dialog(

                        onDismissRequest = { syncAlreadyInProgressDialog = false }
                    ) {
                        ShowUnavailableDialog(
                            unavailableDialogMessage = SharedRes.strings.sync_already_in_progress.text(),
                            dialogButton = SharedRes.strings.ok_button.text(),
                            onDismissDialog = { syncAlreadyInProgressDialog = false })
                    }
                }
                if (actionNeedsConnectionDialog) {
                    Dialog(

                        onDismissRequest = { actionNeedsConnectionDialog = false }
                    ) {
                        ShowUnavailableDialog(
                            unavailableDialogMessage = SharedRes.strings.action_need_connection.text(),
                            dialogButton = SharedRes.strings.ok_button.text(),
                            onDismissDialog = { actionNeedsConnectionDialog = false })
                    }
                }
            }

            // Queries and filter options are collected, while the sort and default filter maps are
            // read directly. Every map is looked up by the current classification id, and a
            // missing entry passes null.
            val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
            val defaultSortOptionsUiState = moduleViewModel.defaultSortOptionsMapUiState
            val sortOptionsUiState = moduleViewModel.sortOptionsMapUiState
            val defaultFilterOptionsUiState = moduleViewModel.defaultFilterOptionsMapUiState
            val filterOptionsUiState by moduleViewModel.filterOptionsMapUiState.collectAsState()

            // The sheet is placed after the Scaffold inside the same Box, so it draws over the
            // scaffold content. Map option picks go to mapViewModel, and all other events go to
            // the module view model.
            ScreenBottomSheet(
                uiState,
                documentsUiState,
                mapViewModel.baseMapListState.value,
                queriesUiState.queryStateList,
                defaultSortOptionsUiState[GlobalState.currentClassificationId],
                sortOptionsUiState[GlobalState.currentClassificationId],
                defaultFilterOptionsUiState[GlobalState.currentClassificationId],
                filterOptionsUiState[GlobalState.currentClassificationId],
                mapViewModel,
                moduleViewModel,
                bottomSheetScaffoldState,
                bottomSheetScope,
                peekHeight,
                moduleViewBottomSheetNavigator,
                onNavigate,
                onNavigateForResult,
                { mapEvent -> mapViewModel.onSelectMapOption(mapEvent) },
                { event -> moduleViewModel.raiseEvent(event) }
            )
        }
    }
    // onBack runs once from an effect when closeRequested becomes true, not on each
    // recomposition. onBack must be non-null here.
    if (uiState.closeRequested) {
        // The Unit key makes this run once per entry into the closeRequested branch.
        LaunchedEffect(Unit) {
            onBack!!()
        }
    }

    // The dialog shows while the state is non-null. It ignores back presses and outside taps, and
    // it also has an empty onDismissRequest, so only an action closes it.
    moduleViewModel.clearWorkActivitiesDialogState.value?.let {
        Dialog(
            onDismissRequest = { },
            DialogProperties(
                dismissOnBackPress = false, dismissOnClickOutside = false
            )
        ) {
            DialogComposable(dialogState = it, onAction = { action ->
                when (action.performedAction) {
                    DialogAction.NEUTRAL -> {
                        // as? gives null when the extra is missing or is not a List. The element
                        // type is not checked at runtime, and null is forwarded as is.
                        val classificationIds =
                            action.extraArgs?.get(ExtraArgKey.CLEAR_QUERY_IDS) as? List<String>
                        moduleViewModel.raiseEvent(
                            ModuleViewEvents.OnClearWorkActivitiesEvent(
                                classificationIds
                            )
                        )
                    }

                    else -> {
                        // Every action other than NEUTRAL dismisses the dialog through the view
                        // model without clearing anything.
                        moduleViewModel.dismissClearWorkActivitiesDialog()
                    }
                }
            })
        }
    }
    val navigationTarget by moduleViewModel.navigationTarget.collectAsState()
    // An empty string means there is no pending target. Keying on the target restarts the effect
    // whenever a new value arrives.
    LaunchedEffect(navigationTarget) {
        if (navigationTarget.isNotEmpty()) {
            // Handle the navigation based on the event
            onNavigate!!(navigationTarget)
            // Consume the event to prevent re-triggering
            moduleViewModel.clearNavigationTargetState()
        }
    }
    // The effect is keyed on selectedTab, so it navigates once per change. launchSingleTop stops
    // the same route from stacking on itself, and a null tab does nothing.
    LaunchedEffect(uiState.selectedTab) {
        uiState.selectedTab?.let {
            bottomBarNavigator!!.navigate(
                it, NavOptions(
                    launchSingleTop = true, includePath = true
                )
            )
        }
    }

    // Both navigators go to the expandable list and pop their stacks down to and including the
    // first entry. The route is then reset to an empty string, which restarts this effect with a
    // false condition and lets the same route trigger again later.
    LaunchedEffect(moduleViewModel.expandableViewCurrentRoute.value) {
        if (moduleViewModel.expandableViewCurrentRoute.value == "/expandableList/{drillDownLevelId}") {
            assetItemListViewNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                NavOptions(
                    launchSingleTop = false,
                    popUpTo = PopUpTo.First(inclusive = true)
                )
            )
            moduleViewBottomSheetNavigator.navigate(
                "/expandableList/{drillDownLevelId}",
                NavOptions(
                    launchSingleTop = false,
                    popUpTo = PopUpTo.First(inclusive = true)
                )
            )
            moduleViewModel.expandableViewCurrentRoute.value = ""

        }
    }
    // Each effect is keyed on the flow instance, so a new flow in uiState cancels the old
    // collection and starts a new one. Every item is forwarded to mapViewModel.
    LaunchedEffect(uiState.viewOnMapFlow) {
        uiState.viewOnMapFlow.collect {
            mapViewModel.onViewOnMapDomainItem(it)
        }
    }
    LaunchedEffect(uiState.onMapEvent){
        uiState.onMapEvent.collect{
            mapViewModel.onMapEvent(it)
        }
    }
    LaunchedEffect(uiState.refreshMapViewOnFilterApplied){
        uiState.refreshMapViewOnFilterApplied.collect {
            mapViewModel.onRefresh(it)
        }
    }
    // The effect launches once each time halfExpand becomes true: it sets a 350 dp peek height and
    // partially expands the sheet. halfExpand is cleared only by resetMapScreenGestures, which is
    // handed to the bottom sheet scaffold.
    if (mapViewModel.halfExpand.value) {
        // Because of the Unit key, the sheet is not expanded again while halfExpand stays true. It
        // runs again only after halfExpand goes false and then true.
        LaunchedEffect(Unit) {
            bottomSheetScope.launch {
                peekHeight.value = 350.dp
                bottomSheetScaffoldState.bottomSheetState.partialExpand()
            }
        }
    }

    // onDispose runs when ModuleView leaves composition. It stops the timer that
    // checkAndTriggerUploadTimer may have started.
    DisposableEffect(Unit) {
        onDispose {
            moduleViewModel.stopUploadTimer()
        }
    }
}
