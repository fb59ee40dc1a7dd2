/*
 * Picks and shows one bottom sheet for the map screen, chosen by the view model's current bottom
 * sheet content, and wires each sheet's callbacks back into the view model as map events or helper
 * calls. Web map lists, offline areas and collect-mode flags are read from flows held in the view
 * model's UI state. After the sheet is chosen, a keyed effect watches the view model's halfExpand
 * flag. When that flag is set, it expands the scaffold's sheet after a short delay.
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
import com.welvavex.kmp.compose.ui.content.module.ui.AdvancedLocationBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.BaseMapSelectionBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.CollectFeatureBottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.DetailHeaderBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.FeatureTypeBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.kmp.compose.ui.content.module.ui.OfflineMapAreasBottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.WebMapsBottomSheetContent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Holds no state of its own; its one composable reads everything from the view model and from the
 * scaffold state and peek height the caller passes in.
 */
class MapScreen {
    // Shows the bottom sheet that matches the view model's current bottom sheet content.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun LaunchAsBottomSheetScaffold(
        mapViewModel: MapViewModel,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onBackWithResult: ((Any) -> Unit)?,
        bottomSheetNavigator: Navigator,
        onBack: (() -> Unit)? = {},
        dismissSheet: () -> Unit,
    ) {
        // Collected on every composition, but only the identify-features branch uses it.
        val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()
        // Two levels of collection: the outer state gives the current UI state object, and its
        // webMaps flow is collected in turn, so a new UI state object makes the inner collection
        // follow the new flow.
        val webmapConfiglistState =
            mapViewModel.uiState.collectAsState().value.webMaps.collectAsState()
        // A null list from the flow becomes an empty list, so the web maps sheet never receives
        // null.
        val webmapConfiglist = webmapConfiglistState.value ?: emptyList()
        // Collected the same way as the web maps, with null mapped to an empty list; only the web
        // maps sheet uses it.
        val offlineMapAreaList =
            mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value
                ?: emptyList()
        // Reading the state value here recomposes this function when the content changes; any
        // content type not matched below shows no sheet.
        when (val content = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.IdentifyFeaturesType -> {
                // Each callback is wrapped in remember keyed on its inputs, so the same lambda
                // instance survives recompositions until a key changes.
                FeatureTypeBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    featureTypes = content.featureTypes,
                    onFeatureTypeSelected = remember(mapViewModel) {
                        { featureType ->
                            mapViewModel.identifyFeaturesHelper.selectFeatureType(featureType)
                            // Switches the sheet to identify content for the chosen type; the type
                            // is passed to selectFeatureType both before and after this switch.
                            mapViewModel.onBottomSheetContentChanged(
                                BottomSheetContent.IdentifyFeaturesContent(
                                    featureType
                                )
                            )
                            mapViewModel.identifyFeaturesHelper.selectFeatureType(featureType)
                        }
                    },
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.IdentifyFeaturesContent -> {
                // onBackClick is null when the content has no feature type. Back handling is only
                // supplied when a type was chosen, and it resets the type through a map event.
                IdentifyFeaturesBottomSheet.Content(
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    dismissSheet = dismissSheet,
                    onBackClick = content.featureType?.let {
                        remember(mapViewModel) {
                            { mapViewModel.onMapEvent(MapEvent.ResetFeaturesType) }
                        }
                    },
                    identifyFeatures = mapViewModel.getUpdatedIdentifyFeaturesHelper(
                        content.featureType
                    ),
                    selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState(),
                    drilldownTitle = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                    bottomSheetNavigator = bottomSheetNavigator,
                    selectedFeatureType = content.featureType,
                    shouldShowActionButton = showActionButtons,
                    onHeaderChipClick = remember {
                        { _ -> }
                    },
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                // Opening a domain item forwards both navigation callbacks. The lambda is keyed on
                // them, so a caller passing new callbacks gets a fresh lambda.
                DetailHeaderBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    bottomSheetScope = bottomSheetScope,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onBackWithResult = onBackWithResult,
                    onBack = onBack,
                    onItemTypeSelected = remember(mapViewModel, onNavigate, onNavigateForResult) {
                        { domainItemId ->
                            mapViewModel.openDomainItem(domainItemId, onNavigate, onNavigateForResult)
                        }
                    },
                )
            }

            is BottomSheetContent.AdvancedLocateContent -> {
                // Uses a fixed peek height instead of the shared peekHeight state, so changes to
                // that state do not affect this sheet.
                AdvancedLocationBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    peekHeight = 280.dp,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
                BaseMapSelectionBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    peekHeight = 500.dp,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
                // Only the current Dp value is passed, so this sheet cannot write the shared peek
                // height, unlike the identify and detail sheets that receive the MutableState.
                OfflineMapAreasBottomSheetContent(
                    mapViewModel = mapViewModel,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight.value,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.MapWebMapsBottomSheetContent -> {
                // Gets the already collected lists rather than the view model.
                WebMapsBottomSheetContent(
                    webmapConfigList = webmapConfiglist,
                    offlineMapAreas = offlineMapAreaList,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight.value,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.CollectFeatureBottomSheetContent -> {
                // These flows are taken from the UI state value at composition time, not from a
                // collected uiState, and each one is then collected on its own.
                val isAddLocationEnabled by mapViewModel.uiState.value.enableAddLocation.collectAsState()
                val isAddPointEnabled by mapViewModel.uiState.value.enableAddPointBtn.collectAsState()
                val panToLocationMode by mapViewModel.uiState.value.panToLocationMode.collectAsState()
                // The geometry type is a plain read, not collected; it keys the save callback
                // below.
                val geometryType = mapViewModel.uiState.value.collectGeometryType

                val isDisableDigitization by
                    mapViewModel.uiState.value.isDisableDigitization.collectAsState()

                val mapMode by mapViewModel.uiState.value.mapMode.collectAsState()

                // Falls back to a shared string resource when no geometry title is set.
                val geometryTitle =
                    mapViewModel.uiState.value.collectGeometryTitle
                        ?: SharedRes.strings.ws_data_type_domain_item.text()

                // Disabled digitization always wins. Otherwise digitizing needs draw mode and no
                // panning. For example, DRAW_MODE with DO_NOT_PAN gives true, while DRAW_MODE with
                // any other pan mode gives false. The result decides whether the collect sheet can
                // collapse.
                val shouldDigitize =
                    when {
                        isDisableDigitization -> {
                            false
                        }

                        else -> {
                            mapMode == MapMode.DRAW_MODE &&
                                panToLocationMode == PanToLocationMode.DO_NOT_PAN
                        }
                    }

                CollectFeatureBottomSheetContent(
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    isAddLocationEnabled = isAddLocationEnabled,
                    isAddPointEnabled = isAddPointEnabled,
                    onUndoClick = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.UndoEvent()) }
                    },
                    onClearClick = remember(mapViewModel) {
                        { mapViewModel.onMapEvent(MapEvent.ClearPointsEvent()) }
                    },
                    onCancelClick = remember(mapViewModel) {
                        { message -> mapViewModel.restoreForm(message) }
                    },
                    onSaveClick = remember(geometryType.ordinal, mapViewModel) {
                        {
                            // A point geometry sends AddPointEvent, and every other geometry type
                            // sends AddLocationEvent. Keying on the ordinal rebuilds the lambda
                            // when the type changes.
                            if (geometryType == Geometry.Type.Point) {
                                mapViewModel.onMapEvent(MapEvent.AddPointEvent(""))
                            } else {
                                mapViewModel.onMapEvent(MapEvent.AddLocationEvent())
                            }
                        }
                    },
                    geometryTitle = geometryTitle,
                    collectGeometryType = geometryType,
                    isCollapsable = shouldDigitize,
                    onVertexSelected = remember(mapViewModel) {
                        { index -> mapViewModel.onVertexSelected(index) }
                    },
                )
            }

            else -> {}
        }

        // Each time halfExpand becomes true, one coroutine starts in bottomSheetScope.
        val halfExpand = mapViewModel.halfExpand.value
        // The effect restarts only when halfExpand changes value. Because the work is launched in
        // bottomSheetScope rather than in the effect's own scope, it is not cancelled when the
        // flag turns false again or this composable leaves the composition.
        LaunchedEffect(halfExpand) {
            if (halfExpand) {
                bottomSheetScope.launch {
                    // The peek height is checked only after this 300 ms wait, so it reflects any
                    // change made during the wait.
                    delay(300)
                    // Expansion happens only for a peek height of exactly 300.dp or 64.dp, and
                    // both call expand(). Any other height, such as 280.dp, leaves the sheet as it
                    // is.
                    if (peekHeight.value == 300.dp) {
                        bottomSheetScaffoldState.bottomSheetState.expand()
                    } else if (peekHeight.value == 64.dp) {
                        bottomSheetScaffoldState.bottomSheetState.expand()
                    }
                }
            }
        }
    }
}
