/*
 * Builds the map screen's interface around a MapViewModel: a floating column of map action
 * buttons, the persistent bottom sheet scaffold that hosts the collect-feature content, and a
 * modal bottom sheet variant. Each part reads view-model state through collectAsState, so changes
 * in those flows trigger recomposition. User actions go back as MapEvent values through
 * onMapEvent, or through direct view-model calls. The caller shares peekHeight as a MutableState,
 * and the scaffold rewrites it from the measured height of its content. Modal sheet dismissal
 * always runs the caller's dismissSheet inside a coroutine launched from a remembered scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Groups the map screen composables; MapActions and LaunchAsModalBottomSheet are private, and
 * LaunchAsBottomSheetScaffold is the public entry point here.
 */
object MapScreen {
    /**
     * Draws a vertical stack of round map buttons, centred on the end edge of the enclosing Box
     * with 16dp padding, and shows each button only when the view model's matching flag allows it.
     */
    @Composable
    private fun BoxScope.MapActions(

        mapViewModel: MapViewModel, shouldShowMapMoreActionsBtn: Boolean

    ) {

        // Local toggle for the expandable group under the "more" button; remember keeps it across
        // recompositions but resets it to false when MapActions leaves composition.
        var showMoreActions by remember {
            mutableStateOf(false)
        }

        // The false initial value is what the button shows until the flow first emits, so the
        // identify button starts unselected.
        val identifyButtonState = mapViewModel.identifyButtonState.collectAsState(false)

        val advancedLocateButtonState = mapViewModel.advancedLocateButtonState.collectAsState(false)

        // Read only to choose the compass button's mode: NAV when the current map mode is NAV,
        // otherwise a new Freehand instance.
        val mapMode = mapViewModel.mapMode.collectAsState()

        val panToLocateMode = mapViewModel.panToLocateMode.collectAsState()
        val compassHeading = mapViewModel.compassHeading.collectAsState()

        Column(

            modifier = Modifier.padding(16.dp).align(Alignment.CenterEnd)

        ) {

            // The "more" button and its hidden group are drawn only on phones, and only when the
            // caller asks for them; on tablet or desktop this function never shows the identify
            // and copy coordinates buttons.
            if (shouldShowMapMoreActionsBtn && !isTabletOrDesktop) {
                MapActionsBtn(

                    modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 16.dp),

                    action = Action.MORE_MAP_ACTIONS, onMoreActionsToggle = { isOn ->

                        showMoreActions = isOn

                    })

                // Animates the identify and copy coordinates buttons in and out as showMoreActions
                // changes.
                AnimatedVisibility(visible = showMoreActions) {

                    Column {

                        // Either flag is enough to show identify. On toggle, the view model first
                        // updates its own button state and then receives the toggle event with the
                        // new on/off value.
                        if (mapViewModel.isShowMapIdentifyToolAction() || mapViewModel.isShowMapIdentifyToolMoreAction()) {
                            MapActionsBtn(

                                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 16.dp),

                                action = Action.IDENTIFY_BUTTON,

                                isSelected = identifyButtonState.value, onMoreActionsToggle = { isOn ->

                                    mapViewModel.updateIdentifyButtonUiState()

                                    mapViewModel.onMapEvent(

                                        MapEvent.ToggleIdentifyFeaturesEvent(isOn)

                                    )

                                })
                        }

                        if (mapViewModel.isShowMapCopyCoordinatesToolAction()) {
                            MapActionsBtn(

                                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 16.dp),

                                action = Action.COPY_COORDINATES,

                                onClick = {

                                })
                        }

                    }
                }
            }

            // The advanced locate button needs auto-pan or user tracking enabled, and must not
            // have feature types or the fallback location button present. A null featuresType
            // gives false from the safe call, so it counts as empty. Example: tracking on,
            // featuresType null and no fallback button shows it; featuresType with one entry hides
            // it.
            if ((mapViewModel.isShowAutoPanToLocateToolAction() || mapViewModel.isShowMapTrackUserLocationAction()) && !((mapViewModel.getFeatureTypeActionsUiState().value.featuresType?.isNotEmpty() == true) || mapViewModel.isShowAddFallbackLocationButton())) {
                // Toggling passes the new state to the view model and then opens the main bottom
                // sheet.
                MapActionsBtn(

                    modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 16.dp),

                    action = Action.ADVANCED_LOCATE,

                    isSelected = advancedLocateButtonState.value, onMoreActionsToggle = { isOn ->

                        mapViewModel.updateAdvancedLocateButtonUiState(isOn)
                        mapViewModel.openMainBottomSheet()

                    })
            }

            // On phones a tap sends HandleCompassEvent with its default arguments. On tablet or
            // desktop a tap opens a menu that sends the event with an explicit mode.
            if (mapViewModel.isShowMapCompassAction()) {
                if (!isTabletOrDesktop) {
                    // The heading is passed as rotation so the icon turns with the compass; both
                    // click paths send the same event.
                    MapActionsBtn(

                        modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 16.dp),

                        action = Action.RUN_COMPASS, mode = if (mapMode.value is NAV) NAV else Freehand(), rotation = compassHeading.value, onClick = {

                            mapViewModel.onMapEvent(MapEvent.HandleCompassEvent())

                        }, onMoreActionsToggle = { isOn ->

                            mapViewModel.onMapEvent(MapEvent.HandleCompassEvent())

                        })
                } else {
                    // Open state of the tablet/desktop compass menu; both the click and the toggle
                    // callbacks flip it.
                    var expanded by remember { mutableStateOf(false) }

                    // Wrapping to content size at the top start keeps the DropdownMenu anchored to
                    // the compass button instead of the whole column.
                    Box(modifier = Modifier.wrapContentSize(Alignment.TopStart)) {
                        MapActionsBtn(

                            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 16.dp),

                            action = Action.RUN_COMPASS, mode = if (mapMode.value is NAV) NAV else Freehand(), rotation = compassHeading.value, onClick = {

                                expanded = !expanded

                            }, onMoreActionsToggle = { isOn ->

                                expanded = !expanded

                            })


                        WelvavexTheme {
                            DropdownMenu(
                                expanded = expanded,
                                onDismissRequest = { expanded = false },
                                containerColor = WelvavexThemeBase.current.ColorPalette.surfaceContainerLow,
                            ) {

                                // Each menu item sends the compass event with its own mode and
                                // then closes the menu.
                                WelvavexDropdownMenuItem(
                                    text = stringResource(Res.string.lbl_go_to_freehand),
                                    leadingIcon = painterResource(Res.drawable.ic_freehand),
                                    modifier = Modifier.wrapContentWidth(),
                                    onClick = {
                                        mapViewModel.onMapEvent(
                                            MapEvent.HandleCompassEvent(
                                                mode = Freehand()
                                            )
                                        )
                                        expanded = false
                                    })
                                // Adds 8dp between the Freehand and NAV items.
                                Spacer(modifier = Modifier.height(8.dp))
                                WelvavexDropdownMenuItem(
                                    text = stringResource(Res.string.lbl_go_to_NAV),
                                    leadingIcon = painterResource(Res.drawable.ic_navigation),
                                    modifier = Modifier.wrapContentWidth(),
                                    onClick = {
                                        mapViewModel.onMapEvent(
                                            MapEvent.HandleCompassEvent(
                                                mode = NAV
                                            )
                                        )
                                        expanded = false
                                    })
                            }
                        }
                    }


                }
            }
        }
    }

    /**
     * Fills the main BottomSheetScaffold with the collect-feature content from the map
     * configuration. It wires that content's callbacks to view-model events and reports the
     * measured content height back through peekHeight and an UpdateCollectFeatureBottomSheetHeight
     * event.
     */
    @Composable

    fun LaunchAsBottomSheetScaffold(

        mapViewModel: MapViewModel,

        bottomSheetScaffoldState: BottomSheetScaffoldState,

        bottomSheetScope: CoroutineScope,

        peekHeight: MutableState<Float>,

        onNavigate: (String) -> Unit,

        onNavigateForResult: (String, Any?) -> Unit,

        onBackWithResult: (Any?) -> Unit,

        bottomSheetNavigator: Navigator,

        onBack: () -> Unit,

        dismissSheet: () -> Unit

    ) {

        // Remembered here and handed to the content as mainLazyListState, so scroll position
        // survives recomposition of the sheet.
        val lazyListState = rememberLazyListState()

        // Action buttons are shown only while the selected feature type's id equals 0L.
        val showActionButtons = mapViewModel.collectFeatureTypeData.collectAsState().value.selectedFeatureType.featureTypeId == 0L

        // Wraps feature type selection as a SelectFeaturesType event.
        val selectFeatureType = { featureTypeData: FeatureTypeData ->

            mapViewModel.onMapEvent(MapEvent.SelectFeaturesType(featureTypeData))

        }

        // Only writes an info log line; the action string it receives is not used.
        val onCreate: (String) -> Unit = { action ->

            info("Track Analytics: Create button clicked from LaunchAsBottomSheetScaffold on MapScreen")

        }

        // Logs the id and then sends it inside DomainItemActionEvent together with the navigation
        // callbacks, so the view model can navigate as a result of the action.
        val onSelectActionId: (String) -> Unit = { actionId ->

            info("Action selected: $actionId")

            mapViewModel.onMapEvent(

                MapEvent.DomainItemActionEvent(

                    actionId, onNavigate, onNavigateForResult
                )

            )

        }

        // These flags are read as plain values here; a change in any of their flows recomposes
        // this function and passes the new values down.
        val isAddLocationEnabled = mapViewModel.isAddLocationButtonEnabled.collectAsState().value

        val isAddPointEnabled = mapViewModel.isAddPointButtonEnabled.collectAsState().value

        val panToLocationMode = mapViewModel.panToLocateMode.collectAsState().value

        val isDisableDigitization =
            mapViewModel.isDisableDigitization.collectAsState().value
        val animatedHeight = animateDpAsState(
            targetValue = with(LocalDensity.current)
            {
                if (peekHeight.value > 0) {
                    peekHeight.value.toDp() + 72.dp
                } else {
                    256.dp
                }

            },
            animationSpec = tween(durationMillis = 300)
        )
        // Last measured content height in pixels, or 0 while the sheet is expanding or expanded;
        // it is the value sent to the view model.
        var sheetHeight by remember {
            mutableStateOf(0)
        }


        // Overlay that covers the map while the sheet is expanded
        Surface(
            color = WelvavexThemeBase.current.ColorPalette.tertiaryStatic,
            modifier = Modifier.fillMaxSize().alpha(
                if (bottomSheetScaffoldState.bottomSheetState.targetValue
                    == SheetValue.Expanded) 1f else 0.1f
            )
        ) {}

        // The same getBottomSheetContent value is passed as both current and selected content.
        MainBottomSheetScaffold(

            featureTypeData = mapViewModel.collectFeatureTypeData.collectAsState().value,

            selectionMode = mapViewModel.featureSelectionMode.collectAsState().value,

            featureDetailsToolText = mapViewModel.featureDetailsToolText.collectAsState().value,

            currentBottomSheetContent = mapViewModel.getBottomSheetContent().value,

            selectedBottomSheetContent = mapViewModel.getBottomSheetContent().value,

            onBack = onBack,

            onBackWithResult = onBackWithResult,

            mainScaffoldState = bottomSheetScaffoldState,

            bottomContent = {

                Column(modifier = Modifier.onSizeChanged { size: IntSize ->
                    if (peekHeight.value != size.height.toFloat() + 72) {
                        // The stored peek height is the measured content height plus 72. Example:
                        // content 200px tall gives 272f, and a later pass that still measures 200
                        // finds 272 already stored and sends nothing.
                        peekHeight.value = size.height.toFloat() + 72
                        sheetHeight = size.height
                        // When the sheet is heading to Expanded, both values are reset to 0 after
                        // being set. The view model then receives 0, and the next size change
                        // re-enters this block because 0 never equals height plus 72.
                        if(bottomSheetScaffoldState.bottomSheetState.targetValue
                            == SheetValue.Expanded) {
                            peekHeight.value = 0f
                            sheetHeight = 0
                        }
                        // Sent only inside the change check, so repeated layout passes with an
                        // unchanged height don't flood the view model.
                        mapViewModel.onMapEvent(
                            MapEvent.UpdateCollectFeatureBottomSheetHeight(
                                sheetHeight
                            )
                        )
                    }
                }) {

                    // The content composable comes from the map configuration. Only some inputs
                    // are read to values here; uiData, isResetCollectFeatureFlow and
                    // allowItemGroupingFlow are passed as the view-model members themselves.
                    mapViewModel.mapConfigurations.collectFeatureConfiguration.collectFeatureConfig.Content(

                        uiData = mapViewModel.featureTypeActionsUiState,

                        isResetCollectFeatureFlow = mapViewModel.isResetCollectFeatureFlow,

                        mainLazyListState = lazyListState,

                        allowItemGroupingFlow = mapViewModel.allowItemGroupingFlow,

                        onCreate = { onCreate(mapViewModel.mapConfigurations.config.saveButtonAction.value) },

                        selectFeatureType = selectFeatureType,

                        resetSelectedFeatureTypeEntry = {

                            mapViewModel.onMapEvent(MapEvent.HandleActionToWithResultAction)

                        },

                        selectActionId = onSelectActionId,

                        isAllTypesSelected = mapViewModel.isAllTypesSelected.collectAsState().value,

                        showActionButtons = showActionButtons,

                        isAddLocationEnabled = isAddLocationEnabled,

                        isAddPointEnabled = isAddPointEnabled,

                        panToLocationMode = panToLocationMode,

                        featureTypes = mapViewModel.collectFeatureTypeData.collectAsState().value.featureTypes,

                        isDisableDigitization = isDisableDigitization,

                        onAddLocationTrackAnalytics = {

                            info("Track Analytics: Add location button clicked from LaunchAsBottomSheetScaffold on MapScreen")
                        },

                        onAddPointTrackAnalytics = {

                            info("Track Analytics: Add point button clicked from LaunchAsBottomSheetScaffold on MapScreen")
                        },

                        onDisableDigitizationTrackAnalytics = {

                            info("Track Analytics: Disable digitization button clicked from LaunchAsBottomSheetScaffold on MapScreen")
                        },

                        onAddLocationClicked = {

                            mapViewModel.onMapEvent(MapEvent.AddLocationEvent)

                        },

                        onAddPointClicked = { message ->

                            //todo add track analytics here

                            mapViewModel.onMapEvent(

                                MapEvent.AddPointEvent(message)

                            )

                        },

                        onEditClicked = { editConfigAction ->

                            info("editConfigAction Type: ${editConfigAction.type} , actionId: ${editConfigAction.actionId}")

                            if (editConfigAction.type == "api" && editConfigAction.syncDomainItem == true) {

                                // The snackbar appears only for an "api" action whose
                                // syncDomainItem is true, and a null syncDomainItem does not
                                // count. processActionEditForGis runs after it for every edit
                                // action either way.
                                Snackbar.show(message = "Please wait map data is updating", SnackbarType.SUCCESS_VIEW)

                            }

                            mapViewModel.processActionEditForGis(
                                editConfigAction

                            )

                        },

                        onDisableDigitizationModeClicked = {

                            mapViewModel.onMapEvent(MapEvent.DisableDigitizationEvent)

                        },

                        markSaveButtonEnabled = { gisLocalFeatures ->

                        },

                        closeSheetTrackAnalytics = {
                            info("Track Analytics: Map Close Icon Clicked By User From Top App Bar")
                        },

                        onAttributeChange = {
                            mapViewModel.onMapEvent(MapEvent.AttributeChangedEvent)
                        },

                        markEditButtonEnabled = {

                            mapViewModel.updateButtonActionsEnabled(

                                action = mapViewModel.mapConfigurations.config.editButtonAction.value,

                                isEnabled = it
                            )

                        }

                    )

                }
            })
    }

    /**
     * Shows the given bottom sheet content in a Material3 ModalBottomSheet. The drag handle
     * depends on the view model's current sheet content, and every close path calls dismissSheet
     * with a null result.
     */
    @Composable
    private fun LaunchAsModalBottomSheet(

        modalBottomSheetState: SheetState,

        mapViewModel: MapViewModel,

        onNavigate: (String) -> Unit,

        dismissSheet: (Any?) -> Unit,


        bottomSheetContent: BottomSheetContent,

        onNavigateForResult: (String, Any?) -> Unit
    ) {

        // Scope used to call dismissSheet from a coroutine, both from onDismissRequest and from
        // the drag handle's close action.
        val scope = rememberCoroutineScope()

        ModalBottomSheet(

            onDismissRequest = {

                scope.launch {
                    // Dismissal caused by the sheet itself carries no result, so null is passed.
                    dismissSheet(null)
                }

            }, sheetState = modalBottomSheetState, dragHandle = {

                val bsc = mapViewModel.getBottomSheetContent().value
                getDragHandleForBottomSheetContent(
                    bsc,

                    remember(

                        scope,

                        dismissSheet
                    ) {
                        {

                            // Close action handed to the drag handle. It is remembered with scope
                            // and dismissSheet as keys, so the same lambda is reused until either
                            // of them changes.
                            scope.launch {

                                dismissSheet(null)

                            }

                        }

                    })

            }, containerColor = WelvavexThemeBase.current.ColorPalette.surfaceContainerLow,

            contentColor = WelvavexThemeBase.current.ColorPalette.onSurface,

            scrimColor = Color.Black.copy(alpha = 0.2f),

            contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }

        ) {

            // Renders the bottomSheetContent parameter, not the view model's current value used
            // for the drag handle, so the two can differ if they are not kept in step.
            ModalBottomSheetContent(

                bottomSheetContent = bottomSheetContent,

                mapViewModel = mapViewModel,

                onNavigate = onNavigate,

                dismissSheet = dismissSheet,

                onNavigateForResult = onNavigateForResult,

                onOptionSelectedTrackAnalytics = remember(mapViewModel) {

                    {

                        // Forwards the selected option to the view model's analytics hook; the
                        // lambda is remembered per mapViewModel so recompositions reuse it.
                        mapViewModel.onOptionSelectedTrackAnalytics(it)

                    }
                }

            )

        }

    }
}
