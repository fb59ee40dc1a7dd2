/*
 * Chooses which map bottom sheet to draw from the view model's current bottomSheetContent and
 * passes each one the shared scaffold state, peek height and navigation callbacks. Data flows from
 * MapViewModel state into the chosen sheet. User actions flow back as MapEvent values sent through
 * onMapEvent. The scaffold state and bottomSheetScope are shared by every sheet and by the closing
 * effect, which expands the sheet on that scope when the view model's halfExpand flag turns true.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.AdvancedLocationBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.BaseMapSelectionBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.CollectFeatureBottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.DetailHeaderBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.FeatureTypeBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.OfflineMapAreasBottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.WebMapsBottomSheetContent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Holds no state of its own. Everything the composable shows comes from its parameters and the
 * view model.
 */
class MapScreen {

    /**
     * Shows the bottom sheet that matches the map's current bottom sheet content.
     */
    @OptIn(
        ExperimentalMaterial3Api::class,
    )
    /**
     * Callbacks reach only some sheets. dismissSheet goes to six of the eight sheets, but not to
     * the detail header or the collect-feature sheet. onBack, which defaults to an empty lambda,
     * and onBackWithResult reach only the detail header. bottomSheetNavigator reaches only the
     * identify-features sheet.
     */
    @Composable
    fun LaunchAsBottomSheetScaffold(
        mapViewModel: MapViewModel,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any,
        onBackWithResult: ((Any) -> Unit)?,
        bottomSheetNavigator: Navigator,

        onBack: (() -> Unit)? = {},
        dismissSheet: () -> Unit
    ) {
        // Read on every composition, but used only as hasGpsPermission in the identify-features
        // branch.
        val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()

        // Read on every composition, whichever sheet is showing. A null web map list becomes an
        // empty list, so the web maps sheet always gets a list.
        val webMaps = mapViewModel.uiState.collectAsState().value.webMaps.value ?: emptyList()
        // Collects uiState and then the nested offline area flow. A null result becomes an empty
        // list, which the web maps sheet receives as mapsWithPackage.
        val offlineMapAreas = mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value ?: emptyList()
        // Content types not matched below fall to the empty else branch and draw nothing, but the
        // halfExpand effect after the when still runs.
        when (val bottomSheetContent = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.IdentifyFeaturesType -> {
                FeatureTypeBottomSheet(
                    mapViewModel,
                    bottomSheetScaffoldState,
                    featureTypes = bottomSheetContent.featureTypes,
                    onFeaturesTypeClick = remember(mapViewModel) {
                        {
                            // Drill-down is reset before either branch, so any new type selection
                            // starts from the top level of the results.
                            mapViewModel.onMapEvent(MapEvent.DrillDownReset)
                            // Picking an entry with no feature type clears the type filter instead
                            // of opening results.
                            if (it.featureType != null) {
                                // The helper is rebuilt for the chosen type and handed to the view
                                // model inside ShowIdentifyFeatureResults.
                                val identifyFeaturesHelper = mapViewModel.getUpdatedIdentifyFeaturesHelper(it.featureType)
                                mapViewModel.onMapEvent(MapEvent.ShowIdentifyFeatureResults(identifyFeaturesHelper))
                            } else {
                                mapViewModel.onMapEvent(MapEvent.ResetFeaturesType)
                            }
                        }
                    },
                    dismissSheet
                )
            }

            is BottomSheetContent.IdentifyFeaturesContent -> {
                // The helper is fetched again for the content's featureType on each composition.
                // selectedFeatures is collected from the view model's own helper.
                IdentifyFeaturesBottomSheet.Content(
                    scaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onDismiss = dismissSheet,
                    onBackClick = if (bottomSheetContent.featureType != null) {
                        // Remembered per view model, so recompositions keep the same back lambda.
                        // Sending ResetFeaturesType returns to the feature type list.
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
                    drillDownNavTitles = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                    bottomSheetMapNavigator = bottomSheetNavigator,
                    featuresName = bottomSheetContent.featureType,
                    hasGpsPermission = showActionButtons,
                    onTitleClick = remember {
                        { _: String -> }
                    }
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                // onDetailNavigate is keyed on the view model and both navigation callbacks. The
                // lambda is rebuilt when any of them changes, so ShowDomainItemDetailFormScreen
                // always carries the current callbacks with the item JSON.
                DetailHeaderBottomSheet(
                    mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    scope = bottomSheetScope,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onBackWithResult = onBackWithResult,
                    onBack = onBack,
                    onDetailNavigate = remember(
                        mapViewModel,
                        onNavigate,
                        onNavigateForResult
                    ) {
                        { itemJson ->
                            mapViewModel.onMapEvent(MapEvent.ShowDomainItemDetailFormScreen(itemJson, onNavigate, onNavigateForResult))
                        }
                    }
                )
            }

            is BottomSheetContent.AdvancedLocateContent -> {
                // Uses a fixed sheet height instead of the shared peekHeight.
                AdvancedLocationBottomSheet(mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    sheetHeight = 280.dp,
                    onDismiss = dismissSheet)
            }

            is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
                // Uses a fixed height, taller than the advanced locate sheet, instead of the
                // shared peekHeight.
                BaseMapSelectionBottomSheet(mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    sheetHeight = 500.dp,
                    onDismiss = dismissSheet)
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
                // Gets a snapshot of peekHeight.value, unlike the identify and detail sheets,
                // which receive the MutableState itself and can change it.
                OfflineMapAreasBottomSheetContent(mapViewModel = mapViewModel,
                    scaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight.value,
                    onDismiss = dismissSheet)
            }
            is BottomSheetContent.MapWebMapsBottomSheetContent -> {
                // selectedWebMapUiState is read directly from uiState.value. The two lists come
                // from the values collected above.
                WebMapsBottomSheetContent(selectedWebMapUiState = mapViewModel.uiState.value.selectedWebMapUiState,
                                          webMaps = webMaps,
                                          mapsWithPackage = offlineMapAreas,
                                          scaffoldState = bottomSheetScaffoldState,
                                          peekHeight = peekHeight.value,
                                          onDismiss = dismissSheet
                )
            }

            is BottomSheetContent.CollectFeatureBottomSheetContent -> {
                // Flows are collected here, so the sheet recomposes when they change.
                // collectGeometryType is read as a plain value.
                val enableAddLocation by mapViewModel.uiState.value.enableAddLocation.collectAsState()
                val enableAddPointBtn by mapViewModel.uiState.value.enableAddPointBtn.collectAsState()
                val panToLocationMode by mapViewModel.uiState.value.panToLocationMode.collectAsState()
                val collectGeometryType = mapViewModel.uiState.value.collectGeometryType
                val isDisableDigitization by mapViewModel.uiState.value.isDisableDigitization.collectAsState()
                val showGpsOptions = enableAddLocation
                val showAddPoint = enableAddPointBtn
                // Falls back to a shared string resource when no collect geometry title is set.
                val title = mapViewModel.uiState.value.collectGeometryTitle ?: SharedRes.strings.ws_data_type_domain_item.text()
                // Disabled digitization forces false. Otherwise both conditions must hold. For
                // example, DRAW_MODE with any pan mode other than DO_NOT_PAN still gives false.
                val canAddPoint = if (isDisableDigitization) {
                    false
                } else {
                    // mapMode is read through .value here, not collected like the other flags.
                    mapViewModel.uiState.value.mapMode.value == MapMode.DRAW_MODE &&
                            panToLocationMode == PanToLocationMode.DO_NOT_PAN
                }
                // Each GPS and snapping callback is remembered per view model and only forwards an
                // event.
                CollectFeatureBottomSheetContent(scaffoldState = bottomSheetScaffoldState,
                    showGpsOptions = showGpsOptions,
                    showAddPoint = showAddPoint,
                    onGpsUndo = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.UndoEvent()) }
                    },
                    onGpsClear = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.ClearPointsEvent()) }
                    },
                    onSnapYChange = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.EnterSnappingLocation(it)) }
                    },

                    onFabAdd = remember(collectGeometryType, mapViewModel) {
                        {
                            // The lambda is keyed on collectGeometryType, so a change of geometry
                            // type swaps the action. Point geometry sends AddPointEvent, and any
                            // other type sends AddLocationEvent.
                            if (collectGeometryType == Geometry.Type.Point) {
                                mapViewModel.onMapEvent(MapEvent.AddPointEvent(""))
                            } else {
                                mapViewModel.onMapEvent(MapEvent.AddLocationEvent())
                            }
                        }
                    },
                    title = title,
                    featureType = collectGeometryType,
                    addMoveVertex = canAddPoint,
                    onNumberOfPointsClick = remember(mapViewModel) {
                        {
                            // Forwards the point count chosen in the sheet unchanged.
                            mapViewModel.onMapEvent(MapEvent.EnterNumberOfPoints(it))
                        }
                    },
                    )
            }
            else -> {}
        }

        // Expand the sheet when the view model asks for it.
        val halfExpand = mapViewModel.halfExpand.value
        // The effect restarts only when halfExpand changes value, so staying true does not expand
        // again. Turning false launches nothing and leaves the sheet where it is.
        LaunchedEffect(halfExpand) {
            // expand() is a suspend call, so it runs in bottomSheetScope and not in composition.
            // One launch starts each time halfExpand becomes true.
            if (halfExpand) {
                // Launching on bottomSheetScope instead of the effect's own coroutine means a
                // quick change of halfExpand cancels the effect but not an expansion already under
                // way.
                bottomSheetScope.launch {
                    bottomSheetScaffoldState.bottomSheetState.expand()
                }
            }
        }
    }

}
