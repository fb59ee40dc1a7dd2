/*
 * Turns the map view model's bottom sheet state into one concrete sheet composable inside a bottom
 * sheet scaffold. On each composition it collects a few view-model flows, then matches the current
 * BottomSheetContent variant and hands that sheet the shared scaffold state, peek height and
 * callbacks, and wraps user actions as MapEvent calls back into the view model. The view model,
 * the scaffold state and the peekHeight MutableState are shared by every branch, so a sheet that
 * changes them affects the next one shown. After the sheet is chosen, a keyed effect reacts to the
 * view model's halfExpand flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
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

// Picks the bottom sheet to show from the current bottom sheet content and
// partially expands the sheet when half expand is requested.
@Suppress("ktlint:standard:chain-method-continuation")
class MapScreen {

    /**
     * Only the identify-features branch uses bottomSheetNavigator. The detail header branch is the
     * only one that gets bottomSheetScope, onBack and onBackWithResult. Some sheets receive
     * peekHeight as the MutableState and others receive only its current value.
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
        onBack: (() -> Unit)? = { },
        dismissSheet: () -> Unit,
    ) {
        // These three collections run before the when on every recomposition, whichever branch is
        // active, so their composition slots stay in the same order; showActionButtons is only
        // consumed by the identify-features branch.
        val showActionButtons by mapViewModel.canCreateDomainItemFromGIS.collectAsState()
        // A null webMaps value becomes an empty list, so the web maps sheet never receives null.
        val webMapsList = mapViewModel.uiState.collectAsState().value.webMaps.value ?: emptyList()
        // The inner flow is taken from the uiState value current at this composition and collected
        // in turn, so if uiState emits a new instance the collection follows the new flow; null
        // also falls back to an empty list.
        val offlineMapAreaList = mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value
            ?: emptyList()
        // Binding the subject lets each branch read its variant's own fields, such as featureTypes
        // or featureType, through the smart cast; any variant not listed shows nothing.
        when (val bottomSheetUiState = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.IdentifyFeaturesType -> {
                FeatureTypeBottomSheet(
                    mapViewModel,
                    bottomSheetScaffoldState,
                    bottomSheetUiState.featureTypes,
                    remember(mapViewModel) {
                        {
                            // The order matters: the scroll flag is set and the content is cleared
                            // to None before selectFeatureType runs, so whatever content that call
                            // sets is not overwritten by the clear.
                            mapViewModel.featureLayersScreenScrollTop = true
                            mapViewModel.updateContent(BottomSheetContent.None)
                            mapViewModel.selectFeatureType(it)
                        }
                    },
                    dismissSheet,
                )
            }

            is BottomSheetContent.IdentifyFeaturesContent -> {
                // The featureType of the current variant is used twice, to obtain the updated
                // helper and to pass to the sheet, so both agree on the same type.
                IdentifyFeaturesBottomSheet.Content(
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onDismissBottomSheet = dismissSheet,
                    onFeatureTypeBackClick = if (bottomSheetUiState.featureType != null) {
                        // Only a variant with a non-null featureType gets a back handler, which
                        // resets the feature type through a map event; with null the sheet
                        // receives no handler at all.
                        remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ResetFeaturesType) } }
                    } else {
                        null
                    },
                    identifyFeaturesHelper = mapViewModel.getUpdatedIdentifyFeaturesHelper(bottomSheetUiState.featureType),
                    selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState(),
                    drillDownNavTitles = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                    featureDrillNavigator = bottomSheetNavigator,
                    featureType = bottomSheetUiState.featureType,
                    showActionButtons = showActionButtons
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                // The action lambda is re-created when either navigation callback changes, so it
                // never calls a stale onNavigate or onNavigateForResult.
                DetailHeaderBottomSheet(
                    mapViewModel = mapViewModel,
                    bottomSheetScaffoldState = bottomSheetScaffoldState,
                    coroutineScope = bottomSheetScope,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onBackWithResult = onBackWithResult,
                    onBack = onBack,
                    onDomainAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                        { actionId: String ->
                            mapViewModel.onActionSelected(actionId, onNavigate, onNavigateForResult)
                        }
                    }
                )
            }

            is BottomSheetContent.AdvancedLocateContent -> {
                // This sheet is given a fixed height of 280.dp instead of the shared peekHeight.
                AdvancedLocationBottomSheet(
                    mapViewModel, bottomSheetScaffoldState, 280.dp,
                    dismissSheet
                )
            }

            is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
                // Like the location sheet, this one gets a fixed height, here 500.dp, instead of
                // peekHeight.
                BaseMapSelectionBottomSheet(
                    mapViewModel, bottomSheetScaffoldState, 500.dp,
                    dismissSheet
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
                // Only the current peekHeight value is passed, so this sheet cannot write back to
                // the shared state.
                OfflineMapAreasBottomSheetContent(
                    mapViewModel, bottomSheetScaffoldState, peekHeight.value, dismissSheet
                )
            }

            is BottomSheetContent.MapWebMapsBottomSheetContent -> {
                // Both lists come from the collections made before the when, already defaulted to
                // empty.
                WebMapsBottomSheetContent(
                    webMapsList, offlineMapAreaList, bottomSheetScaffoldState, peekHeight.value, dismissSheet
                )
            }

            is BottomSheetContent.CollectFeatureBottomSheetContent -> {
                // These two flows are collected only while the collect-feature variant is shown,
                // so they stop being observed when another sheet takes over.
                val isAddLocationEnabled by mapViewModel.uiState.value.enableAddLocation.collectAsState()
                val panToLocationMode by mapViewModel.uiState.value.panToLocationMode.collectAsState()
                // The geometry type is read directly rather than collected, so it is the value
                // held when this branch last recomposed.
                val collectGeometryType = mapViewModel.uiState.value.collectGeometryType
                val collectGeometryTitle = (mapViewModel.uiState.value.collectGeometryTitle
                    ?: text(SharedRes.strings.ws_data_type_domain_item))
                // Panning is disabled only when both conditions hold: draw mode with DO_NOT_PAN
                // gives true, while draw mode with any other pan mode, or any other map mode,
                // gives false.
                val isPanDisabled =
                    ((mapViewModel.uiState.value.mapMode.value == MapMode.DRAW_MODE) && (panToLocationMode == PanToLocationMode.DO_NOT_PAN))
                CollectFeatureBottomSheetContent(
                    mapViewScaffoldState = bottomSheetScaffoldState,
                    isAddLocationEnabled = isAddLocationEnabled,
                    onUndoClick = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.UndoEvent()) } },
                    onClearPointsClick = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ClearPointsEvent()) } },
                    onDomainAction = remember(mapViewModel) { { value: String -> mapViewModel.onMapEvent(MapEvent.AddPointEvent(value)) } },
                    onAddLocationClicked = remember(collectGeometryType, mapViewModel) {
                        {
                            // The lambda is keyed on collectGeometryType, so a change of type
                            // rebuilds it; without that key it would keep testing the old type.
                            // For a Point an empty-valued AddPointEvent is sent, and for every
                            // other type an AddLocationEvent is sent.
                            if (collectGeometryType == Geometry.Type.Point) {
                                mapViewModel.onMapEvent(MapEvent.AddPointEvent(""))
                            } else {
                                mapViewModel.onMapEvent(MapEvent.AddLocationEvent())
                            }
                        }
                    },
                    title = collectGeometryTitle,
                    collectGeometryType = collectGeometryType,
                    isPanDisabled = isPanDisabled,
                )
            }

            else -> {
                // no sheet for other content
            }
        }
        // Partially expand the sheet when half expand is requested
        val halfExpand = mapViewModel.halfExpand.value
        LaunchedEffect(halfExpand) {
            // One partialExpand starts each time halfExpand becomes true; nothing in this method
            // resets the flag.
            if (halfExpand) {
                // The expansion is launched in bottomSheetScope rather than in the effect's own
                // coroutine, so a later change of halfExpand, which cancels the effect, does not
                // cancel an expansion already under way.
                bottomSheetScope.launch {
                    bottomSheetScaffoldState.bottomSheetState.partialExpand()
                }
            }
        }
    }

}
