/*
 * Composable map screen that connects a MapViewModel to Compose state and a bottom sheet scaffold.
 * It collects the view model's state flows and opens or collapses the sheet whenever the view
 * model's sheet content changes. It also passes the metric setting and an optional child highlight
 * to the view model. Permission prompts, media capture and file selection all report their results
 * back to the view model. When the screen leaves composition it resets both sheets and notifies
 * the view model, and while shown it tracks its own root position and converts a sheet height flow
 * into dp.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds the navigation route and title next to the Content composable that renders the screen.
 */
object MapScreen {
    const val route = "/map-view/{domainItemId}?"

    const val title = "Map View"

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
        onBack: (() -> Unit)? = {},
        onBackWithResult: ((Any) -> Unit)? = null,
        onSave: ((Any) -> Unit)? = {},
        onSaveFeatures: ((List<FeatureItem>) -> Unit)? = null,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null,
        shouldShowMapMoreActionsBtn: Boolean = true
    ) {
        val scaffoldState = rememberScaffoldState()
        val coroutineScope = rememberCoroutineScope()
        val snackBarState = mapViewModel.snackBarState.collectAsState()
        // The value of enabled is read only on first composition, because remember has no key, so
        // later changes to enabled do not reach mapEnabled.
        val mapEnabled = remember { mutableStateOf(enabled) }
        // With skipPartiallyExpanded set, this modal sheet moves only between hidden and expanded.
        val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val snackbarDelegate = LocalSnackbarProvider.current
        val bottomSheetNavigator = rememberNavigator("mapbottomsheetnavigator")
        val documentsUiState = mapViewModel.documentsUiState.collectAsState()
        val barcodeUiState = mapViewModel.barcodeUiState.collectAsState()
        var noInteractionMapArea by remember { mutableStateOf<MapArea?>(null) }

        val isMetric = isUseMetricValue.current

        // The collapse callback is remembered per view model, so the scaffold keeps one stable
        // lambda across recompositions; it clears halfExpand, while hiding the sheet goes to
        // onBottomSheetHidden.
        val (bottomSheetPeekHeight, bottomSheetScaffoldState, bottomSheetCoroutineScope) = initializeBottomSheetScaffold(
            remember(mapViewModel) { { mapViewModel.halfExpand.value = false } },
            mapViewModel::onBottomSheetHidden
        )

        // Keyed on the current sheet content, so each change cancels any running sheet animation
        // and starts a new one. Switching to Empty while an expand is still animating cancels that
        // expand and starts a partial expand.
        LaunchedEffect(mapViewModel.bottomSheetContent.value) {
            when (mapViewModel.bottomSheetContent.value) {
                BottomSheetContent.Empty -> {
                    // Collapse the sheet when there is nothing to show
                    if (bottomSheetScaffoldState.bottomSheetState.targetValue != SheetValue.PartiallyExpanded) {
                        bottomSheetScaffoldState.bottomSheetState.partialExpand()
                    }
                }

                else -> bottomSheetScaffoldState.bottomSheetState.expand()
            }
        }

        // Runs on first composition and again each time the metric setting changes.
        LaunchedEffect(isMetric) {
            mapViewModel.setIsMetric.invoke(isMetric)
        }

        // A Unit key runs this once per entry into composition, so a later
        // selectedChildDomainItemId is not highlighted.
        LaunchedEffect(Unit) {
            selectedChildDomainItemId?.let {
                mapViewModel.highlightAsset(selectedChildDomainItemId = selectedChildDomainItemId)
            }
        }

        // Document prompts run in the view model's scope, so work they start can outlive this
        // screen.
        PermissionsPrompts(
            documentsUiState.value,
            mapViewModel.documentsFileDelegate,
            mapViewModel.viewModelScope
        ) { documentState ->
            mapViewModel.onDocumentsPermissionConfirmed(documentState)
        }

        // The barcode prompts use the composition scope, and their confirmation ignores the state
        // and cancels scanning.
        BarcodePermissionsPrompts(
            barcodeUiState.value,
            mapViewModel.barcodeDelegate,
            coroutineScope
        ) { barcodeState ->
            mapViewModel.barcodeDelegate.systemBarcodeScanner.cancelScanning()
        }

        // The handler is registered again on every recomposition, but the lambda stays the same
        // until the scope, view model or navigation callback changes. Each capture result is
        // handled in the composition scope, which is cancelled with the screen.
        mapViewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete(
            remember(
                coroutineScope,
                mapViewModel,
                onNavigateForResult
            ) {
                { documentResult ->
                    coroutineScope.launch {
                        mapViewModel.onMediaCaptureComplete(documentResult, onNavigateForResult)
                    }
                }
            }
        )

        // File selections are forwarded synchronously, with no coroutine.
        mapViewModel.documentsFileDelegate.filePicker.handleOnFileSelected(
            remember(mapViewModel) {
                { documentResult ->
                    mapViewModel.onFileSelected(documentResult)
                }
            }
        )

        // Runs once, when the screen leaves composition. The sheet reset is launched as a
        // coroutine, but the view model is told synchronously. The remembered scope is cancelled
        // with the screen, so the reset runs in the view model's scope, with the composition's
        // frame clock that the sheet animations need.
        DisposableEffect(Unit) {
            onDispose {
                // minusKey(Job) keeps the dispatcher and frame clock from the composition context,
                // but drops its cancelled Job, so viewModelScope's Job becomes the parent. The two
                // sheet calls run one after the other in this coroutine.
                mapViewModel.viewModelScope.launch(coroutineScope.coroutineContext.minusKey(Job)) {
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                    bottomSheetState.hide()
                }
                // Called before the launched reset finishes, because launch returns immediately.
                mapViewModel.onMapScreenDisposed()
            }
        }

        // Position of the map screen in root coordinates
        val mapPositionInRoot = remember { mutableStateOf(Offset.Zero) }

        // Bottom padding for the snackbar
        val bottomInsetPadding = remember { mutableStateOf(16.dp) }

        val commonMapUiState = mapViewModel.uiState.collectAsState()

        val density = androidx.compose.ui.platform.LocalDensity.current

        // The height arrives in pixels and is converted with the current density. For example, 840
        // px at density 2.625 becomes 320 dp.
        val openBottomSheetFlow =
            commonMapUiState.value.collectFeatureBottomSheetHeight.transform { bottomSheetHeight ->
                with(density) {
                    emit(bottomSheetHeight.toDp())
                }
            }
        // Reads 0.dp until the flow emits its first height.
        val openBottomSheetMapFraction = openBottomSheetFlow.collectAsState(0.dp)

        // Remembered without keys, this lambda closes over the remembered position state.
        // localToRoot(Offset.Zero) gives the scaffold's top-left corner in root coordinates.
        val onMapLayoutCoordinates = remember {
            {
                layoutCoordinates: LayoutCoordinates ->
            // Update the map screen position in root
            mapPositionInRoot.value = layoutCoordinates.localToRoot(Offset.Zero)
            }
        }
        // Snackbars come from scaffoldState's host, and bottomContent is shown as the bottom bar.
        Scaffold(
            modifier = Modifier
                // Listen when the map component is laid out, so we can capture its screen position in root coordinates
                .onGloballyPositioned(onMapLayoutCoordinates),
            scaffoldState = scaffoldState,
            bottomBar = bottomContent,
            snackbarHost = { hostState ->
                SnackbarHost(hostState = scaffoldState.snackbarHostState)
            }
        ) { paddingValues ->

        }
    }
}
