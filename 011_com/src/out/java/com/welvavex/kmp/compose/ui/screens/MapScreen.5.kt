/*
 * Chooses and composes the map screen's bottom sheet from the content the map view model currently
 * holds. View model state comes in as observed flows and state holders. Actions inside the sheets
 * go back out as MapEvent values or through helper calls on this class. The scaffold state, its
 * scope and the shared peek height belong to the caller and are passed to the sheets unchanged.
 * After a sheet is chosen, a keyed effect half-expands the sheet whenever the view model asks for
 * it.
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
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

// This excerpt of MapScreen holds the bottom sheet scaffold: it reads the view model's
// bottom sheet content and shows the matching sheet, wiring its callbacks to the view model.
// Members used here and declared in other parts of the class:
//   private fun onFeatureTypeClicked(mapViewModel: MapViewModel, featureType: FeatureTypeData)
//   private fun onDrillDownTitleClicked(title: String)
//   private fun onDetailHeaderBack(mapViewModel: MapViewModel, onNavigate: (String) -> Unit, onNavigateForResult: suspend (String) -> Any?, title: String)
//   private fun onCollectTextChanged(mapViewModel: MapViewModel, text: String)
//   private fun onCollectGeometryIdChanged(mapViewModel: MapViewModel, id: Int)
class MapScreen {
    /**
     * Opt-in is needed because BottomSheetScaffoldState is experimental Material3 API.
     * dismissSheet reaches six of the eight sheets, but not the detail header or collect sheets.
     * onBack, which may be null, reaches only the detail header sheet.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun LaunchAsBottomSheetScaffold(
        mapViewModel: MapViewModel,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        bottomSheetScope: CoroutineScope,
        peekHeight: MutableState<Dp>,
        onNavigate: (navRoutePath: String) -> Unit,
        onNavigateForResult: suspend (navRoutePath: String) -> Any?,
        onBackWithResult: ((Any?) -> Unit)?,
        bottomSheetNavigator: Navigator,
        onBack: (() -> Unit)? = {},
        dismissSheet: () -> Unit,
    ) {
        // Only the identify features sheet reads this, as showActionBtns.
        val showActionButtons by
            mapViewModel.canCreateDomainItemFromGIS.collectAsState()
        // The outer collect observes uiState and the inner one observes its webMaps flow, so
        // either a new state object or a new list recomposes this function. A null list becomes
        // empty, so the web maps sheet never gets null.
        val webmapConfiglist =
            mapViewModel.uiState.collectAsState().value
                .webMaps
                .collectAsState()
                .value
                ?: emptyList()

        // Same pattern as above, also defaulting to an empty list. Both lists are built on every
        // composition, though only the web maps sheet reads them.
        val offlineMapAreaList =
            mapViewModel.uiState.collectAsState().value
                .offlineMapAreaListState
                .collectAsState().value ?: emptyList()

        // One sheet is composed per pass, chosen by the runtime type of the content. Content types
        // not listed fall to else and compose nothing.
        when (val state = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.IdentifyFeaturesType -> {
                // Remembering the callback per view model hands the sheet the same lambda on each
                // recomposition, so a new instance does not defeat skipping.
                FeatureTypeBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetState = bottomSheetScaffoldState,
                    featureTypes = state.featureTypes,
                    onFeatureTypeSelected = remember(mapViewModel) {
                        { onFeatureTypeClicked(mapViewModel, it) }
                    },
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.IdentifyFeaturesContent -> {
                // The drill-down listener below is remembered without keys, so the first lambda
                // built is kept while this branch stays composed.
                IdentifyFeaturesBottomSheet.Content(
                    bottomSheetState = bottomSheetScaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    dismissSheet = dismissSheet,
                    resetFeatures = if (state.featureType == null) {
                        // With no feature type chosen, the sheet gets no reset action.
                        null
                    } else {
                        // This remember sits inside the else branch, so its lambda is dropped when
                        // featureType becomes null and is rebuilt when it is set again.
                        remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ResetFeaturesType) } }
                    },
                    updatedIdentifyFeaturesHelper = mapViewModel.getUpdatedIdentifyFeaturesHelper(
                        state.featureType,
                    ),
                    selectedFeaturesState = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState(),
                    titleBackStack = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                    bottomSheetNavigator = bottomSheetNavigator,
                    selectedFeatures = state.featureType,
                    showActionBtns = showActionButtons,
                    drillDownItemListener = remember {
                        { title ->
                            onDrillDownTitleClicked(title)
                        }
                    },
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                // The header lambda captures the view model and both navigation callbacks, so all
                // three are remember keys. If the caller supplies a new onNavigate, a fresh lambda
                // is built instead of keeping the stale one.
                DetailHeaderBottomSheet(
                    mapViewModel,
                    bottomSheetState = bottomSheetScaffoldState,
                    bottomSheetScope = bottomSheetScope,
                    peekHeight,
                    onNavigate,
                    onNavigateForResult,
                    onBackWithResult,
                    onBack,
                    detailHeaderClicked = remember(
                        mapViewModel,
                        onNavigate,
                        onNavigateForResult,
                    ) { { onDetailHeaderBack(mapViewModel, onNavigate, onNavigateForResult, it) } },
                )
            }

            is BottomSheetContent.AdvancedLocateContent -> {
                // This sheet uses a fixed 280 dp peek height and ignores the shared peekHeight
                // state.
                AdvancedLocationBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetState = bottomSheetScaffoldState,
                    peekHeight = 280.dp,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
                // Fixed 500 dp peek height, likewise independent of peekHeight.
                BaseMapSelectionBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetState = bottomSheetScaffoldState,
                    peekHeight = 500.dp,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
                // Only the current Dp is passed, so this sheet cannot write the shared state.
                // Reading value here still recomposes this code when the caller changes it.
                OfflineMapAreasBottomSheetContent(
                    mapViewModel = mapViewModel,
                    bottomSheetState = bottomSheetScaffoldState,
                    peekHeight = peekHeight.value,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.MapWebMapsBottomSheetContent -> {
                // Receives the two non-null lists collected at the top.
                WebMapsBottomSheetContent(
                    webmapConfiglist,
                    offlineMapAreaList,
                    bottomSheetState = bottomSheetScaffoldState,
                    peekHeight = peekHeight.value,
                    dismissSheet = dismissSheet,
                )
            }

            is BottomSheetContent.CollectFeatureBottomSheetContent -> {
                // Each flag below is collected on its own, so any single change recomposes the
                // sheet. geometryType and collectGeometryTitle are plain reads.
                val uiState = mapViewModel.uiState.value
                val isAddLocationEnabled by
                    uiState.enableAddLocation.collectAsState()
                val isAddPointEnabled by
                    uiState.enableAddPointBtn.collectAsState()
                val panToLocationMode by
                    uiState.panToLocationMode.collectAsState()
                // This is also a key for the add-point handler, so the click action follows the
                // current type.
                val geometryType = uiState.collectGeometryType
                val isDisableDigitization by
                    uiState.isDisableDigitization.collectAsState()
                val mapMode by uiState.mapMode.collectAsState()
                // Undo and clear build a new event object on each tap. If the state has no
                // collectGeometryTitle, the name falls back to the localized domain item string.
                CollectFeatureBottomSheetContent(
                    bottomSheetState = bottomSheetScaffoldState,
                    canAddLocation = isAddLocationEnabled,
                    canAddPoint = isAddPointEnabled,
                    onUndoPoint = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.UndoEvent()) } },
                    onClearPoints = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ClearPointsEvent()) } },
                    onTextChanged = remember(mapViewModel) {
                        { text: String ->
                            onCollectTextChanged(mapViewModel, text)
                        }
                    },
                    onAddPointClicked = remember(geometryType, mapViewModel) {
                        {
                            // Example: with Geometry.Type.Point a tap sends AddPointEvent(""). Any
                            // other type, such as Polyline, sends AddLocationEvent.
                            if (geometryType == Geometry.Type.Point) {
                                mapViewModel.onMapEvent(
                                    MapEvent.AddPointEvent(""),
                                )
                            } else {
                                mapViewModel.onMapEvent(MapEvent.AddLocationEvent())
                            }
                        }
                    },
                    onGeometryTypeChange = remember(mapViewModel) {
                        { id ->
                            onCollectGeometryIdChanged(mapViewModel, id)
                        }
                    },
                    collectGeometryName = uiState.collectGeometryTitle ?: text(
                        resource = SharedRes.strings.ws_data_type_domain_item,
                    ),
                    geometryType = geometryType,
                    showDigitizationTools = if (isDisableDigitization) {
                        // Disabled digitization overrides both map mode and pan mode.
                        false
                    } else {
                        // Example: digitization enabled, with mapMode DRAW_MODE, but any
                        // panToLocationMode other than DO_NOT_PAN gives false.
                        mapMode == MapMode.DRAW_MODE &&
                            panToLocationMode == PanToLocationMode.DO_NOT_PAN
                    },
                )
            }

            else -> null
        }

        // This runs after the sheet content above has been composed. Each time halfExpand
        // becomes true, one halfExpandSheet call is launched in bottomSheetScope.
        val halfExpand = mapViewModel.halfExpand.value
        // Keying on halfExpand restarts the effect only when the value changes, so a value that
        // stays true across recompositions does not expand the sheet again.
        LaunchedEffect(halfExpand) {
            if (halfExpand) {
                // The expansion runs in bottomSheetScope rather than the effect's coroutine, so it
                // is not cancelled when halfExpand turns false and the effect restarts.
                bottomSheetScope.launch { bottomSheetScaffoldState.halfExpandSheet(peekHeight) }
            }
        }
    }
}
