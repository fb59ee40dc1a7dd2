/*
 * Builds the map screen of a domain item. The public Content creates the screen's states: scaffold
 * and snackbar, modal sheet, bottom sheet scaffold, sheet navigator, map enable flag, map root
 * position, no-interaction area and snackbar padding. It wires permission prompts and document
 * results into MapViewModel, then hands all of this to the private Content inside a Scaffold. The
 * private Content draws ArcGisMapView with the MapActions buttons, the status bar and snackbars,
 * and runs effects that follow view model state. It shows the view model's bottomSheetContent in
 * one of four ways: a floating window, a bottom sheet scaffold, a dialog or a modal sheet. Close
 * paths end in onCloseSheet or set the content to None directly; SplitView adds an optional legend
 * beside the whole screen.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ArcGisMapView
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionToggleableIconButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.compass.NorthRelativeCompass
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.ShowLoadingDialog
import com.welvavex.kmp.compose.ui.content.barcode.BarcodePermissionsPrompts
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.MoreActionSheetContent
import com.welvavex.kmp.compose.ui.content.map.AdvancedLocationFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.BasemapListBottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.ChildDomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.DomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.GisDetailHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapLayerConfigurationBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapLegendComposable
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.kmp.compose.ui.content.map.SelectedWebMapUiState
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.content.maplayer.MapLayerContent
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.AdvancedLocationBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheetMain
import com.welvavex.kmp.compose.ui.content.module.ui.BaseMapSelectionBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.CollectFeatureBottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.DetailHeaderBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.FeatureTypeBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.OfflineMapAreasBottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.WebMapsBottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.initializeBottomSheetScaffold
import com.welvavex.kmp.compose.ui.isUseMetricValue
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.OnScreenKeyboardEnabled
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.permissions.compose.BindEffect
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResultCaster
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource



/**
 * Floating back button placed in the top-start corner of the enclosing Box, below the status bar
 * and inset 5.dp from the start edge. zIndex 100 draws it above sibling children with a lower
 * z-index, such as map content. It carries the test tag "backbutton" and calls onClick unchanged.
 */
@Composable
internal fun BoxScope.RoundedBackButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    ModusFloatingActionIconButton(
        icon = Icons.AutoMirrored.Filled.ArrowBack,
        modifier = modifier
            .statusBarsPadding()
            .kmpTestTag("backbutton")
            .align(Alignment.TopStart)
            .zIndex(100f)
            .padding(start = 5.dp),
        style = FloatingActionButtonStyle.TERTIARY,
        onClick = onClick
    )
}


// Helper functions behind the map screen's content, covering attachment
// handling, position tracking, the bottom sheet and the dialogs.
public object MapScreen {
    /**
     * Navigation route pattern for this screen; {domainItemId} is the path argument that fills in
     * the item id.
     */
    const val route = "/map-view/{domainItemId}?"

    const val title = "Map View"

    private val density = 98
    private val pillHeight = 48.dp
    private val pillWidth = 128.dp
    private val iconSize = Modifier.size(24.dp)
    private val iconSizePadding = Modifier.padding(horizontal = 8.dp)
    private val calloutMaxWidth = 320.dp

    /**
     * Creates one new attachment in the view model from a picked or captured document. It uses
     * only the first entry of documentsInfo, and its path, name and extension become the
     * attachment's file data; internalId is always null. A field document adds its attribute
     * definition id and column name. A comment document adds its comment id as the description.
     * Any other target, or a null target, leaves all three null.
     */
    private fun addDocumentAsAttachment(
        mapViewModel: MapViewModel,
        documentResult: DocumentResult,
    ) {
        var attributeDefinitionId: String? = null
        var attributeDefinitionName: String? = null
        // Only ActivityFieldDocument targets supply the attribute definition id and column name
        // passed below.
        when (val documentActionTarget: DocumentActionTarget? = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityFieldDocument -> {
                attributeDefinitionId = (documentActionTarget as DocumentActionTarget.ActivityFieldDocument).attributeDefinitionId
                attributeDefinitionName = (documentActionTarget as DocumentActionTarget.ActivityFieldDocument).columnName
            }
            else -> {}
        }
        var commentId: Long? = null
        // Only ActivityCommentDocument targets supply a comment id; it reaches the attachment as
        // text, so commentId 42 becomes description "42".
        when (val documentActionTarget: DocumentActionTarget? = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityCommentDocument -> commentId = (documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
            else -> {}
        }
        // An empty documentsInfo returns before anything is added; documents after the first are
        // not used.
        val firstDocument = documentResult.documentsInfo.firstOrNull() ?: return
        mapViewModel.addNewAttachment(
            internalId = null,
            filePath = firstDocument.fullPath,
            fileName = firstDocument.fileName,
            extension = firstDocument.fileExtension,
            attributeDefinitionId = attributeDefinitionId,
            description = commentId?.toString(),
            columnName = attributeDefinitionName,
        )
    }

    /**
     * Builds the onDispose result for a DisposableEffect. On dispose, one coroutine in
     * coroutineScope first collapses the scaffold sheet to its partial height and then hides the
     * modal sheet, each suspending in turn. onCloseSheet runs right away, without waiting for
     * either animation, so the view model's content is None and the main sheet is requested before
     * the sheets finish moving.
     */
    private fun closeSheetsOnDispose(
        coroutineScope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        modalBottomSheetState: SheetState,
        mapViewModel: MapViewModel,
        disposableEffectScope: DisposableEffectScope,
    ): DisposableEffectResult {
        return disposableEffectScope.onDispose {
            coroutineScope.launch {
                bottomSheetScaffoldState.bottomSheetState.partialExpand()
                modalBottomSheetState.hide()
            }
            onCloseSheet(mapViewModel)
        }
    }

    /**
     * Last root-coordinate position of the map screen, the origin that recordNoInteractionMapArea
     * subtracts.
     */
    private fun currentMapPositionInRoot(mapPositionInRoot: MutableState<Offset>): Offset {
        return mapPositionInRoot.value
    }

    /**
     * Stores the map screen's top-left corner in root coordinates, written from layout callbacks.
     */
    private fun updateMapPositionInRoot(
        mapPositionInRoot: MutableState<Offset>,
        offset: Offset,
    ) {
        mapPositionInRoot.value = offset
    }

    /**
     * Current extra bottom padding under the custom snackbar, as set from snackbar events.
     */
    private fun currentSnackbarBottomPadding(snackbarBottomPadding: MutableState<Dp>): Dp {
        return snackbarBottomPadding.value
    }

    /**
     * Sets the custom snackbar's bottom padding; the value is read when the snackbar Box is
     * composed.
     */
    internal fun updateSnackbarBottomPadding(
        snackbarBottomPadding: MutableState<Dp>,
        padding: Dp,
    ) {
        snackbarBottomPadding.value = padding
    }

    /**
     * Current shared map UI state held by the given State.
     */
    private fun currentUiState(uiState: State<CommonMapUiState>): CommonMapUiState {
        return uiState.value
    }

    /**
     * Current height of the collect-feature sheet in Dp, the amount the map area is padded at the
     * bottom.
     */
    private fun currentSheetHeightInDp(sheetHeightInDp: State<Dp>): Dp {
        return sheetHeightInDp.value
    }

    /**
     * Records the root position of the laid-out node as the map's position in root coordinates.
     */
    private fun onMapPositioned(mapPositionInRoot: MutableState<Offset>, coordinates: LayoutCoordinates
    ): Unit {
        updateMapPositionInRoot(mapPositionInRoot, coordinates.positionInRoot())
    }

    @Composable
    private fun readSnackbarHostState(
        scaffoldState: ScaffoldState,
        snackbarHostState: SnackbarHostState,
    ) {
        scaffoldState.snackbarHostState
    }

    /**
     * Current list of saved query features from the given State.
     */
    private fun currentSavedQueries(savedQueriesUpdated: State<List<FeatureItem>>): List<FeatureItem> {
        return savedQueriesUpdated.value
    }

    /**
     * Unlike onCloseSheet, this does not call openMainBottomSheet and does not animate either
     * sheet state.
     */
    private fun onMapScreenDisposed(
        mapViewModel: MapViewModel,
        disposableEffectScope: DisposableEffectScope,
    ): DisposableEffectResult {
        // Leaving the composition always closes the map's sheet in the view model.
        return disposableEffectScope.onDispose {
            mapViewModel.updateBottomSheetState(BottomSheetContent.None)
        }
    }

    /**
     * Stores the size of a laid-out area and its offset from the map's origin as the pair that
     * Content passes to ArcGisMapView as the no-interaction area. It depends on mapPositionInRoot
     * being set first; while that is still Offset.Zero, the offset equals the root position.
     * Example: an area at root (100, 400) with the map at root (0, 80) gives offset (100, 320).
     */
    private fun recordNoInteractionMapArea(
        mapPositionInRoot: MutableState<Offset>,
        noInteractionMapArea: MutableState<Pair<IntSize, Offset>?>,
        coordinates: LayoutCoordinates,
    ) {
        // Position of the area relative to the map rather than to the root
        val localOffset: Offset = coordinates.positionInRoot() - currentMapPositionInRoot(mapPositionInRoot)
        val size: IntSize = coordinates.size
        noInteractionMapArea.value = Pair(size, localOffset)

    }

    /**
     * Renders the modal sheet's body without a ModalBottomSheet around it, for the case where
     * Content hosts it in a Dialog on wide windows. It passes the same dismiss path as the modal
     * sheet, so closing still hides modalBottomSheetState and then resets the view model through
     * onCloseSheet.
     */
    @Composable
    private fun modalSheetBody(
        mapViewModel: MapViewModel,
        onNavigate: Function1<String, Unit>,
        modalBottomSheetState: SheetState,
        onNavigateForResult: suspend (String) -> Any?,
    ): Unit {
        // The cast requires that the view model's bottomSheetContent value is a
        // BottomSheetContent; a different type would throw here.
        val bottomSheetContent = mapViewModel.bottomSheetContent.value as BottomSheetContent

        // The modal sheet is hidden before the view model is notified, because hide suspends until
        // its animation ends.
        // Keyed so the callback keeps the same identity across recompositions and is rebuilt only
        // when the sheet state or view model changes.
        val onDismiss: suspend () -> Unit = remember(modalBottomSheetState, mapViewModel) {
            { dismissModalBottomSheet(modalBottomSheetState, mapViewModel) }
        }
        // The trailing Unit makes the lambda a (String) -> Unit whatever the analytics call
        // returns; it is rebuilt only for a new view model.
        val onOptionSelected =
            remember(mapViewModel) { { option: String -> mapViewModel.onOptionSelectedTrackAnalytics(option); Unit } }

        ModalBottomSheetContent(
            bottomSheetContent = bottomSheetContent,
            mapViewModel = mapViewModel,
            onNavigate = onNavigate,
            dismissSheet = onDismiss,
            onNavigateForResult = onNavigateForResult,
            onOptionSelectedTrackAnalytics = onOptionSelected
        )

        Unit
    }

    /**
     * Shows the discard-changes dialog for the given state. Once its state becomes null, Content
     * sets mapEnabled back to the enabled parameter, so each action here also re-enables the map.
     */
    @Composable
    private fun discardChangesDialogContent(
        dialogState: DialogState,
        mapViewModel: MapViewModel,
        onBackNavClick: () -> Unit,
    ): Unit {
        val onDismiss =
            remember(mapViewModel, onBackNavClick) { onDismiss@{ performedDialogState: DialogState ->
                when (performedDialogState.performedAction) {
                    // Every outcome clears the discard-changes dialog. Only Discard (the positive
                    // button) also navigates back, and it clears the dialog before navigating.
                    DialogAction.POSITIVE -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                        onBackNavClick()
                    }

                    else -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                    }
                }
                Unit
            } }
        DialogComposable(originalDialogState = dialogState, onActionClicked = onDismiss)
    }

    /**
     * Shows the view model's general action dialog. A list pick goes to the actions drill-down
     * helper with the item id, or null when no item is given, and a mutable copy of the extras; it
     * runs in the view model's scope. Navigation results are cast through DomainItemResultCaster.
     * A button action goes to handleDialogActions, which hands saved data to onSave.
     */
    @Composable
    private fun actionDialogContent(
        dialogState: DialogState,
        mapViewModel: MapViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onSave: (Any?) -> Unit,
    ): Unit {
        val onDialogItemSelection =
            remember(mapViewModel, dialogState, onNavigateForResult) {
                // Keyed on dialogState as well, so the handler always reports against the dialog
                // currently shown rather than one captured earlier.
                onDialogItemSelection@{ selectedItem: DialogListContentItem?, extras: Map<ExtraArgKey, Any?> ->
                    mapViewModel.actionsDrillDownHelper.onDialogListItemSelected(
                        dialogState = dialogState,
                        selectedItemId = selectedItem?.itemId,
                        extraArgs = extras.toMutableMap(),
                        onNavigateForResult = { route -> DomainItemResultCaster(onNavigateForResult).cast(route) },
                        scope = mapViewModel.viewModelScope,
                    )
                }
            }
        val onDismiss =
            remember(mapViewModel, onSave) { onDismiss@{ performedDialogState: DialogState ->
                mapViewModel.handleDialogActions(
                    performedDialogState = performedDialogState,
                    onDataSaved = { onSave(it) },
                )
                Unit
            } }
        DialogComposable(
            originalDialogState = dialogState,
            onItemSelected = onDialogItemSelection,
            onActionClicked = onDismiss,
        )
    }

    // Scaffold body: the map with its overlays, snackbars, effects, bottom sheets and dialogs.
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    private fun Content(
        modifier: Modifier,
        mapViewModel: MapViewModel,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        shouldShowActions: Boolean?,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: (List<FeatureItem>) -> Unit,
        onBackWithResult: (Any?) -> Unit,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        bottomSheetNavigator: Navigator,
        onBack: () -> Unit,
        modalBottomSheetState: SheetState,
        commonMapUiStateDelegate: State<CommonMapUiState>,
        sheetHeightInDpDelegate: State<Dp>,
        snackBarDelegate: SnackbarDelegate,
        snackBarStateDelegate: State<SnackbarState?>,
        scaffoldState: ScaffoldState,
        mapEnabled: MutableState<Boolean>,
        onSave: (Any?) -> Unit,
        shouldShowMapMoreActionsBtn: Boolean,
        noInteractionMapAreaDelegate: MutableState<Pair<IntSize, Offset>?>,
        snackbarBottomPaddingDelegate: MutableState<Dp>,
        mapPositionInRootDelegate: MutableState<Offset>,
        enabled: Boolean,
        paddingValues: PaddingValues,
    ) {
        // Room kept free at the bottom of the map for the LocationStatus bar, which is drawn only
        // outside draw mode.
        val locationStatusPadding = 25.dp
        // Outside draw mode the map also leaves room for the location status bar
        val mapContainerPadding =
            if (commonMapUiStateDelegate.value.mapMode.value != MapMode.DRAW_MODE) {
                // Example: a 200.dp collect sheet pads the map by 225.dp outside draw mode and by
                // 200.dp in draw mode.
                sheetHeightInDpDelegate.value + locationStatusPadding
            } else {
                sheetHeightInDpDelegate.value
            }

        // The map, its overlays and both snackbar paths share one full-size Box, so children added
        // later draw above the map.
        Column(modifier = modifier) {
            Box(modifier = modifier.fillMaxSize()) {
                // The map Box leaves mapContainerPadding free at the bottom, so the collect sheet
                // and the status bar do not cover the map, and centres the map view within it.
                Box(
                    modifier = modifier
                        .fillMaxSize()
                        .padding(top = 0.dp, start = 0.dp, end = 0.dp, bottom = mapContainerPadding)
                        .background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    // The map gets the current enable flag, which is false while a discard-changes
                    // dialog is pending. It also gets the area recorded from the domain item
                    // header window and the onSave callback.
                    ArcGisMapView(
                        mapViewModel,
                        mapEnabled.value,
                        noInteractionMapAreaDelegate.value,
                        onSave
                    )
                    // MapActions is a BoxScope extension, so it aligns its button column to the
                    // top end of this map Box.
                    MapActions(mapViewModel, shouldShowMapMoreActionsBtn)
                }

                // The same draw-mode test as mapContainerPadding, so the status bar appears only
                // when its 25.dp has been reserved.
                if (commonMapUiStateDelegate.value.mapMode.value != MapMode.DRAW_MODE) {
                    LocationStatus(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                    )
                }

                // The message resource wins over the plain message; a state with neither shows no
                // snackbar.
                if (snackBarStateDelegate.value != null) {
                    val text = snackBarStateDelegate.value?.messageResource?.let { text(it) }
                        ?: snackBarStateDelegate.value?.message
                    if (text != null) {
                        // Keyed on the state value, so the snackbar is shown once for each new
                        // state rather than on every recomposition; an equal state does not show
                        // it again.
                        LaunchedEffect(snackBarStateDelegate.value) {
                            snackBarDelegate.showSnackbar(text)
                        }
                    }
                }

                // Collects custom snackbar events for as long as this Content is composed. Each
                // event sets the bottom padding, dismisses any snackbar on the scaffold's host,
                // then shows the event's message if it has one. showSnackbar suspends until that
                // snackbar is dismissed or times out, so the next event is handled only after
                // that.
                LaunchedEffect(Unit) {
                    mapViewModel.customsnackbarEventFlow.collect { event ->
                        snackbarBottomPaddingDelegate.value = event.bottomPadding
                        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
                        event.message?.let { scaffoldState.snackbarHostState.showSnackbar(it) }
                    }
                }

                // Bottom-centred holder for the custom snackbar, lifted 10.dp from the bottom
                // edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .align(Alignment.BottomCenter)
                ) {
                    // Renders from the scaffold's snackbar host state, padded from below by the
                    // padding of the latest event; its last argument sends
                    // ShowCustomSnackBar(null) to the view model.
                    CustomSnackbar(
                        SnackbarType.INFO,
                        scaffoldState.snackbarHostState,
                        Modifier
                            .align(Alignment.Center)
                            .padding(
                                start = 16.dp,
                                end = 16.dp,
                                bottom = snackbarBottomPaddingDelegate.value
                            ),
                        {
                            mapViewModel.onMapEvent(MapEvent.ShowCustomSnackBar(null))
                        }
                    )
                }
            }
        }

        // Reloads the child items and actions whenever the domain item id changes, not only on
        // first composition.
        LaunchedEffect(mapViewModel.domainItemId) {
            mapViewModel.updateChildDomainItems()
        }

        // Keyed on Unit, so the map data source is set once when Content enters composition, not
        // on each recomposition.
        LaunchedEffect(Unit) {
            mapViewModel.setOrUpdateMapDatasource()
        }

        // In advance locate mode the compass follows the position; leaving the map unregisters it.
        LaunchedEffect(mapViewModel.uiState.value.mapMode.value) {
            // Called again on every map mode change, so the sensor listener follows the mode that
            // is current.
            registerSensorListenerInAdvanceLocate(mapViewModel)
        }
        // Keyed on the view model: a new view model disposes the previous effect before a new one
        // starts.
        DisposableEffect(mapViewModel) { DisposeMapEvents(mapViewModel) }

        // Forwards each content that showBottomSheetInModuleView emits to the caller's
        // showBottomSheetContent; a new flow instance restarts the collection.
        LaunchedEffect(mapViewModel.showBottomSheetInModuleView) {
            mapViewModel.showBottomSheetInModuleView.collect { content ->
                showBottomSheetContent(content)
            }
        }

        // Child item graphics are redrawn each time the child item list value changes.
        LaunchedEffect(mapViewModel.uiState.value.childDomainItems.value) {
            mapViewModel.updateChildDomainItemGraphics()
        }

        // savedQueriesUpdated is read only to serve as an effect key below.
        val savedQueriesUpdated by mapViewModel.uiState.value.savedQueriesFeaturesFlow.collectAsState()
        // Saved query graphics are refreshed when the map mode or the saved query features change.
        LaunchedEffect(mapViewModel.uiState.value.mapMode.value, savedQueriesUpdated) {
            mapViewModel.updateSavedQueryGraphics()
        }

        // A true request opens the expandable list in the sheet navigator and is then reset.
        mapViewModel.expandableListNavigationRequest.let { request ->
            LaunchedEffect(request) {
                if (request) {
                    // The identify results open at the root level of the expandable list.
                    bottomSheetNavigator.navigate("/expandableList/{drillDownLevelId}".replace("{drillDownLevelId}", "0"))
                    // Resetting turns the key back to false, which runs the effect again as a
                    // no-op. Without the reset the key would stay true, and a later request could
                    // not trigger navigation again.
                    mapViewModel.resetExpandableNavigationRequest()
                }
            }
        }

        // Keyed on domainItemId: a new id, or leaving the composition, collapses and hides both
        // sheets and closes the sheet in the view model before the effect starts again.
        DisposableEffect(mapViewModel.domainItemId) {
            closeSheetsOnDispose(bottomSheetScope, bottomSheetScaffoldState, modalBottomSheetState, mapViewModel, this)
        }

        // Chooses how the current content is shown: scaffold content as a floating window or a
        // bottom sheet scaffold, other content as a dialog or a modal sheet. None shows nothing.
        if (mapViewModel.bottomSheetContent.value != BottomSheetContent.None) {
            if (mapViewModel.bottomSheetContent.value.isScaffold) {
                // Scaffold content counts as tablet by device type, while the modal branch below
                // uses the window width class instead.
                val isTablet = deviceType() == DeviceType.TABLET
                // Advanced locate is a floating window only on tablets; the three header contents
                // are floating windows on every device.
                val tabletOnlyFloatingWindow = listOf(
                    BottomSheetContent.AdvancedLocateContent::class
                ).contains(mapViewModel.bottomSheetContent.value::class)
                val floatingWindow = listOf(
                    BottomSheetContent.GisItemHeaderContent::class,
                    BottomSheetContent.ChildDomainItemHeaderContent::class,
                    BottomSheetContent.DomainItemHeaderContent::class
                ).contains(mapViewModel.bottomSheetContent.value::class)

                // && binds tighter than ||, so this reads (tablet and advanced locate) or header
                // content. Example: advanced locate on a phone falls through to the bottom sheet
                // scaffold.
                if (isTablet && tabletOnlyFloatingWindow || floatingWindow) {
                    // A null shouldShowActions becomes true. Closing the window clears the header
                    // content, then resets the sheet through onCloseSheet.
                    LaunchAsFloatingWindow(
                        mapViewModel,
                        shouldShowActions ?: true,
                        {
                            mapViewModel.clearHeaderContent()
                            onCloseSheet(mapViewModel)
                        },
                        onNavigate,
                        onNavigateForResult,
                        onSaveFeatures,
                        onBackWithResult,
                        { coordinates ->
                            // The floating window's area, relative to the map, takes no map input.
                            coordinates?.let {
                                recordNoInteractionMapArea(mapPositionInRootDelegate, noInteractionMapAreaDelegate, it)
                            }
                        }
                    )
                } else {
                    // Its dismiss starts the scaffold sheet's hide in bottomSheetScope and resets
                    // the view model at once, without waiting for the animation.
                    LaunchAsBottomSheetScaffold(
                        mapViewModel,
                        bottomSheetScaffoldState,
                        bottomSheetScope,
                        peekHeight,
                        onNavigate,
                        onNavigateForResult,
                        onBackWithResult,
                        bottomSheetNavigator,
                        onBack,
                        {
                            dismissScaffoldBottomSheet(
                                bottomSheetScope,
                                bottomSheetScaffoldState,
                                mapViewModel
                            )
                        }
                    )
                }
            } else if (!mapViewModel.bottomSheetContent.value.isScaffold) {
                // Any non-Compact width class counts as tablet here, so a wide window qualifies
                // whatever the device type.
                val isTablet =
                    calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                // These sheets are shown as a dialog on wide windows instead of full screen
                val sheetNotFullScreen = listOf(
                    BottomSheetContent.FileOptionMenuContent,
                    BottomSheetContent.ModuleViewOptionMenuContent,
                    BottomSheetContent.MapLayerConfigurationContent,
                    BottomSheetContent.MapMoreActionsBottomSheetContent,
                    BottomSheetContent.BaseMapSelectionBottomSheetContent(true)
                ).contains(mapViewModel.bottomSheetContent.value)

                // contains matches by equality, so BaseMapSelectionBottomSheetContent qualifies
                // only when it equals the instance built with true; other content always goes to
                // the modal sheet.
                if (isTablet && sheetNotFullScreen) {
                    // DialogProperties(false, false) turns off back-press and outside-click
                    // dismissal, and onDismissRequest does nothing, so only the sheet body's own
                    // controls close this dialog.
                    Dialog(
                        onDismissRequest = {},
                        properties = DialogProperties(false, false)
                    ) {
                        modalSheetBody(
                            mapViewModel,
                            onNavigate,
                            modalBottomSheetState,
                            onNavigateForResult
                        )
                    }
                } else {
                    // Other cases get a real modal sheet; its dismiss suspends on the hide
                    // animation before resetting the view model.
                    LaunchAsModalBottomSheet(
                        modalBottomSheetState,
                        mapViewModel,
                        onNavigate,
                        {
                            dismissModalBottomSheet(modalBottomSheetState, mapViewModel)
                        },
                        mapViewModel.bottomSheetContent.value,
                        onNavigateForResult
                    )
                }
            }
        }

        // While a discard-changes dialog is pending the map is disabled; once there is none,
        // mapEnabled follows the enabled parameter again. Example: enabled = true gives false
        // while the dialog shows and true after it is cleared.
        mapViewModel.discardChangesDialogState.value?.let { dialogState ->
            mapEnabled.value = false
            // Back press or an outside click clears the dialog state without navigating back.
            Dialog(
                onDismissRequest = { mapViewModel.updateDiscardChangesDialogState(null) },
                properties = DialogProperties(true, true)
            ) {
                discardChangesDialogContent(dialogState, mapViewModel, onBack)
            }
        } ?: run {
            mapEnabled.value = enabled
        }

        // General action dialog driven by the dialog delegate; dismissing it by back press or
        // outside click clears the delegate's state.
        mapViewModel.dialogDelegate.dialogState.value?.let { dialogState ->
            Dialog(
                onDismissRequest = { mapViewModel.dialogDelegate.updateDialogState(null) },
                properties = DialogProperties(true, true)
            ) {
                actionDialogContent(dialogState, mapViewModel, onNavigateForResult, onSave)
            }
        }

        // A loading dialog covers the screen while progressBarState is true; its dismiss callback
        // does nothing, so it stays until that flag turns false.
        if (mapViewModel.progressBarState.value) {
            ShowLoadingDialog(text(SharedRes.strings.loading_text), {})
        }
    }
    /**
     * Set of vertical buttons aligned to top end that needs to be displayed on top of Map
     * Map Identify Button *Top End*
     * Map Basemap list Button *Top End*
     * Map Pan to location Button *Top End*
     * Map Advanced location Button *Top End*
     * Map More Actions Button *Top End*
     */
    @Composable
    private fun BoxScope.MapActions(
        mapViewModel: MapViewModel,
        shouldShowMapMoreActionsBtn: Boolean
    ) {
        // Each collected flow recomposes the column when it changes: the identify and advanced
        // locate toggles, map mode, pan mode and compass heading.
        val identifyButtonState by mapViewModel.identifyButtonState.collectAsState()
        val advancedLocateButtonState by mapViewModel.advancedLocateButtonState.collectAsState()
        val mapMode by mapViewModel.uiState.value.mapMode.collectAsState()
        val panToLocateMode by mapViewModel.uiState.value.panToLocationMode.collectAsState()
        val compassHeading by mapViewModel.compassHeadingFlow.collectAsState()
        // Phone device type is sent with the layer and more-actions events, so the view model
        // receives the screen class with each request.
        val isCompactScreen = deviceType() == DeviceType.PHONE
        val modifier = Modifier
            .statusBarsPadding()
            .wrapContentSize()
            .align(Alignment.TopEnd)

        Column(
            modifier = modifier.padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The identify toggle shows only when the current map mode enables identify; the
            // spacer after it is always added.
            if (mapMode.isIdentifyEnabled) {
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapIdentifyRectangleButton"),
                    onOffState = identifyButtonState,
                    iconImageResource = SharedRes.images.ic_map_identify_rectangle,
                    onClick = { mapViewModel.onMapEvent(MapEvent.ToggleIdentifyFeaturesEvent(it)) },
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Opens layer selection through the view model, passing whether the device is a phone.
            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("basemapIconListButton"),
                iconImageResource = SharedRes.images.ic_map_layers,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = { mapViewModel.onMapEvent(MapEvent.ViewLayerSelectionEvent(isCompactScreen)) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The TERTIARY style marks plain pan-to-location; both DO_NOT_PAN and compass mode use
            // QUATERNARY.
            val panStyle =
                if (panToLocateMode == PanToLocationMode.PAN_TO_LOCATION) {
                    FloatingActionButtonStyle.TERTIARY
                } else {
                    FloatingActionButtonStyle.QUATERNARY
                }
            // The icon changes with each mode: outlined when not panning, filled when panning, and
            // the locked icon when the compass also follows.
            val icon = when (panToLocateMode) {
                PanToLocationMode.DO_NOT_PAN -> SharedRes.images.ic_map_navigation_outlined
                PanToLocationMode.PAN_TO_LOCATION -> SharedRes.images.ic_map_navigation_filled
                PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS ->
                    SharedRes.images.ic_map_locked_navigation_filled
            }

            // Each click asks the view model to toggle the pan mode; the new mode returns through
            // panToLocationMode and restyles the button.
            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("mapNavigationButton"),
                iconImageResource = icon,
                style = panStyle,
                onClick = { mapViewModel.onMapEvent(MapEvent.TogglePanToLocationMode) }
            )

            // The compass appears only in compass mode and is rotated by the collected heading,
            // converted to Float.
            if (panToLocateMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS) {
                Spacer(modifier = Modifier.height(16.dp))
                NorthRelativeCompass(rotationDegrees = compassHeading.toFloat())
            }

            // Zoom buttons exist only on Windows, and only when OnScreenKeyboardEnabled provides
            // true.
            if (isWindows()) {
                if (OnScreenKeyboardEnabled.current) {
                    Spacer(modifier = Modifier.height(16.dp))
                    ModusFloatingActionIconButton(
                        modifier = Modifier.kmpTestTag("mapZoomInButton"),
                        iconImageResource = SharedRes.images.zoom_in,
                        style = FloatingActionButtonStyle.TERTIARY,
                        onClick = { mapViewModel.onMapEvent(MapEvent.ZoomInEvent) }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    ModusFloatingActionIconButton(
                        modifier = Modifier.kmpTestTag("mapZoomOutButton"),
                        iconImageResource = SharedRes.images.zoom_out,
                        style = FloatingActionButtonStyle.TERTIARY,
                        onClick = { mapViewModel.onMapEvent(MapEvent.ZoomOutEvent) }
                    )
                }
            }
            // The advanced locate toggle shows only in ADVANCE_LOCATE_MODE; a click stores the new
            // toggle state and then asks for the main sheet.
            if (mapMode == MapMode.ADVANCE_LOCATE_MODE) {
                Spacer(modifier = Modifier.height(16.dp))
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapAdvancedLocateButton"),
                    onOffState = advancedLocateButtonState,
                    iconImageResource = SharedRes.images.ic_compass,
                    onClick = { mapViewModel.updateAdvancedLocateButtonUiState(it); mapViewModel.openMainBottomSheet() },
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The more-actions button is left out when the caller passes false.
            if (shouldShowMapMoreActionsBtn) {
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapMoreButton"),
                    iconImageResource = SharedRes.images.ic_more_horizontal,
                    style = FloatingActionButtonStyle.TERTIARY,
                    onClick = { mapViewModel.onMapEvent(MapEvent.ViewMoreMapActionsEvent(isCompactScreen)) }
                )
            }
        }
    }

    /**
     * Shows the bottom sheet that matches the map's current bottom sheet content.
     */
    @OptIn(
        ExperimentalMaterial3Api::class,
    )
    /**
     * Closing paths use dismissSheet; the detail header instead receives onBack, and its actions
     * go through onFloatingWindowAction.
     */
    @Composable
    fun LaunchAsBottomSheetScaffold(
        mapViewModel: MapViewModel,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onBackWithResult: ((Any?) -> Unit)?,
        bottomSheetNavigator: Navigator,

        onBack: (() -> Unit)? = {},
        dismissSheet: () -> Unit
    ) {
        // Decides whether the identify results offer action buttons for creating items from GIS
        // features.
        val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()

        // A null web map list or offline area list becomes an empty list for the web maps sheet.
        val webMaps = mapViewModel.uiState.collectAsState().value.webMaps.value ?: emptyList()
        val offlineMapAreas = mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value ?: emptyList()
        // Content types without a branch here render nothing inside the scaffold sheet.
        when (val bottomSheetContent = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.IdentifyFeaturesType -> {
                // Feature type picks go to the view model as map events; the hide action is
                // dismissSheet.
                FeatureTypeBottomSheet(
                    mapViewModel,
                    bottomSheetScaffoldState,
                    featureTypes = bottomSheetContent.featureTypes,
                    onTypeSelected = remember(mapViewModel) {
                        { featureTypeData: FeatureTypeData ->
                            // A null type means no type was picked, so the type selection is reset
                            // instead of showing results.
                            if (featureTypeData.type != null) {
                                mapViewModel.onMapEvent(MapEvent.SelectFeaturesType(featureTypeData))
                            } else {
                                mapViewModel.onMapEvent(MapEvent.ResetFeaturesType)
                            }
                        }
                    },
                    onHideBottomSheet = dismissSheet
                )
            }

            is BottomSheetContent.IdentifyFeaturesContent -> {
                // Back is offered only when the results are filtered by a feature type, and it
                // returns to the type list by resetting that type.
                IdentifyFeaturesBottomSheet.Content(
                    scaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onClose = dismissSheet,
                    onBack = if (bottomSheetContent.featureType != null) {
                        remember(mapViewModel) {
                            {
                                mapViewModel.onMapEvent(MapEvent.ResetFeaturesType)
                            }
                        }
                    } else {
                        // No need to handle the back navigation if we don't have the features type screen
                        null
                    },
                    identifyFeaturesHelper = mapViewModel.getUpdatedIdentifyFeaturesHelper(bottomSheetContent.featureType),
                    selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState(),
                    drillDownNavTitleListState = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                    bottomSheetNavigator = bottomSheetNavigator,
                    featureType = bottomSheetContent.featureType,
                    showActionButtons = showActionButtons,
                    onCreateActivityTrackAnalytics = { createdType -> mapViewModel.onCreateActivityTrackAnalytics(createdType) }
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                // Detail header actions use the same onFloatingWindowAction path as the floating
                // header windows.
                DetailHeaderBottomSheet(
                    mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    bottomSheetScope = bottomSheetScope,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onBackWithResult = onBackWithResult,
                    onBack = { onBack?.invoke() },
                    onActionSelected = remember(
                        mapViewModel,
                        onNavigate,
                        onNavigateForResult
                    ) {
                        { actionId ->
                            onFloatingWindowAction(mapViewModel, onNavigate, onNavigateForResult, actionId)
                        }
                    }
                )
            }

            is BottomSheetContent.AdvancedLocateContent -> {
                // Advanced locate uses a fixed 280.dp peek height rather than the shared
                // peekHeight.
                AdvancedLocationBottomSheet(mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    peekHeight = 280.dp,
                    onHideBottomSheet = dismissSheet)
            }

            is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
                // Base map selection uses a fixed 500.dp peek height.
                BaseMapSelectionBottomSheet(mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    peekHeight = 500.dp,
                    onHideBottomSheet = dismissSheet)
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
                // Offline map areas read the shared peek height as it is when composed.
                OfflineMapAreasBottomSheetContent(mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight.value,
                    onHideBottomSheet = dismissSheet)
            }
            is BottomSheetContent.MapWebMapsBottomSheetContent -> {
                // The web maps sheet gets both lists together with the selected web map state from
                // the view model.
                WebMapsBottomSheetContent(webmapconfiglist = webMaps,
                                          offlineMapAreaList = offlineMapAreas,
                                          scaffoldState = bottomSheetScaffoldState,
                                          peekHeight = peekHeight.value,
                                          onHideBottomSheet = dismissSheet,
                                          selectedWebMapUiState = mapViewModel.uiState.value.selectedWebMapUiState
                )
            }

            is BottomSheetContent.CollectFeatureBottomSheetContent -> {
                // Each collected flag recomposes the collect sheet when it changes.
                val enableAddLocation by mapViewModel.uiState.value.enableAddLocation.collectAsState()
                val enableAddPointBtn by mapViewModel.uiState.value.enableAddPointBtn.collectAsState()
                val panToLocationMode by mapViewModel.uiState.value.panToLocationMode.collectAsState()
                val collectGeometryType = mapViewModel.uiState.value.collectGeometryType
                val isDisableDigitization by mapViewModel.uiState.value.isDisableDigitization.collectAsState()
                val showGpsOptions = enableAddLocation
                val showAddPoint = enableAddPointBtn
                // When the view model sets no title, the domain item data type string is used.
                val title = mapViewModel.uiState.value.collectGeometryTitle ?: SharedRes.strings.ws_data_type_domain_item.text()
                // The reticle is enabled only in draw mode with panning off and digitization
                // allowed. For example, draw mode while following the location gives false.
                val canAddPoint = if (isDisableDigitization) {
                    false
                } else {
                    mapViewModel.uiState.value.mapMode.value == MapMode.DRAW_MODE &&
                            panToLocationMode == PanToLocationMode.DO_NOT_PAN
                }
                // Undo, clear, add-point and add-location handlers are each remembered per view
                // model and turned into map events.
                CollectFeatureBottomSheetContent(scaffoldState = bottomSheetScaffoldState,
                    isAddLocationEnabled = showGpsOptions,
                    onUndo = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.UndoEvent()) }
                    },
                    onClear = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.ClearPointsEvent()) }
                    },
                    // Points go through AddPointEvent and device locations through
                    // AddLocationEvent.
                    onAddPoint = remember(mapViewModel) {
                        { message -> mapViewModel.onMapEvent(MapEvent.AddPointEvent(message)) }
                    },
                    onAddLocation = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.AddLocationEvent()) }
                    },
                    title = title,
                    collectedGeometryType = collectGeometryType,
                    isReticleEnabled = canAddPoint,
                    )
            }
            else -> {}
        }

        // Expand the sheet when the view model asks for it.
        if (mapViewModel.halfExpand.value) {
            // expand() is a suspend call, so it runs in bottomSheetScope, launched once from an
            // effect each time halfExpand becomes true.
            LaunchedEffect(Unit) {
                // The effect starts each time halfExpand becomes true and is cancelled when it
                // turns false. expand runs in bottomSheetScope, so leaving the branch does not
                // stop an expansion that has already started. A callback passed to
                // initializeBottomSheetScaffold in Content sets halfExpand back to false.
                bottomSheetScope.launch {
                    bottomSheetScaffoldState.bottomSheetState.expand()
                }
            }
        }
    }

    /**
     * Hosts the given content in a Material3 ModalBottomSheet bound to modalBottomSheetState. The
     * system dismiss request and the drag handle's close button both launch dismissSheet in a
     * scope owned by this composable. Content insets are zeroed, and the sheet is padded for the
     * status bar and display cutout. The scrim is onSurface at 32% alpha.
     */
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
    @Composable
    fun LaunchAsModalBottomSheet(
        modalBottomSheetState: SheetState,
        mapViewModel:MapViewModel,
        onNavigate: (String) -> Unit,
        dismissSheet: suspend () -> Unit,
        bottomSheetContent: BottomSheetContent,
        onNavigateForResult: (suspend (id: String) -> Any?)
    ) {
        // dismissSheet suspends, so it needs a coroutine scope; the two callbacks it is launched
        // from are not suspending.
        val scope = rememberCoroutineScope()
        ModalBottomSheet(
            onDismissRequest = {
                scope.launch {
                    dismissSheet()
                }
            },
            modifier = Modifier.statusBarsPadding().displayCutoutPadding(),
            sheetState = modalBottomSheetState,
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
            dragHandle = {
                getDragHandleForBottomSheetContent(
                    bottomSheetContent = bottomSheetContent,
                    onClose = {
                        scope.launch {
                            dismissSheet()
                        }
                    }
                )
            },
            contentWindowInsets = {
                WindowInsets(0.dp)
            },
        ) {
            // The body is shared with the dialog form, and it receives the same suspending
            // dismissSheet.
            ModalBottomSheetContent(
                bottomSheetContent = bottomSheetContent,
                mapViewModel = mapViewModel,
                onNavigate = onNavigate,
                dismissSheet = dismissSheet,
                onNavigateForResult = onNavigateForResult,
                onOptionSelectedTrackAnalytics = { option -> mapViewModel.onOptionSelectedTrackAnalytics(option) }
            )
        }
    }

    /**
     * Applies one layer's visibility or searchability change. In GIS filter mode it copies the
     * given map and replaces or adds the entry under the item's layerId. It then hands the copy to
     * the view model in scope. Otherwise it saves that one preference through the repository. The
     * map event is sent at once, before the launched update runs. Example: a null map gives a map
     * holding only the updated item.
     */
    private fun onLayerSelectionUpdated(
        mapViewModel: MapViewModel,
        mapLayers: Map<String, MapLayerSelectionModel>?,
        scope: CoroutineScope,
        updatedItem: MapLayerSelectionModel
    ) {
        // In GIS filter mode the layers are kept in memory instead of being saved as preferences
        if (mapViewModel.isGisFilterMapMode()) {
            val updatedGisFilterMapLayers = (mapLayers ?: emptyMap()).toMutableMap().apply {
                put(updatedItem.layerId, updatedItem)
            }
            scope.launch {
                mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
            }
        } else {
            mapViewModel.mapRepository.saveLayerPreference(mapViewModel.viewModelScope, updatedItem)
        }
        mapViewModel.onMapEvent(MapEvent.LayerVisibilityOrSearchabilityChanged(updatedItem))
    }

    /**
     * Applies a bulk change to the layer list. In GIS filter mode the list is keyed by layerId, so
     * a later duplicate id wins, and it replaces the filter layers. Otherwise every layer is saved
     * as a preference. The event states whether all layers are searchable and all are visible; an
     * empty list gives true for both.
     */
    private fun onLayerSelectAllChanged(
        mapViewModel: MapViewModel, scope: CoroutineScope,
        mapLayerList: List<MapLayerSelectionModel>
    ) {
        if (mapViewModel.isGisFilterMapMode()) {
            val updatedGisFilterMapLayers = mapLayerList.associateBy { it.layerId }
            scope.launch {
                mapViewModel.updateGISFilterMapLayers(updatedGisFilterMapLayers)
            }
        } else {
            mapViewModel.mapRepository.saveLayerPreferences(
                mapViewModel.viewModelScope,
                mapLayerList
            )
        }
        val allSearchable = mapLayerList.all { it.isSearchable }
        val allVisible = mapLayerList.all { it.isVisible }
        mapViewModel.onMapEvent(MapEvent.LayerSelectAllChanged(allSearchable, allVisible))
    }

    /**
     * Swaps the shown sheet content to the given value in the view model.
     */
    private fun onBottomSheetContentChanged(
        mapViewModel: MapViewModel,
        bottomSheetContent: BottomSheetContent
    ) {
        mapViewModel.updateBottomSheetState(bottomSheetContent)
    }

    private fun readMapLegend(mapLegendState: State<List<LayerLegend>>): List<LayerLegend> =
        mapLegendState.value

    private fun readSelectedWebMap(selectedWebmapUiState: State<SelectedWebMapUiState?>): SelectedWebMapUiState? =
        selectedWebmapUiState.value

    private fun onMapEventDispatched(
        mapViewModel: MapViewModel,
        event: MapEvent
    ) {
        mapViewModel.onMapEvent(event)
    }

    private fun readAttachmentsSheetVisible(showAttachmentsSheet: MutableState<Boolean>) =
        showAttachmentsSheet.value

    private fun writeAttachmentsSheetVisible(
        showAttachmentsSheet: MutableState<Boolean>,
        visible: Boolean
    ) {
        showAttachmentsSheet.value = visible
    }

    /**
     * Sends the option to the analytics callback first, then matches it against QuickActionItems
     * display names. A string that matches none of the five is only logged.
     */
    private fun onQuickActionSelected(
        onOptionSelectedTrackAnalytics: (String) -> Unit,
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        openInWebAppUrl: String,
        localUriHandler: UriHandler,
        attachmentsSheetState: SheetState,
        showAttachmentsSheet: MutableState<Boolean>,
        selectedOption: String
    ) {
        onOptionSelectedTrackAnalytics.invoke(selectedOption)
        when (selectedOption) {
            // Opening the web app runs in a coroutine with the given URL, which is empty when the
            // header had none.
            QuickActionItems.OPEN_IN_WEB_APP.displayName -> {
                scope.launch {
                    openInWebApp(openInWebAppUrl, localUriHandler)
                }
            }
            QuickActionItems.CREATE_RELATED_ACTIVITY.displayName -> {
                // Switches the sheet to the related activity type list rather than navigating.
                mapViewModel.updateBottomSheetState(BottomSheetContent.CreatableClassificationListContentForRelatedActivity)
            }
            // With a geometry, navigation goes to advance-locate-map-view with domainItemId and
            // then geometry added as query parameters. Without one, the view model's
            // onAdvancedLocate takes the navigation callback instead.
            QuickActionItems.LOCATE.displayName -> {
                val domainItemData: DomainItemData? = mapViewModel.getDomainItemData()
                if (domainItemData?.geometry != null) {
                    val reqRoute = addQueryParamToRoutePath(
                        "/advance-locate-map-view",
                        "domainItemId",
                        domainItemData.internalid.toString()
                    )
                    onNavigate.invoke(
                        addQueryParamToRoutePath(
                            reqRoute,
                            "geometry",
                            domainItemData.geometry ?: ""
                        )
                    )
                } else {
                    mapViewModel.onAdvancedLocate(onNavigate)
                }
            }
            // Attach opens the attachments sheet through the shared sheet state and visibility
            // flag, which ModalBottomSheetContent checks before drawing AttachmentsSheetMain.
            QuickActionItems.ATTACH.displayName -> {
                scope.launch {
                    showAttachments(
                        attachmentsSheetState,
                        showAttachmentsSheet
                    )
                }
            }
            // Directions run in a coroutine from the selected item's stored geometry.
            QuickActionItems.DIRECTIONS.displayName -> {
                scope.launch {
                    openDirections(mapViewModel)
                }
            }
        }
    }

    // Driving directions to the selected record's geometry; nothing happens when it has none.
    private fun openDirections(mapViewModel: MapViewModel) {
        // Directions launch only when the item data, its geometry string and the parsed geometry
        // are all non-null.
        mapViewModel.getDomainItemData()?.geometry?.let { MapGeometry.parseJsonGeometry(it) }
            ?.let { launchDrivingDirections(it, mapViewModel.mapRepository.mapHelperInterface) }
    }

    /**
     * Shared by the detail header sheet and all three header windows. It logs the action id, then
     * sends DomainItemActionEvent with both navigation callbacks, so the view model can navigate
     * as the action needs.
     */
    private fun onFloatingWindowAction(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        actionId: String
    ) {
        info("Action selected: $actionId")
        mapViewModel.onMapEvent(MapEvent.DomainItemActionEvent(actionId, onNavigate, onNavigateForResult))
    }

    /**
     * Creates the screen's states and wires the view model's document, barcode and media results
     * before rendering the private Content inside a Material Scaffold. It collapses the scaffold
     * sheet for None and expands it for any other content. It pushes the metric setting into the
     * view model and highlights a selected child item once. On leaving composition it hides both
     * sheets.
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
        // Starts from enabled; after that the private Content rewrites it as the discard-changes
        // dialog comes and goes.
        val mapEnabled = remember { mutableStateOf(enabled) }
        // skipPartiallyExpanded lets the modal sheet move only between hidden and fully expanded.
        val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val snackbarDelegate = LocalSnackbarProvider.current
        // A separate navigator for pages inside the map's bottom sheet, such as the expandable
        // list.
        val bottomSheetNavigator = rememberNavigator("mapbottomsheetnavigator")
        val documentsUiState = mapViewModel.documentsUiState.collectAsState()
        val barcodeUiState = mapViewModel.barcodeUiState.collectAsState()
        // Null until a header floating window reports its layout; then it holds the size and
        // map-relative offset.
        val noInteractionMapArea = remember { mutableStateOf<Pair<IntSize, Offset>?>(null) }

        val isMetric = isUseMetricValue.current

        // Returns the peek height state, the scaffold state and the scaffold's coroutine scope.
        // The callbacks given are a reset of halfExpand and a sheet close through onCloseSheet.
        val (bottomSheetPeekHeight, bottomSheetScaffoldState, bottomSheetCoroutineScope) = initializeBottomSheetScaffold(
            remember(mapViewModel) { { mapViewModel.halfExpand.value = false } },
            { onCloseSheet(mapViewModel) }
        )

        // Runs in the effect's own coroutine, so a new content value cancels an animation still
        // running for the previous one.
        LaunchedEffect(mapViewModel.bottomSheetContent.value) {
            when (mapViewModel.bottomSheetContent.value) {
                BottomSheetContent.None -> {
                    // Collapse the sheet when there is nothing to show
                    if (bottomSheetScaffoldState.bottomSheetState.targetValue != SheetValue.PartiallyExpanded) {
                        bottomSheetScaffoldState.bottomSheetState.partialExpand()
                    }
                }

                else -> bottomSheetScaffoldState.bottomSheetState.expand()
            }
        }

        // Pushes the metric setting into the view model on start and whenever the composition
        // local changes.
        LaunchedEffect(isMetric) {
            mapViewModel.useMetricUnits.value = isMetric
        }

        // Keyed on Unit, so the child highlight happens once on entry; a later
        // selectedChildDomainItemId is not applied here.
        LaunchedEffect(Unit) {
            selectedChildDomainItemId?.let {
                mapViewModel.highlightChildDomainItem(selectedChildDomainItemId, true)
            }
        }

        // The prompt renders for the current documents UI state, and each updated state is written
        // back to the view model.
        PermissionsPrompts(
            documentsUiState.value,
            mapViewModel.documentsFileDelegate,
            mapViewModel.viewModelScope
        ) { documentState ->
            mapViewModel.updateDocumentsUiState(documentState)
        }

        // The same loop for barcode permissions, run in this screen's coroutine scope.
        BarcodePermissionsPrompts(
            barcodeUiState.value,
            mapViewModel.barcodeDelegate,
            coroutineScope
        ) { barcodeState ->
            mapViewModel.updateBarcodeUiState(barcodeState)
        }

        // Each completed media capture becomes an attachment through addDocumentAsAttachment,
        // launched in this screen's scope.
        mapViewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete(
            remember(
                coroutineScope,
                mapViewModel,
                onNavigateForResult
            ) {
                { documentResult ->
                    coroutineScope.launch {
                        addDocumentAsAttachment(mapViewModel, documentResult)
                    }
                }
            }
        )

        // Picked files become attachments at once, in the caller's context, with no coroutine.
        mapViewModel.documentsFileDelegate.filePicker.handleOnFileSelected(
            remember(mapViewModel) {
                { documentResult ->
                    addDocumentAsAttachment(mapViewModel, documentResult)
                }
            }
        )

        // Leaving composition collapses and hides both sheets and sets the content to None,
        // without asking for the main sheet as onCloseSheet does.
        DisposableEffect(Unit) {
            onDispose {
                coroutineScope.launch {
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                    bottomSheetState.hide()
                }
                mapViewModel.updateBottomSheetState(BottomSheetContent.None)
            }
        }

        // Position of the map screen in root coordinates
        val mapPositionInRoot = remember { mutableStateOf(Offset.Zero) }

        // Bottom padding for the snackbar
        val bottomInsetPadding = remember { mutableStateOf(16.dp) }

        // Shared map UI state passed down to the private Content as a State.
        val commonMapUiState = mapViewModel.uiState.collectAsState()

        // Density for converting the collect sheet's pixel height into Dp.
        val density = androidx.compose.ui.platform.LocalDensity.current

        // Example: a sheet height of 600 px at density 2.0 emits 300.dp.
        val openBottomSheetFlow =
            commonMapUiState.value.collectFeatureBottomSheetHeight.transform { bottomSheetHeight ->
                with(density) {
                    emit(bottomSheetHeight.toDp())
                }
            }
        // Starts at 0.dp, so the map has no sheet padding until the first height arrives.
        val openBottomSheetMapFraction = openBottomSheetFlow.collectAsState(0.dp)

        // Remembered without keys, so the same callback instance is reused. It stores the
        // Scaffold's top-left corner in root coordinates, the origin that
        // recordNoInteractionMapArea subtracts.
        val onMapLayoutCoordinates = remember {
            {
                layoutCoordinates: LayoutCoordinates ->
            // Update the map screen position in root
            mapPositionInRoot.value = layoutCoordinates.localToRoot(Offset.Zero)
            }
        }
        // The snackbar host reads scaffoldState's host state, the same one the custom snackbar
        // events use. In the call below, null results are dropped before onSave and
        // onBackWithResult, which take non-null values.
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
            Content(
                modifier = modifier,
                mapViewModel = mapViewModel,
                showBottomSheetContent = showBottomSheetContent,
                shouldShowActions = shouldShowActions,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                onSaveFeatures = { features -> onSaveFeatures?.invoke(features) },
                onBackWithResult = { result -> result?.let { onBackWithResult?.invoke(it) } },
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                bottomSheetScope = bottomSheetCoroutineScope,
                peekHeight = bottomSheetPeekHeight,
                bottomSheetNavigator = bottomSheetNavigator,
                onBack = { onBack?.invoke() },
                modalBottomSheetState = bottomSheetState,
                commonMapUiStateDelegate = commonMapUiState,
                sheetHeightInDpDelegate = openBottomSheetMapFraction,
                snackBarDelegate = snackbarDelegate,
                snackBarStateDelegate = snackBarState,
                scaffoldState = scaffoldState,
                mapEnabled = mapEnabled,
                onSave = { result -> result?.let { onSave?.invoke(it) } },
                shouldShowMapMoreActionsBtn = shouldShowMapMoreActionsBtn,
                noInteractionMapAreaDelegate = noInteractionMapArea,
                snackbarBottomPaddingDelegate = bottomInsetPadding,
                mapPositionInRootDelegate = mapPositionInRoot,
                enabled = enabled,
                paddingValues = paddingValues,
            )
        }
    }
    // Lays out the map legend (or an empty spacer) beside the map content.
    @Composable
    fun SplitView(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        selectedChildDomainItemId: Long? = null,
        enabled: Boolean = true,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        bottomContent: (@Composable () -> Unit)? = {},
        onBack: (() -> Unit)? = {},
        onBackWithResult: ((Any?) -> Unit)? = null,
        onSave: ((Any) -> Unit)? = {},
        onSaveFeatures: ((List<FeatureItem>) -> Unit)? = null,
        onNavigate: ((String) -> Unit),
        onNavigateForResult: suspend (String) -> Any?,
        gisAssetModelString: String? = null,
        shouldShowActions: Boolean? = null,
        shouldShowMapMoreActionsBtn: Boolean = true
    ) {
        // Decides whether the legend occupies the left side of the row.
        val moduleSplitContent = mapViewModel.moduleSplitContent.collectAsState()
        // Passes on the latest enabled value on each recomposition.
        val rememberedMapViewEnabled = rememberUpdatedState(enabled)

        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // The legend shows only for MapLegend split content, and only once the legend list is
            // non-null; otherwise a zero-width spacer keeps the row shape.
            if(moduleSplitContent.value == ModuleSplitContent.MapLegend){
                // The cast requires the view model's uiState value to be a CommonMapUiState.
                val legendItems = (mapViewModel.uiState.value as CommonMapUiState).mapLegend.collectAsState()
                legendItems.value?.let {
                    MapLegendComposable.View(it)
                }
            }else{
                Spacer(Modifier.width(0.dp))
            }

            // Every parameter is forwarded unchanged, except a null bottomContent, which becomes
            // an empty composable.
            Content(
                modifier = modifier,
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                selectedChildDomainItemId = selectedChildDomainItemId,
                enabled = rememberedMapViewEnabled.value,
                showBottomSheetContent = showBottomSheetContent,
                bottomContent = bottomContent ?: {},
                onBack = onBack,
                onBackWithResult = onBackWithResult,
                onSave = onSave,
                onSaveFeatures = onSaveFeatures,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                gisAssetModelString = gisAssetModelString,
                shouldShowActions = shouldShowActions,
                shouldShowMapMoreActionsBtn = shouldShowMapMoreActionsBtn
            )
        }
    }
    /**
     * Drag handle for the modal sheet: a titled handle with a close button for more actions,
     * layers and legend. Any other content draws nothing in the handle slot.
     */
    @Composable
    fun getDragHandleForBottomSheetContent(bottomSheetContent: BottomSheetContent, onClose: () -> Unit) {
        when (bottomSheetContent) {
            is BottomSheetContent.MoreActionSheetContent -> {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.more_actions),
                    showClose = true,
                    onClose = onClose,
                )
            }

            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // The layers handle is tagged with the layers title.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.layers),
                    showClose = true,
                    onClose = onClose,
                    testTag = text(SharedRes.strings.layers)
                )
            }

            is BottomSheetContent.MapLegendBottomSheetContent -> {
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.legend),
                    showClose = true,
                    onClose = onClose,
                )
            }

            else -> Unit
        }
    }

    /**
     * Body shared by the modal sheet and the dialog form, chosen by content type. Most branches
     * close by launching the suspending dismissSheet in a scope remembered here. Content types
     * without a branch render nothing.
     */
    @Composable
    fun ModalBottomSheetContent(
        bottomSheetContent: BottomSheetContent,
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        dismissSheet: suspend () -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onOptionSelectedTrackAnalytics: (String) -> Unit,
    ) {
        // Phone device type is passed on to the more-actions handler.
        val isCompactScreen = deviceType() == DeviceType.PHONE
        val scope = rememberCoroutineScope()
        when (bottomSheetContent) {
            is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
                // In GIS filter mode the list shows, and selections are applied to,
                // gisFilterMapLayers.
                val mapLayers = if (mapViewModel.isGisFilterMapMode()) {
                    mapViewModel.uiState.value.gisFilterMapLayers.value
                } else {
                    mapViewModel.uiState.value.mapLayers.value
                }
                // A null layer map leaves mapLayerList null.
                val mapLayerList = mapLayers?.values
                // With no layers of that mode the sheet shows nothing.
                mapLayerList?.let {
                    // Keyed on mapLayers so the lambda always updates the map chosen above (GIS
                    // filter layers or regular layers); without that key a stale map would be
                    // passed to onLayerSelectionUpdated after a mode switch.
                    val onLayerSelected: (MapLayerSelectionModel) -> Unit = remember(mapViewModel, mapLayers, scope) {
                        { updatedItem: MapLayerSelectionModel -> onLayerSelectionUpdated(mapViewModel, mapLayers, scope, updatedItem) }
                    }
                    // Bulk changes need no mapLayers key, because onLayerSelectAllChanged builds
                    // the layer map from the list it receives.
                    val onLayersChanged: (List<MapLayerSelectionModel>) -> Unit = remember(mapViewModel, scope) {
                        { layers: List<MapLayerSelectionModel> -> onLayerSelectAllChanged(mapViewModel, scope, layers) }
                    }
                    // A layer search becomes a single OnLayerSearch map event.
                    val onLayerSearch = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.OnLayerSearch) }
                    }
                    MapLayerContent(it, onLayerSelected, onLayersChanged, onLayerSearch)
                }
            }
            is BottomSheetContent.MapLayerConfigurationContent -> {
                // Configuration changes swap the sheet content through updateBottomSheetState; the
                // data source is that of the selected web map, or null when none is selected.
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    { scope.launch { dismissSheet() } }
                }
                val onLayerConfigChanged = remember(mapViewModel) {
                    { content: BottomSheetContent -> onBottomSheetContentChanged(mapViewModel, content) }
                }
                val selectedWebMap = mapViewModel.uiState.value.selectedWebMapUiState.value
                MapLayerConfigurationBottomSheet(onDismiss, onLayerConfigChanged, selectedWebMap?.mapDataSource)
            }
            is BottomSheetContent.MapLegendBottomSheetContent -> {
                // The legend sheet stays empty until the legend list is non-null.
                val mapLegend by mapViewModel.uiState.value.mapLegend.collectAsState()
                mapLegend?.let {
                    MapLegendComposable.View(mapLegend = it)
                }
            }
            is BottomSheetContent.MapMoreActionsBottomSheetContent -> {
                // The selected web map state is collected so the actions list follows it.
                val selectedWebMapState by mapViewModel.uiState.value.selectedWebMapUiState.collectAsState()
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    { scope.launch { dismissSheet() } }
                }
                // A chosen action starts the dismiss and reports the action at once, without
                // waiting for the sheet to finish hiding.
                val onActionSelected: (MoreMapActionsComposable.Action) -> Unit = remember(scope, dismissSheet, mapViewModel, isCompactScreen) {
                    { action: MoreMapActionsComposable.Action ->
                        scope.launch { dismissSheet() }
                        mapViewModel.moreMapActionSelected(isCompactScreen, action)
                    }
                }
                MoreMapActionsComposable.View(selectedWebMapState, onDismiss, onActionSelected)
            }
            is BottomSheetContent.BasemapListContent -> {
                // Base map items are read from the view model's state when composed, and each
                // item's event is sent to onMapEvent.
                val basemaps = mapViewModel.baseMapListState.value
                val onBasemapItemSelected = remember(mapViewModel) {
                    { mapEvent: MapEvent -> mapViewModel.onMapEvent(mapEvent) }
                }
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    { scope.launch { dismissSheet() } }
                }
                BasemapListBottomSheetContent(
                    baseMapListItems = basemaps,
                    raiseEvent = onBasemapItemSelected,
                    onHideBottomSheet = onDismiss
                )
            }
            is BottomSheetContent.ActionSheetContent -> {
                val actionsGroup = mapViewModel.uiState.value.actions
                // The action sheet is drawn only when the view model holds actions; choosing one
                // closes the sheet.
                actionsGroup?.let {
                    val onActionSelected: (String) -> Unit = remember(scope, bottomSheetContent, dismissSheet) {
                        { portalActionId: String ->
                            scope.launch {
                                dismissSheet()
                            }
                        }
                    }
                    ActionsSheetContent(actionsGroup, onActionSelected)
                }
            }
            is BottomSheetContent.MoreActionSheetContent -> {
                // Header details supply both the sheet's header and the web app URL for the quick
                // actions.
                val uriHandler = LocalUriHandler.current
                val detailsHeader = mapViewModel.detailsHeaderState.collectAsState().value
                val openInWebAppUrl = detailsHeader?.openInWebAppUrl
                // BindEffect is given the documents permissions controller while this sheet is
                // shown.
                BindEffect(mapViewModel.documentsFileDelegate.permissionsController)

                // The attachments flag is saveable, while its sheet state and coroutine scope are
                // separate from those of the outer modal sheet.
                val isAttachmentsSheetShown = rememberSaveable { mutableStateOf(false) }
                val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                val moreActionsScope = rememberCoroutineScope()

                // Keyed on every captured value, so the handler is rebuilt whenever the URL, scope
                // or sheet state changes.
                val onOpenAttachmentSelected: (String) -> Unit = remember(
                    onOptionSelectedTrackAnalytics,
                    moreActionsScope,
                    mapViewModel,
                    onNavigate,
                    openInWebAppUrl,
                    uriHandler,
                    attachmentsSheetState,
                    isAttachmentsSheetShown
                ) {
                    { selected: String ->
                        // The options are quick actions by display name; Attach opens the
                        // attachments sheet below.
                        onQuickActionSelected(
                            onOptionSelectedTrackAnalytics, moreActionsScope, mapViewModel, onNavigate,
                            openInWebAppUrl.orEmpty(), uriHandler, attachmentsSheetState, isAttachmentsSheetShown, selected
                        )
                    }
                }
                // Closing the more-actions sheet launches dismissSheet in this branch's own scope.
                val onDismissSheet: () -> Unit = remember(moreActionsScope, dismissSheet) {
                    {
                        moreActionsScope.launch {
                            dismissSheet()
                        }
                    }
                }
                MoreActionSheetContent(
                    header = detailsHeader,
                    openInWebAppUrl = openInWebAppUrl,
                    onOptionSelected = onOpenAttachmentSelected,
                    onClose = onDismissSheet
                )
                // The attachments sheet sits over the more-actions content only while the flag is
                // set. Its close hides the sheet first and clears the flag only after that
                // animation.
                if (isAttachmentsSheetShown.value) {
                    // Selecting an attachment target asks the view model for the main sheet.
                    val onOpenMain = remember(mapViewModel) {{ mapViewModel.openMainBottomSheet() }}
                    val onDismiss: () -> Unit = remember(moreActionsScope, attachmentsSheetState, isAttachmentsSheetShown){
                        {
                            moreActionsScope.launch {
                                attachmentsSheetState.hide()
                                isAttachmentsSheetShown.value = false
                            }
                        }
                    }
                    AttachmentsSheetMain(
                        scope = moreActionsScope,
                        attachmentsSheetState = attachmentsSheetState,
                        mapViewModel = mapViewModel,
                        onNavigateForResult = onNavigateForResult,
                        onSelect = onOpenMain,
                        onClose = onDismiss
                    )
                }
            }
            is BottomSheetContent.CreatableClassificationListContentForRelatedActivity -> {
                // Only related activity types are listed; a pick notifies the view model and then
                // closes the sheet.
                val creatableClassificationSheetDelegate = mapViewModel.creatableClassificationSheetDelegate
                val createDomainItemHelper = mapViewModel.createDomainItemHelper
                val onActivityTypeSelected: (ActivityTypeDisplayItem) -> Unit = remember(mapViewModel, scope, dismissSheet) {
                    { activityTypeDisplayItem: ActivityTypeDisplayItem ->
                        mapViewModel.onActivityTypeSelected(activityTypeDisplayItem)
                        scope.launch {
                            dismissSheet()
                        }
                    }
                }
                creatableClassificationSheetDelegate.CreatableClassificationSheetContent(
                    createDomainItemHelper = createDomainItemHelper,
                    onOptionSelected = onActivityTypeSelected,
                    onlyRelated = true
                )
            }
            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // Offline area actions close the sheet through the same launched dismissSheet.
                val onDismiss: () -> Unit = remember(scope, dismissSheet) {
                    {
                        scope.launch {
                            dismissSheet()
                        }
                    }
                }
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, onDismiss)
            }
            else -> { }
        }
    }

    // Content hosted inside the in-map window, picked from the current bottom sheet content.
    // [dismissWindow] is passed on as the close action only when the content is closable.
    @Composable
    fun LaunchAsFloatingWindow(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        dismissWindow: () -> Unit,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates?) -> Unit)?,
    ) {
        // Each header type gets its own action handler routed through onFloatingWindowAction.
        // Advanced locate and offline area actions always receive dismissWindow, whatever their
        // closable value.
        when (val content = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.AdvancedLocateContent -> {
                AdvancedLocationFloatingWindow(
                    mapViewModel = mapViewModel,
                    onClose = dismissWindow,
                )
            }

            is BottomSheetContent.GisItemHeaderContent -> {
                // Remembered per view model and navigation callbacks, so the window keeps one
                // handler across recompositions.
                val gisAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { actionId: String ->
                        onFloatingWindowAction(mapViewModel, onNavigate, onNavigateForResult, actionId)
                    }
                }
                // Without closable content, onClose is null.
                GisDetailHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { content.closable },
                    onActionSelected = gisAction,
                )
            }

            is BottomSheetContent.ChildDomainItemHeaderContent -> {
                val childDomainAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { actionId: String ->
                        onFloatingWindowAction(mapViewModel, onNavigate, onNavigateForResult, actionId)
                    }
                }
                // Child items follow the GIS header's pattern, with their own remembered handler.
                ChildDomainItemHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { content.closable },
                    onActionSelected = childDomainAction,
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                val domainAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { actionId: String ->
                        onFloatingWindowAction(mapViewModel, onNavigate, onNavigateForResult, actionId)
                    }
                }
                // Only this window receives onGloballyPositioned, so only the domain item header
                // sets the no-interaction map area.
                DomainItemHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    shouldShowActions = shouldShowActions,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { content.closable },
                    onGloballyPositioned = onGloballyPositioned,
                    onActionSelected = domainAction,
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // Offline area actions are also drawn in the window form when this content reaches
                // it.
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, dismissWindow)
            }

            else -> {
                // No floating content for other types
            }
        }
    }

    // Clears the bottom sheet content and goes back to the main sheet.
    internal fun onCloseSheet(mapViewModel: MapViewModel) {
        // The floating window, scaffold and modal dismissals, the initializeBottomSheetScaffold
        // callback and closeSheetsOnDispose all end here. Content becomes None before
        // openMainBottomSheet runs.
        mapViewModel.updateBottomSheetState(BottomSheetContent.None)
        mapViewModel.openMainBottomSheet()
    }

    /**
     * hide suspends until the animation ends, so the view model is reset only after the sheet is
     * off screen.
     */
    private suspend fun dismissModalBottomSheet(modalBottomSheetState: SheetState, mapViewModel: MapViewModel) {
        modalBottomSheetState.hide()
        onCloseSheet(mapViewModel)
    }

    // Hides the scaffold sheet asynchronously; the sheet state is reset right away.
    private fun dismissScaffoldBottomSheet(
        bottomSheetScope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        mapViewModel: MapViewModel,
    ) {
        bottomSheetScope.launch {
            bottomSheetScaffoldState.bottomSheetState.hide()
        }
        // Unlike the modal path, the reset does not wait for the launched hide to finish.
        onCloseSheet(mapViewModel)
    }
}
