/*
 * Builds a module screen by wiring a ModuleViewModel and a MapViewModel into a scaffold with a top
 * bar, an ad hoc floating button, a filter panel, tabbed screen content, a bottom bar, a prompt
 * bar and a bottom sheet. Data flows one way: view model flows are collected as Compose state and
 * passed down, and user actions flow back up as ModuleViewEvents through raiseEvent. Navigation,
 * camera, gallery, export and dialog requests come in as flows and are collected in LaunchedEffect
 * blocks. Four remembered flags drive four alert dialogs, and they are set either by the scanner
 * error or by screen events. The screen marks itself active when it enters composition and
 * notifies the view model when it leaves.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.FabPosition
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.util.info
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.navigation.Navigator
import org.jetbrains.compose.resources.Font
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ModuleView(
    appName: String,
    moduleViewModel: ModuleViewModel = koinViewModel(),
    mapViewModel: MapViewModel = koinViewModel(),
    initialRoute: String?,
    bottomBarNavigator: Navigator,
    onNavigate: (String) -> Unit,
    onNavigateForResult: (String, Any?) -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit
) {
    // Resource holder resolved from Koin; it is only handed on to FilterContent below.
    val applicationModuleResources = koinInject<AssetsResources>()

    // Each collected flow becomes Compose state, so any emission recomposes this function and
    // passes the new value to the children that read it.
    val uiState by moduleViewModel.uiState.collectAsState()
    val topAppBarUiState by moduleViewModel.topAppBarState.collectAsState()
    val filtersUiState by moduleViewModel.filtersUiState.collectAsState()
    val selectedQueryUiState by moduleViewModel.selectedQueryUiState.collectAsState()
    val queriesUiState by moduleViewModel.queriesUiState.collectAsState()
    val sortOptionsUiState by moduleViewModel.sortOptionsUiState.collectAsState()
    val editableFilterOptionsUiState by moduleViewModel.editableFilterOptionsUiState.collectAsState()

    val documentsUiState by moduleViewModel.documentsUiState.collectAsState()
    val navigationTarget by moduleViewModel.navigationTarget.collectAsState()

    val assetListUiState by moduleViewModel.assetItemListViewState.collectAsState()
    // Nested map of selected asset features, keyed by String at two levels, each ending in a list
    // of FeatureItem; it is handed to the filter panel unchanged.
    val selectedAssetsMaps: Map<String, Map<String, List<FeatureItem>>> by moduleViewModel.selectedAssetFeatures.collectAsState()

    val scaffoldState = rememberScaffoldState()
    val focusManager = LocalFocusManager.current
    // Read straight from the view model rather than collected, so changes to it alone do not
    // trigger recomposition here.
    val moduleSplitContent = moduleViewModel.moduleSplitViewContentInstance

    // Runs during composition whenever the collected target is non-blank, and the view model is
    // asked to clear it right after navigating; a blank or empty target does nothing.
    if (navigationTarget.isNotBlank()) {
        onNavigate(navigationTarget)
        moduleViewModel.clearNavTarget()
    }

    val exportManager = koinInject<ExportManager>()

    // The constant key means this collector starts once and lives as long as this composable,
    // turning every export event into a route that carries the file path and text as query
    // parameters.
    LaunchedEffect(false) {
        exportManager.exportEvent.collect { exportUiState ->
            onNavigate(
                exportUiState.route.addQueryParamToRoutePath(
                    PATH_PARAMETER_KEY,
                    exportUiState.filePath
                ).addQueryParamToRoutePath(PI_DATA_KEY, exportUiState.text)
            )
        }
    }

    // Keyed on initialRoute, so it runs again only when the route changes; a null route navigates
    // nowhere.
    LaunchedEffect(initialRoute) {
        initialRoute?.let { onNavigate(it) }
    }

    val bottomBarNavController = rememberNavController()
    // Falls back to ROUTE_LISTS when the nav controller has no back stack entry yet, so the top
    // bar always receives a route.
    val currentRoute =
        bottomBarNavController.currentBackStackEntryAsState().value?.destination?.route
            ?: ROUTE_LISTS
    // Both checks must pass: a selected index equal to the MAP ordinal with isMapTabSelected false
    // still gives false.
    val isBottomBarMapTabSelected =
        uiState.selectedTabIndex == ModuleViewScreens.MAP.ordinal && uiState.isMapTabSelected

    // Each flag is remembered across recompositions and shows one FilterAlertDialog while true;
    // the matching dialog's dismiss and OK actions both set it back to false.
    var showBarcodeNotAvailableDialog by remember { mutableStateOf(false) }
    var filterNeedsConnectionDialog by remember { mutableStateOf(false) }
    var actionNeedsConnectionDialog by remember { mutableStateOf(false) }
    var syncAlreadyInProgressDialog by remember { mutableStateOf(false) }

    // On a scan, the value is sent to the view model with the drill-down titles read at that
    // moment from the identify helper for the map or list tab; a scan failure only raises the
    // barcode dialog.
    val scannerHelper = getScannerHelper(onBarcodeScanned = { value ->
        info("Barcode scanned result: $value")
        moduleViewModel.raiseEvent(
            ModuleViewEvents.OnBarcodeValueReceivedEvent(
                value,
                drillDownNavTitles = getIdentifyFeaturesHelper(
                    moduleViewModel,
                    mapViewModel,
                    uiState.selectedTabIndex == ModuleViewScreens.MAP.ordinal
                ).drillDownNavTitles.value
            )
        )
    }, onScannedError = {
        showBarcodeNotAvailableDialog = true
    })

    FilterAlertDialog(
        dialogState = showBarcodeNotAvailableDialog,
        title = getString(str = Res.string.barcode_not_available),
        message = null,
        primaryActionButtonText = getString(str = Res.string.ok),
        onDismiss = {
            showBarcodeNotAvailableDialog = false
        },
        onPrimaryActionClick = {
            showBarcodeNotAvailableDialog = false
        }
    )
    FilterAlertDialog(
        dialogState = filterNeedsConnectionDialog,
        title = getString(str = Res.string.filter_needs_connection),
        message = null,
        primaryActionButtonText = getString(str = Res.string.ok),
        onDismiss = {
            filterNeedsConnectionDialog = false
        },
        onPrimaryActionClick = {
            filterNeedsConnectionDialog = false
        }
    )
    FilterAlertDialog(
        dialogState = actionNeedsConnectionDialog,
        title = getString(str = Res.string.action_needs_connection),
        message = null,
        primaryActionButtonText = getString(str = Res.string.ok),
        onDismiss = {
            actionNeedsConnectionDialog = false
        },
        onPrimaryActionClick = {
            actionNeedsConnectionDialog = false
        }
    )
    FilterAlertDialog(
        dialogState = syncAlreadyInProgressDialog,
        title = getString(str = Res.string.sync_in_progress_title),
        message = getString(str = Res.string.sync_in_progress_message),
        primaryActionButtonText = getString(str = Res.string.aa_label_ok),
        onDismiss = {
            syncAlreadyInProgressDialog = false
        },
        onPrimaryActionClick = {
            syncAlreadyInProgressDialog = false
        }
    )

    // Camera results are handled per selection mode: one document opens the properties route,
    // while several are handed to the view model for upload.
    val cameraLauncher = rememberCameraLauncher { documentResult ->
        when (documentResult.gallerySelectionMode) {
            GallerySelectionMode.SINGLE -> {
                // An empty document list ends the callback, so nothing is navigated.
                val doc = documentResult.documentsInfo.firstOrNull() ?: return@rememberCameraLauncher
                val path = doc.fullPath
                val fileName = doc.fileName
                val fileExtension = doc.fileExtension

                // Encodes the EXIF map as JSON with nullable values allowed; a null map is encoded
                // as an empty JSON object rather than being skipped.
                val exifJson = Json.encodeToString(
                    MapSerializer(String.serializer(), String.serializer().nullable),
                    doc.exifData ?: emptyMap()
                )
                // The JSON is passed through encodeURLParam before being added to the route as a
                // query parameter.
                val encodedExifData = exifJson.encodeURLParam()

                // The folder id is read from the view model's current value at callback time, not
                // from the collected documentsUiState, so it reflects the folder open when the
                // photo returns.
                onNavigate(
                    "/documents-properties-view"
                        .addQueryParamToRoutePath("DOCUMENT_PATH_KEY", path)
                        .addQueryParamToRoutePath("DOCUMENT_NAME", fileName)
                        .addQueryParamToRoutePath("FOLDER_ID", moduleViewModel.documentsUiState.value.currentFolderId.toString())
                        .addQueryParamToRoutePath("FILE_EXTENSION", fileExtension)
                        .addQueryParamToRoutePath("DOCUMENT_TYPE", documentResult.cameraDocumentType.toString())
                        .addQueryParamToRoutePath("IMAGE_EXIF_DATA", encodedExifData)
                )
            }
            // The whole list is forwarded in one event, not document by document.
            GallerySelectionMode.MULTIPLE -> {
                moduleViewModel.raiseEvent(
                    ModuleViewEvents.UploadMultipleDocuments(documentResult.documentsInfo)
                )
            }
        }
    }

    val galleryLauncher = rememberGalleryLauncher { documentResult ->
        when (documentResult.gallerySelectionMode) {
            GallerySelectionMode.SINGLE -> {
                // As with the camera, an empty result returns without raising any event.
                val doc = documentResult.documentsInfo.firstOrNull() ?: return@rememberGalleryLauncher
                moduleViewModel.raiseEvent(
                    ModuleViewEvents.UploadDocument(
                        doc.fullPath,
                        doc.fileName,
                        doc.fileExtension
                    )
                )
            }
            GallerySelectionMode.MULTIPLE -> { }
        }
    }
    // Keyed on both launchers, so the collector restarts if either instance changes. Because
    // collect suspends during the delay, warnings are shown one after another, each for its own
    // duration.
    LaunchedEffect(cameraLauncher, galleryLauncher) {
        cameraLauncher.fileExportWarningEvent.collect { event ->
            AppNotifier.showLoader(message = event.message)
            kotlinx.coroutines.delay(event.duration)
            AppNotifier.hideLoader()
        }
    }

    // moduleViewModel.initialize is passed as the launch callback rather than called here.
    ScaffoldAppTheme(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        onLaunched = moduleViewModel::initialize,
        enableCombinedLoadingState = false,
        topBar = {
            TopBarView(
                uiState,
                topAppBarUiState,
                documentsUiState,
                currentRoute,
                moduleSplitContent,
                isBottomBarMapTabSelected,
                identifyQueryResult = {
                    moduleViewModel.identifyQueryResult(
                        true,
                        mapViewModel,
                        getIdentifyFeaturesHelper(moduleViewModel, mapViewModel, isBottomBarMapTabSelected).drillDownNavTitles.value
                    )
                },
                getDrillDownNavTitleCount = {
                    getIdentifyFeaturesHelper(moduleViewModel, mapViewModel, isBottomBarMapTabSelected).drillDownNavTitleCount
                },
                raiseEvent = { event ->
                    moduleViewModel.raiseEvent(event)
                }
            )
        },
        floatingActionButton = {
            if(uiState.isAdHocOptionSupported && !uiState.selectionMode){
                // The button is shown only when ad hoc entry is supported and selection mode is
                // off.
                FloatingActionButton(
                    onClick = {
                        moduleViewModel.onAdHocClick()
                    }) {

                    // Takes the first non-null icon in a fixed order: formTemplate, then
                    // registrationTypeUniqueId, then moduleSettingsToFormTemplate, then
                    // taskTemplatesToFormTemplate. For example, if formTemplate is null and
                    // registrationTypeUniqueId has an icon, that icon is used.
                    val adHocIcon = uiState.adHocConfigFeatures?.let {
                        it.formTemplate?.icon
                            ?: it.registrationTypeUniqueId?.icon
                            ?: it.moduleSettingsToFormTemplate?.icon
                            ?: it.taskTemplatesToFormTemplate?.icon
                    }

                    if(adHocIcon != null){
                        // The font is chosen by which object is non-null, not by which one
                        // supplied the icon: a non-null formTemplate gives ionicons, a non-null
                        // registrationTypeUniqueId gives lineicons, and every other case gives
                        // ionicons.
                        val fontFamily = uiState.adHocConfigFeatures?.let {
                            when {
                                it.formTemplate != null -> FontFamily(Font(Res.font.ionicons))
                                it.registrationTypeUniqueId != null -> FontFamily(Font(Res.font.lineicons))
                                else -> FontFamily(Font(Res.font.ionicons))
                            }
                        } ?: FontFamily(Font(Res.font.ionicons))
                        
                        // The icon string is drawn as text in an icon font, at 28sp to match the
                        // size of the fallback vector.
                        Text(
                            text = adHocIcon,
                            fontFamily = fontFamily,
                            color = MaterialTheme.colors.background,
                            style = MaterialTheme.typography.body1.copy(
                                fontSize = 28.sp
                            )
                        )
                    }else{
                        // Used when none of the four sources has an icon, or when there are no ad
                        // hoc features at all.
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = null,
                            tint = MaterialTheme.colors.background,
                            modifier = Modifier.size(28.dp)
                        )
                    }
                }
            }
        },
        floatingActionButtonPosition = FabPosition.End,
        snackbarHost = {
            SnackbarHost(hostState = it) { data ->
                Snackbar(data)
            }
        },
        bottomBar = { },
        isPageDoubleClickOperation = true
    ) {

        // The filter panel is built once per recomposition and shared by the screen content and
        // the bottom sheet. Its helper lambda collects drill-down titles, starting from an empty
        // list.
        val filterContent = FilterContent(
            selectedQueryUiState = selectedQueryUiState,
            queriesUiState = queriesUiState,
            sortOptionsUiState = sortOptionsUiState,
            editableFilterOptionsUiState = editableFilterOptionsUiState,
            getIdentifyFeaturesHelper = { getIdentifyFeaturesHelper(moduleViewModel, mapViewModel, isBottomBarMapTabSelected).drillDownNavTitles.collectAsState(
                mutableListOf()
            ) },
            assetListUiState = assetListUiState,
            selectedAssetsMap = selectedAssetsMaps,
            uiState =uiState,
            filtersUiState = filtersUiState,
            applicationModuleResources = applicationModuleResources,
            onMapEvent = {mapEvent ->
                mapViewModel.onMapEvent(mapEvent)
            },
            focusManager = focusManager,
            onClick = { moduleViewEvents ->
                moduleViewModel.raiseEvent(moduleViewEvents)
            }
        )

        // Remembered holder that is refilled with mapViewModel.getLayers() on every recomposition
        // of this content block and passed to the screen content.
        val layers = remember { mutableStateOf(emptyList<Layer>()) }

        // Camera and gallery clicks first ask for permission and launch only when it is granted; a
        // denial does nothing.
        val screenContent = ScreenContent(
            appName = appName,
            moduleViewModel = moduleViewModel,
            documentsUiStateDoc = documentsUiState,
            filterContent = filterContent,
            mapViewModelState = mapViewModel,
            onNavigate = onNavigate,
            scannerHelper = scannerHelper,
            onClick = { moduleViewEvents -> moduleViewModel.raiseEvent(moduleViewEvents) },
            onDocumentView = { documentUIState, onBackPress, onForwardPress, onCameraClick, onLogoutClick, onGalleryClick ->
                DocumentContent(documentUIState, onBackPress, onForwardPress, onCameraClick, onLogoutClick, onGalleryClick, onNavigate, onNavigateForResult)
            },
            onCameraClick = { documentType ->
                Permissions.checkCameraPermission(onPermissionResult = { granted ->
                    if (granted) {
                        cameraLauncher.launchCamera(
                            cameraDocumentType = documentType
                        )
                    }
                })
            },
            onGalleryClick = { featureName, galleryDocumentType ->
                Permissions.checkGalleryPermission(onPermissionResult = { granted ->
                    if (granted) {
                        galleryLauncher.launchGallery(
                            featureName = featureName,
                            galleryDocumentType = galleryDocumentType
                        )
                    }
                })
            },
            layers = layers
        )

        // The material3 Scaffold inside passes its padding to the screen, so content is laid out
        // clear of the bottom bar.
        Navigator(screen =  screenContent) { today ->

            androidx.compose.material3.Scaffold(
                content = { paddingValues ->
                    today.ScreenContent(Modifier.padding(paddingValues = paddingValues))
                },
                bottomBar = {
                    if(uiState.isCompactScreen) {
                        // The bottom bar appears only on compact screens, and picking a tab goes
                        // to updateModuleViewScreen.
                        BottomBarView(
                            appName = appName,
                            selectedItemIndex = uiState.selectedTabIndex,
                            isCompactScreen = uiState.isCompactScreen,
                            selectionEnabled = uiState.selectionMode,
                            isDocumentsSupported = uiState.isDocumentsSupported,
                            onTabSelected = { newIndex ->
                                moduleViewModel.updateModuleViewScreen(newIndex)
                            }
                        )
                    }
                }
            )
        }

        //#region Navigation TargetScreen/Layers
        layers.value  = mapViewModel.getLayers()

        // While the map view model reports reloadLayerConfig, each recomposition here selects the
        // MAP tab.
        if(mapViewModel.reloadLayerConfig){
            moduleViewModel.onTabSelected(ModuleViewScreens.MAP)
        }

        //#endregion
        AllFilterBar(
            moduleViewModel = moduleViewModel
        )

        // Prompt is a BoxScope extension, so it needs this full-size Box as its receiver.
        Box(Modifier.fillMaxSize()) {
            Prompt(scaffoldState, moduleViewModel, uiState)
        }
        // Receives the same scaffoldState and filterContent as the main scaffold, so both work
        // with one shared state.
        ScreenBottomSheet(
            scaffoldState = scaffoldState,
            moduleViewModel = moduleViewModel,
            filterContent = filterContent,
            appName = appName
        )
    }

    // Placed outside the scaffold content, so the launcher stays in composition whatever tab or
    // screen is shown.
    CameraLauncher(cameraLauncher = cameraLauncher)

    // Starts once; every camera state emitted by the view model launches the camera directly,
    // using that state's document type and file name.
    LaunchedEffect(true) {
        moduleViewModel.cameraLauncherState.collect { state ->
            cameraLauncher.launchCamera(
                cameraDocumentType = state.cameraDocumentType,
                fileName = state.fileName
            )
        }
    }

    // Restarts if the view model or bottomBarNavigator changes, and maps each screen event to a
    // navigation, a camera launch, a message or a dialog flag.
    LaunchedEffect(moduleViewModel, bottomBarNavigator) {
        moduleViewModel.screenEvents.collect { event ->
            when (event) {
                is ScreenEvents.OpenCameraRequest -> {
                    // Only the document type and file name are passed on this path; the export
                    // request below also passes export option types and an id.
                    Permissions.checkCameraPermission(onPermissionResult = { granted ->
                        if (granted) cameraLauncher.launchCamera(
                            cameraDocumentType = event.cameraDocumentType,
                            fileName = event.fileName
                        )
                    })
                }

                is ScreenEvents.ExportCameraRequest -> {
                    Permissions.checkCameraPermission(onPermissionResult = { granted ->
                        if (granted) cameraLauncher.launchCamera(
                            cameraDocumentType = event.cameraDocumentType,
                            websiteExportOptionTypes = event.websiteExportOptionTypes,
                            fileName = event.fileName,
                            id = event.id
                        )
                    })
                }

                is ScreenEvents.PickFileRequest -> {
                    // The picker is limited to the local gallery and to images with jpg, JPG or
                    // png extensions, opening at the event's file path.
                    val location = listOf(LocationSource.Local(LocationType.GALLERY))
                    val type = listOf(
                        FileType(
                            value = "image",
                            extensions = listOf("jpg", "JPG", "png")
                        )
                    )
                    pickDocument(
                        dialogSettings = DialogSettings(
                            initialDirectory = event.filePath,
                            type = type,
                            location = location
                        ),
                        onSuccess = { },
                        onClosed = { }
                    )
                }

                is ScreenEvents.DrillDownFeatureDetail -> {
                }

                is ScreenEvents.Export -> {
                }

                is ScreenEvents.ExportShare -> {
                    // Hands the event's file path and URL to the result launcher for sharing.
                    FileResultLauncher(filePath = event.filePath, fileUrl = event.fileUrl)
                }

                is ScreenEvents.Logout -> onLogout()

                is ScreenEvents.ShowMessage -> moduleViewModel.showMessage(
                    message = event.message,
                    action = event.actionLabel,
                    onClick = event.onClick,
                    duration = event.duration,
                    type = event.type
                )

                is ScreenEvents.SyncWithParams -> onNavigate("$ROUTE_SYNC_TASK_VIEW/${event.syncParams}")
                is ScreenEvents.Sync -> onNavigate("$ROUTE_SYNC_TASK_VIEW")

                is ScreenEvents.BarcodeNotAvailableDialog -> {
                    // Setting this flag shows the barcode dialog declared above; the three cases
                    // below do the same for their own dialogs.
                    showBarcodeNotAvailableDialog = true
                }

                is ScreenEvents.FilterNeedsConnectionDialog -> {
                    filterNeedsConnectionDialog = true
                }

                is ScreenEvents.ActionNeedsConnectionDialog -> {
                    actionNeedsConnectionDialog = true
                }

                is ScreenEvents.SyncAlreadyInProgressDialog -> {
                    syncAlreadyInProgressDialog = true
                }

                // The event type is nullable, and a null event is ignored.
                null -> Unit
            }
        }
    }

    // Keyed on the view model: entering composition marks the screen active, and leaving it, or
    // replacing the view model, disposes the old effect before any new one runs.
    DisposableEffect(moduleViewModel) {
        moduleViewModel.setActiveScreen(true)
        onDispose {
            // Runs on disposal, after the screen stops being shown.
            moduleViewModel.onScreenDispose()
        }
    }
}

/**
 * Shows a top bar above the list content only when a filter is in use or the app title matches
 * FAKE_APPLICATION_NAME.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun BoxScope.Prompt(scaffoldState: ScaffoldState, moduleViewModel: ModuleViewModel, uiState: ModuleViewState) {
    val isFilterUsedBar = moduleViewModel.isFilterUsedBarVisibility.collectAsState().value
    val promptAppTitle = moduleViewModel.topAppBarState.collectAsState().value.appTitle
    // Both parts must hold, so a matching title with the MAP tab selected shows no bar. The prompt
    // appears only on the LISTS tab.
    val isPromptBar = (isFilterUsedBar
            || promptAppTitle == FAKE_APPLICATION_NAME)
            && uiState.selectedTabIndex == ModuleViewScreens.LISTS.ordinal

    // Uses the outer screen's scaffoldState, and its content block is empty, so it contributes
    // only the top bar.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            if (isPromptBar) {
                // The close icon appears only while the filter-used flag is true, and tapping it
                // asks the view model to reset the filter state.
                DisabledServiceBar(
                    value = moduleViewModel.topAppBarState.collectAsState().value.appTitle,
                    isCloseIconVisible = moduleViewModel.isFilterUsedBarVisibility.collectAsState().value,
                    onCloseClick = { moduleViewModel.resetFilterState() }
                )
            }
        }
    ) {

    }
}
