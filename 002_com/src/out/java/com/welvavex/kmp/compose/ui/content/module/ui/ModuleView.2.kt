/*
 * Picks which bottom-sheet body and drag handle to draw for the current BottomSheetContent
 * variant, wiring each sheet to the map and module view models. BottomSheetScaffoldContent
 * collects shared map and module state once per composition, then passes the slice each variant
 * needs, along with closeSheet and the navigation callbacks. mapEnabled gates map interaction on
 * the open sheet and on both dialog delegates. The small private values at the end unwrap Compose
 * State holders into their current values.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.map.AssetItemsListBottomSheet
import com.welvavex.kmp.compose.ui.content.map.DomainItemsListBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.navigation.Navigator

/**
 * Only the map-layer-selection sheet gets a drag handle, with the layers title and a close button
 * wired to onClose; every other variant falls to the empty else branch and composes nothing here.
 */
@Composable
fun getDragHandleForBottomSheetContent(
    bottomSheetContent: BottomSheetContent,
    onClose: () -> Unit
) {
    when (bottomSheetContent) {
        is BottomSheetContent.MapLayerSelectionBottomSheetContent -> {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.layers),
                showDragHandle = true,
                showCloseButton = true,
                onClose = onClose
            )
        }
        else -> {

        }
    }
}


/**
 * True only when no sheet is open, or only a DomainItemHeader is, and neither the domain-item
 * dialog nor the create-feature dialog holds a state. For example, an open base-map selection
 * sheet makes it false even when both dialog states are null.
 */
private fun mapEnabled(state: ModuleViewState, moduleViewModel: ModuleViewModel): Boolean {
    return (state.bottomSheetContent == BottomSheetContent.None || state.bottomSheetContent is BottomSheetContent.DomainItemHeader) && moduleViewModel.domainItemDialogDelegate.dialogState.value == null && moduleViewModel.createFeatureDialogDelegate.dialogState.value == null
}

/**
 * A when over sheetContent composes at most one sheet; variants with no branch fall to else and
 * draw nothing.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun BottomSheetScaffoldContent(
    sheetContent: BottomSheetContent,
    closeSheet: () -> Unit,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    mapViewModel: MapViewModel,
    peekHeight: MutableState<Dp>,
    moduleViewModel: ModuleViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    bottomSheetNavigator: Navigator,
    // Map Event raiser
    raiseMapEvent: (MapEvent) -> Unit,
) {
    // Collected once here and shared by the identify-features and asset-list branches, so both
    // show or hide action buttons from the same flag.
    val showActionButtons by moduleViewModel.canCreateDomainItemFromGIS.collectAsState()
    val mapUiState = mapViewModel.uiState.collectAsState()
    // A null web-map list becomes empty, so the web-maps sheet always gets a non-null list.
    val webmapconfiglist = mapUiState.value.webMaps.value ?: emptyList()
    // Collects uiState, then the offline-area list state nested inside it; a null list is replaced
    // with an empty one before it reaches the web-maps sheet.
    val offlineMapAreaList = mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value ?: emptyList()
    when (sheetContent) {
        is BottomSheetContent.IdentifyFeaturesType -> {
            FeatureTypeBottomSheet(
                mapViewModel,
                bottomSheetScaffoldState,
                sheetContent.featureTypes,
                onFeatureTypeSelectionChanged = {
                    raiseMapEvent.invoke(MapEvent.OnFeatureTypeChanged(it))
                },
                closeSheet
            )
        }

        is BottomSheetContent.IdentifyFeaturesContent -> {
            // The identify sheet always opens in the CREATE flow and passes a drill-down callback
            // that does nothing.
            IdentifyFeaturesBottomSheet.Content(
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                peekHeight = peekHeight,
                drillDownIdentifyFeatures = { _, _, _ -> },
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                closeSheet = closeSheet,
                onFeatureViewBackClicked = if (sheetContent.featureType != null) {
                    {
                        // A back action is passed only when a feature type is set; it raises
                        // ResetFeaturesType, and with no type the sheet gets null.
                        raiseMapEvent(MapEvent.ResetFeaturesType)
                    }
                } else null,
                identifyFeaturesHelper = mapViewModel.getUpdatedIdentifyFeaturesHelper(
                    sheetContent.featureType
                ),
                dragBarTitleList = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState(),
                bottomSheetNavigator = bottomSheetNavigator,
                bottomSheetType = IdentifyFeaturesBottomSheet.FlowType.CREATE,
                featureType = sheetContent.featureType,
                showActionButtons = showActionButtons,
            )
        }

        is BottomSheetContent.DomainItemsListContent -> {
            DomainItemsListBottomSheet(
                moduleViewModel,
                bottomSheetScaffoldState,
                bottomSheetScope,
                closeSheet
            )
        }

        is BottomSheetContent.AssetItemsListContent -> {
            // Reading the asset list state here makes this branch recompose whenever that state
            // changes.
            val assetItemListViewState = moduleViewModel.assetListUiState.collectAsState().value
            // Runs on each recomposition before the sheet is built, so the identify helper passed
            // below holds the current per-layer asset results.
            mapViewModel
                .identifyFeaturesHelper
                .setIdentifyQueryResults(identifyQueryResults = assetItemListViewState.assetItemListByLayers)
            AssetItemsListBottomSheet(
                moduleViewModel,
                assetItemListViewState,
                mapViewModel.identifyFeaturesHelper,
                bottomSheetScaffoldState,
                bottomSheetNavigator,
                bottomSheetScope,
                mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                onNavigate,
                onNavigateForResult,
                showActionButtons,
                closeSheet
            );
        }

        is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
            // The base-map sheet gets a fixed 500.dp height rather than the shared peekHeight.
            BaseMapSelectionBottomSheet(
                mapViewModel = mapViewModel,
                sheetState = bottomSheetScaffoldState,
                sheetHeight = 500.dp,
                onSaveAndClose = closeSheet
            )
        }

        is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
            // Passes the Dp currently held in peekHeight, not the MutableState, so this sheet
            // cannot change the shared peek height.
            OfflineMapAreasBottomSheetContent(
                mapViewModel = mapViewModel,
                sheetState = bottomSheetScaffoldState,
                peekHeight = peekHeight.value,
                onClose = closeSheet,
            )
        }

        is BottomSheetContent.MapWebMapsBottomSheetContent -> {
            // Gets the null-safe web-map and offline-area lists built at the top of this function.
            WebMapsBottomSheetContent(
                webmaps = webmapconfiglist,
                savedOfflineMapList = offlineMapAreaList,
                sheetState = bottomSheetScaffoldState,
                peekHeight = peekHeight.value,
                onClose = closeSheet,
            )
        }

        else -> {}
    }
}

/**
 * Accepts a string and ignores it, returning Unit.
 */
private fun moduleViewLambda1Lambda0(it: String) = Unit

/**
 * Unwraps a ModuleViewState holder, and the next two do the same for TopAppBarState and
 * SyncProgressState, reading .value at the moment of the call.
 */
private val moduleViewLambda6: (State<ModuleViewState>) -> ModuleViewState = {
    (it).value
}

private val moduleViewLambda7: (State<TopAppBarState>) -> TopAppBarState = {
    (it).value
}

private val moduleViewLambda8: (State<SyncProgressState>) -> SyncProgressState = {
    (it).value
}
