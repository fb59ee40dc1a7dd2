/*
 * Builds the map screen as one composable that connects a MapViewModel to a Material Scaffold. It
 * collects the view model's snackbar, documents, barcode and map UI state flows as Compose state.
 * It also starts effects that keep the bottom sheet, metric units and selected child items in
 * step, and registers callbacks for media capture and file picking. Layout values such as map
 * position, snackbar padding and sheet height live in remembered state and are passed, with
 * everything else, to contentBody, which draws the body. Cleanup when the screen leaves
 * composition is handed to onDisposed.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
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
import kotlinx.coroutines.flow.transform
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.viewModelScope

internal object MapScreen {

    /**
     * domainItemId is a path placeholder that navigation fills in when the screen is opened.
     */
    const val route = "/map-view/{domainItemId}?"
    const val title = "Map View"

    /**
     * The opt-in is needed because rememberModalBottomSheetState is experimental Material3 API.
     * onBack and onSave default to empty lambdas, while onBackWithResult and onSaveFeatures
     * default to null.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemIds: List<Long>? = null,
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
        shouldShowMapMoreActionsBtn: Boolean = true,
    ) {
        val scaffoldState = rememberScaffoldState()
        val scope = rememberCoroutineScope()
        val snackBar = mapViewModel.snackBarState.collectAsState()
        // Seeded from enabled only on first composition, so later changes to the parameter do not
        // reach this state. The raw enabled value is also passed separately to contentBody.
        val mapEnabled = remember { mutableStateOf(enabled) }
        // skipPartiallyExpanded makes the modal sheet move only between hidden and fully expanded.
        val modalBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val snackBarDelegate = LocalSnackbarProvider.current
        val bottomSheetNavigator = rememberNavigator("mapbottomsheetnavigator")
        val documentsUiState = mapViewModel.documentsUiState.collectAsState()
        val barcodeUiState = mapViewModel.barcodeUiState.collectAsState()
        // Starts as null and is held as Any? so contentBody can store whatever area it marks as
        // non-interactive.
        val noInteractionMapArea = remember { mutableStateOf<Any?>(null) }
        val useMetricsValue = isUseMetricValue.current
        // Destructures the triple from the helper: a path change clears halfExpand, and every
        // sheet state change is forwarded to the view model.
        val (peekHeight, bottomSheetScaffoldState, bottomSheetScope) = initializeBottomSheetScaffold(
            pathChanged = { mapViewModel.halfExpand.value = false },
            bottomSheetState = mapViewModel::onBottomSheetStateChanged,
        )
        // Keyed on the current bottom sheet content, so each change cancels the running sync and
        // starts a new one.
        LaunchedEffect(mapViewModel.bottomSheetContent.value) {
            syncBottomSheet(mapViewModel, bottomSheetScaffoldState)
        }

        // The unit preference comes from a composition local, and the sync reruns whenever that
        // value changes.
        LaunchedEffect(useMetricsValue) {
            syncMetricUnits(mapViewModel, useMetricsValue)
        }
        // The Unit key runs this only once per entry into composition, so later changes to
        // selectedChildDomainItemIds are not sent again.
        LaunchedEffect(Unit) {
            syncChildDomainItems(mapViewModel, selectedChildDomainItemIds)
        }

        // Document prompts run in viewModelScope, so their work can outlive this screen. Barcode
        // prompts use the composition scope, which is cancelled when Content leaves composition.
        PermissionsPrompts(
            documentState = documentsStateOf(documentsUiState),
            documentDelegate = mapViewModel.documentsFileDelegate,
            scope = mapViewModel.viewModelScope,
        ) {
            onDocumentsStateChanged(mapViewModel, it)
        }

        BarcodePermissionsPrompts(
            barcodeState = barcodeStateOf(barcodeUiState),
            barcodeDelegate = mapViewModel.barcodeDelegate,
            scope = scope,
        ) {
            onBarcodeStateChanged(mapViewModel, it)
        }

        val mediaCaptureManager = mapViewModel.documentsFileDelegate.mediaCaptureManager
        // A captured media result goes to onMediaCaptured, which can navigate for a result inside
        // the composition scope.
        mediaCaptureManager.onMediaCaptureComplete { documentResult ->
            onMediaCaptured(
                scope = scope,
                mapViewModel = mapViewModel,
                onNavigateForResult = onNavigateForResult,
                documentResult = documentResult
            )
        }

        val filePicker = mapViewModel.documentsFileDelegate.filePicker
        filePicker.handleOnFileSelected { documentResult ->
            onFileSelected(mapViewModel, documentResult)
        }
        val commonMapUiState = mapViewModel.uiState.collectAsState()

        // The Unit key sets this up once. onDisposed gets the DisposableEffectScope and must
        // return its disposal result.
        DisposableEffect(Unit) {
            onDisposed(
                scope,
                bottomSheetScaffoldState,
                modalBottomSheetState,
                mapViewModel,
                this
            )
        }
        // Stays at Offset.Zero until the first layout pass reports the Scaffold's position in the
        // root.
        val mapPositionInRoot = remember { mutableStateOf(Offset.Zero) }
        val snackbarBottomPadding = remember { mutableStateOf(16.dp) }
        // The current density converts pixels to dp at the screen's scale. Until the height flow
        // emits, the sheet height reads as 0.dp.
        val density = LocalDensity.current
        // Converts the feature bottom sheet height from pixels to dp
        val sheetHeightInDp = commonMapStateOf(commonMapUiState).collectFeatureBottomSheetHeight
            .transform { height -> emit(with(density) { height.toDp() }) }
            .collectAsState(initial = 0.dp)
        // The last argument passed to contentBody is the Scaffold's inner PaddingValues, which
        // includes the space taken by bottomContent.
        Scaffold(
            modifier = Modifier.onGloballyPositioned { coordinates ->
                onPositioned(mapPositionInRoot, coordinates)
            },
            scaffoldState = scaffoldState,
            bottomBar = bottomContent,
            snackbarHost = {
                snackbarHostContent(scaffoldState, it)
            }, content = {
                contentBody(
                    modifier,
                    mapViewModel,
                    showBottomSheetContent,
                    shouldShowActions,
                    onNavigate,
                    onNavigateForResult,
                    onSaveFeatures,
                    onBackWithResult,
                    bottomSheetScaffoldState,
                    bottomSheetScope,
                    peekHeight,
                    bottomSheetNavigator,
                    onBack,
                    modalBottomSheetState,
                    scope,
                    commonMapUiState,
                    sheetHeightInDp,
                    snackBarDelegate,
                    snackBar,
                    scaffoldState,
                    mapEnabled,
                    onSave,
                    shouldShowMapMoreActionsBtn,
                    noInteractionMapArea,
                    snackbarBottomPadding,
                    mapPositionInRoot,
                    enabled,
                    it,
                )
            },
        )
    }
}
