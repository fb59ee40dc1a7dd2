/*
 * Builds a map screen that layers a persistent bottom sheet, a modal sheet inside a dialog, and
 * the points map over one shared MapViewModel. Most screen state lives in the view model and flows
 * back in through collected states. The screen also registers media, file-picker, permission and
 * channel callbacks that write results back into that view model. Sheet callbacks hide the sheet
 * before calling the back or result callbacks, and the map's position in the root layout is
 * measured each layout pass and passed down to the map.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.ui.isUseMetricValue
import com.welvavex.kmp.compose.ui.localSnackbarProvider
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.initializeBottomSheetScaffold
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Groups this screen's route, title and composable entry point.
 */
object MapScreen {
    /**
     * Route template with a domainItemId placeholder, the same name as the Content parameter that
     * is used as the layout anchor key.
     */
    const val route = "/map-view/{domainItemId}?"

    const val title = "Map View"

    /**
     * Both opt-ins are needed because the body mixes the Material Scaffold with Material 3 sheet
     * state and scaffold APIs.
     */
    @OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemId: Long? = null,
        enabled: Boolean = true,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        bottomContent: @Composable () -> Unit = {},
        onBack: (() -> Unit)? = {},
        onBackWithResult: ((Any?) -> Unit)? = null,
        onSave: ((Any?) -> Unit)? = {},
        onSaveFeatures: ((List<FeatureItem>) -> Unit)? = null,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null
    ) {

        // The outer Material scaffold's state, whose snackbarHostState backs the SnackbarHost
        // below.
        val scaffoldState = rememberScaffoldState()
        val scope = rememberCoroutineScope()
        // The collected snackbar state is not shown here; it is passed on to PointsMap.
        val snackBar by mapViewModel.snackBarState.collectAsState()
        // Seeded from enabled only once, because remember has no key. Later changes to enabled do
        // not reach this value, while PointsMap's screenShown reads enabled directly.
        val mapEnabled = remember { mutableStateOf(enabled) }
        val modalBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val snackBarDelegate = localSnackbarProvider.current
        val bottomSheetNavigator = rememberNavigator("mapbottomsheetnavigator")
        val documentsState by mapViewModel.documentsUiState.collectAsState()
        val barcodeState by mapViewModel.barcodeUiState.collectAsState()
        // Round-trips through PointsMap, which reports an area through noInteractiveAreaReceiver
        // and gets it back as nonInteractiveArea on the next composition. It starts as null.
        var noInteractionMapArea by remember { mutableStateOf<List<List<LatLngAlt>>?>(null) }
        val useMetricsValue = isUseMetricValue.current
        // Keyed on the view model so the same lambda instance reaches
        // initializeBottomSheetScaffold on every recomposition. It clears halfExpand, which
        // onDismiss sets back to true.
        val halfExpandAction: () -> Unit =
            remember(mapViewModel) { { mapViewModel.halfExpand.value = false } }
        // The bound reference is remembered so the callback stays stable across recompositions.
        val onSheetReset = remember(mapViewModel) { mapViewModel::onSheetReset }
        // bottomSheetScope launches the sheet animations in the callbacks below. It is separate
        // from scope, which serves media uploads, the channel collector and the dialog's close
        // request.
        val (peekHeight, bottomSheetScaffoldState, bottomSheetScope) =
            initializeBottomSheetScaffold(halfExpandAction, onSheetReset)

        // This snapshot is the effect key below, so the effect restarts whenever a recomposition
        // sees a different content object.
        val bottomSheet = mapViewModel.bottomSheetContent.value

        LaunchedEffect(bottomSheet) {
            // The view model's value is read again at launch time rather than using the key. For
            // example, switching to content whose isShown is false while the sheet is Expanded
            // collapses it, and a sheet that is already partially expanded is left alone.
            if (!mapViewModel.bottomSheetContent.value.isShown &&
                bottomSheetScaffoldState.bottomSheetState.currentValue == SheetValue.Expanded
            ) {
                bottomSheetScaffoldState.bottomSheetState.partialExpand()
            }
        }

        // Runs on first composition and again each time the metric setting changes, so the view
        // model always holds the current unit choice.
        LaunchedEffect(useMetricsValue) {
            mapViewModel.onMetricSelectionChanged(
                useMetricsValue
            )
        }

        // Keyed on Unit, so it runs once each time this screen enters composition, passing the id
        // even when it is null.
        LaunchedEffect(Unit) {
            mapViewModel.setOpenAssetIdIfUserComesFromAssetScreen(
                selectedChildDomainItemId
            )
        }

        val documentsFileDelegate = mapViewModel.documentsFileDelegate
        // Document prompts get the view model's scope, so their work is tied to the view model.
        // The barcode prompts below get the composition scope, which is cancelled when this screen
        // leaves composition.
        PermissionsPrompts(
            uiState = documentsState,
            fileDelegate = documentsFileDelegate,
            scope = mapViewModel.viewModelScope,
            onStateChange = remember(mapViewModel) {
                { state: DocumentsState ->
                    mapViewModel.documentsUiState.value = state
                }
            }
        )

        val barcodeDelegate = mapViewModel.barcodeDelegate
        // Unlike documents, barcode state changes go through a view model method rather than a
        // direct write.
        BarcodePermissionsPrompts(
            uiState = barcodeState,
            fileDelegate = barcodeDelegate,
            scope = scope,
            onStateChange = remember(mapViewModel) {
                { state: BarcodeState ->
                    mapViewModel.onBarcodeStateChanged(state)
                }
            }
        )

        val mediaManager = mapViewModel.documentsFileDelegate.mediaCaptureManager
        // The remembered handler is replaced only when the scope, the view model or
        // onNavigateForResult changes.
        mediaManager.onMediaCaptureComplete(remember(scope, mapViewModel, onNavigateForResult) {
            { documentResult: DocumentResult ->
                when (documentResult) {
                    is DocumentResult.OnStarted -> {
                        // Stores the capture's data as the persisted selected asset when capture
                        // begins.
                        mapViewModel.setPersistedSelectedAsset(documentResult.data)
                    }
                    is DocumentResult.OnCapture -> {
                        mapViewModel.onMediaCaptured(documentResult.data)
                        // Upload or save is attempted only when a task is present; without one the
                        // capture is only recorded by onMediaCaptured.
                        mapViewModel.taskName.value?.let { task ->
                            scope.launch {
                                // Layer and feature ids come from the selected item and are null
                                // when nothing is selected, while asset, work order and layer part
                                // ids are always null here. The trailing lambda forwards any route
                                // the view model asks for and returns the navigation result.
                                mapViewModel.documentUploadOrSaveInBottomSheet(
                                    MediaUploadAddAttachmentNavigation(
                                    groupId = mapViewModel.taskGroupId.value,
                                    subGroupId = mapViewModel.worksInspectionSubGroupId.value,
                                    taskId = task.id,
                                    taskGuid = task.guid,
                                    assetId = null,
                                    gisLayerId = mapViewModel.selectedItem?.layerId,
                                    workOrderId = null,
                                    layerPartId = null,
                                    layerFeatureId = mapViewModel.selectedItem?.id,
                                    record = DocumentMetaData(
                                        name = documentResult.data.name,
                                        uri = documentResult.data.uri.path,
                                        createdTimestamp = DateUtils.getISO8601TimeStamp(
                                            Clock.System.now()
                                        ),
                                        mediaId = documentResult.data.mediaId
                                    )
                                )) { route ->
                                    onNavigateForResult(route)
                                }
                            }
                        }
                    }
                    is DocumentResult.OnInsert -> {
                        // A completed insert from a media capture is handled the same way as one
                        // from the file picker below.
                        mapViewModel.onDocumentInserted()
                    }
                    else -> Unit
                }
                // Runs for every result type, including unhandled ones. For OnCapture it runs as
                // soon as the upload coroutine is launched, not after the upload finishes.
                mapViewModel.documentsFileDelegate.resetState()
            }
        })

        val filePickerFactory = mapViewModel.documentsFileDelegate.filePicker
        // The picker handler reacts only to OnInsert; every other result just resets the delegate.
        filePickerFactory.handleOnFileSelected(remember(mapViewModel) {
            { documentResult: DocumentResult ->
                when (documentResult) {
                    is DocumentResult.OnInsert -> mapViewModel.onDocumentInserted()
                    else -> Unit
                }
                mapViewModel.documentsFileDelegate.resetState()
            }
        })

        // Keyed on Unit, so the collector is started once and keeps the sheet states captured at
        // that time. Each action arriving on bottomSheetChannel is dispatched with both the
        // persistent and the modal sheet state.
        DisposableEffect(Unit) {
            val subscription =
                bottomSheetChannel.asFlow().onEach {
                    handleBottomSheetAction(
                        mapViewModel = mapViewModel,
                        coroutineScope = scope,
                        action = it,
                        scaffoldState = bottomSheetScaffoldState,
                        sheetState = modalBottomSheetState,
                    )
                }.launchIn(scope)

            // Cancelling the collector's job on dispose stops actions from reaching this screen
            // after it leaves composition.
            onDispose {
                subscription.cancel()
            }
        }

        // Position of the map inside the root layout, updated on each layout pass
        var mapPositionInRoot by remember { mutableStateOf(Offset.Zero) }
        // Declared with val, so it stays 16.dp for the life of this composition and is passed to
        // PointsMap as a fixed padding.
        val snackbarBottomPadding by remember { mutableStateOf(16.dp) }

        // The outer scaffold uses a plain Modifier. The modifier parameter is applied instead to
        // the inner bottom-sheet scaffold, the dialog and the modal sheet content.
        Scaffold(
            modifier = Modifier.onGloballyPositioned { coordinates ->
                mapPositionInRoot = coordinates.localToRoot(Offset.Zero)
            },
            scaffoldState = scaffoldState,
            bottomBar = bottomContent,
            snackbarHost = {
                SnackbarHost(
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)),
                    hostState = scaffoldState.snackbarHostState
                )
            },
            content = {
                LayoutWithAnchor(
                    layoutId = "MapScreen", anchorKey = domainItemId
                ) {
                    // The sheet container is transparent, so only what MapScreenBottomSheetsList
                    // draws is visible. Its collapsed height follows peekHeight from
                    // initializeBottomSheetScaffold.
                    BottomSheetScaffold(
                        modifier = modifier.fillMaxSize(),
                        sheetContent = {
                            MapScreenBottomSheetsList(
                                bottomSheetScaffoldState = bottomSheetScaffoldState,
                                onDismiss = { shouldNavigateBack ->
                                    if (shouldNavigateBack) {
                                        // hide suspends until the modal sheet has finished hiding,
                                        // so onBack runs only after it is closed.
                                        bottomSheetScope.launch {
                                            modalBottomSheetState.hide()
                                            onBack?.invoke()
                                        }
                                    } else {
                                        // Collapsing to partial expansion keeps the persistent
                                        // sheet visible instead of leaving the screen.
                                        bottomSheetScope.launch {
                                            bottomSheetScaffoldState.bottomSheetState.partialExpand()
                                        }
                                        // Set immediately, without waiting for the partialExpand
                                        // animation launched above.
                                        mapViewModel.halfExpand.value = true
                                    }
                                },
                                mapViewModel = mapViewModel,
                                showBottomSheetContent = showBottomSheetContent,
                                onNavigate = { screen ->
                                    mapViewModel.setNavigatingForResult(false)
                                    onNavigate(screen)
                                },
                                onNavigateForResult = onNavigateForResult,
                                onSaveFeature = { onSaveFeatures?.invoke(it) },
                                onFeatureBack = {
                                    bottomSheetScope.launch {
                                        // Same order as dismissal: the result is delivered only
                                        // after the modal sheet has hidden.
                                        modalBottomSheetState.hide()
                                        onBackWithResult?.invoke(it)
                                    }
                                },
                                bottomSheet = bottomSheetScaffoldState,
                                scope = bottomSheetScope,
                                peekHeight = peekHeight,
                                navigator = bottomSheetNavigator,
                                shouldShowActions = shouldShowActions
                            )
                        },
                        sheetContainerColor = Color.Transparent,
                        scaffoldState = bottomSheetScaffoldState,
                        sheetShape = roundedTopBox,
                        sheetPeekHeight = peekHeight.value,
                        content = {
                            StandardDialog(
                                modifier = modifier.fillMaxSize(),
                                openSheet = modalBottomSheetState.isVisible,
                                onCloseRequest = {
                                    scope.launch {
                                        // A close request only hides the modal sheet; no back or
                                        // result callback is called.
                                        modalBottomSheetState.hide()
                                    }
                                },
                                content = {
                                    BottomSheetContent(
                                        onFeatureUpdateSenderState = { statePayload ->
                                            mapViewModel.featuredUpdated(statePayload)
                                        },
                                        onSaveFeatureReceiver = { isModelUpdated ->
                                            isModelUpdated?.let {
                                                // Null results are dropped, so onSaveFeatures only
                                                // ever receives a real list.
                                                onSaveFeatures?.invoke(it)
                                            }
                                        },
                                        onFeatureBacKReceiver = { isModelUpdated ->
                                            bottomSheetScope.launch {
                                                modalBottomSheetState.hide()
                                                onBackWithResult?.invoke(isModelUpdated)
                                            }
                                        },
                                        bottomSheetContent = mapViewModel.bottomSheetContent.value,
                                        snackbarDelegate = snackBarDelegate,
                                        onShowSheet = showBottomSheetContent,
                                        modifier = modifier.fillMaxSize(),
                                        bottomSheetNavigator = bottomSheetNavigator
                                    )
                                }
                            )
                            PointsMap(
                                mapViewModel = mapViewModel,
                                enabled = mapEnabled.value,
                                zoomToWOHUnderBackstack = mapViewModel::setZoomToWOHUnderBackStack,
                                navigator = onNavigate,
                                navigateForResult = onNavigateForResult,
                                onSave = onSave,
                                onBack = { openWoh ->
                                    if (openWoh) {
                                        onBackWithResult?.invoke(null)
                                    } else {
                                        onBack?.invoke()
                                    }
                                },
                                snackBarState = snackBar,
                                snackBarDelegate = snackBarDelegate,
                                nonInteractiveArea = noInteractionMapArea,
                                noInteractiveAreaReceiver = { noInteractiveArea ->
                                    noInteractionMapArea = noInteractiveArea
                                },
                                showBottomSheetContent = showBottomSheetContent,
                                snackbarPositionBottomPadding = snackbarBottomPadding,
                                mapPositionInRoot = mapPositionInRoot,
                                screenShown = enabled
                            )
                        }
                    )
                }
            }
        )
    }

}
