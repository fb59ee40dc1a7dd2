/*
 * Chooses and renders the bottom sheet for the current BottomSheetContent, wiring in state from
 * MapViewModel and ModuleViewModel plus the shared close, navigation and map-event callbacks. The
 * GIS-create flag, the web map list and the offline area list are collected before the branch is
 * picked, so they are read on every recomposition whatever sheet is shown. Every branch passes the
 * same bottomSheetScaffoldState. The asset list branch also pushes query results into
 * identifyFeaturesHelper before drawing its sheet. Subtypes with no branch draw nothing.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.AssetItemsListBottomSheet
import com.welvavex.kmp.compose.ui.content.map.CreateClassificationListForAssetsBottomSheet
import com.welvavex.kmp.compose.ui.content.map.DomainItemsListBottomSheet
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.navigation.Navigator

// Picks the bottom sheet to show from the current BottomSheetContent.
@Composable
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
    raiseMapEvent: (MapEvent) -> Unit
) {

    // Initialize showActionButtons with the initial value from moduleViewModel
    val showActionButtons by moduleViewModel.canCreateDomainItemFromGIS.collectAsState()
    // Two nested collects: the outer one yields the latest uiState, and the inner one follows
    // whichever webMaps flow that state holds. A null list becomes empty, so the web maps sheet
    // always gets a list.
    val webmapconfiglist =
        mapViewModel.uiState.collectAsState().value.webMaps.collectAsState().value ?: emptyList()
    // Collected the same way as the web maps. It is passed only to the web maps sheet, alongside
    // that list, and null also becomes an empty list.
    val offlineMapAreaList =
        mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value ?: emptyList()

    // Each is-check smart-casts sheetContent, so a branch can read its own fields such as
    // featureTypes or featureType.
    when (sheetContent) {
        is BottomSheetContent.IdentifyFeaturesType -> {
            // The remember keyed on raiseMapEvent keeps one click lambda across recompositions
            // until the callback itself changes.
            FeatureTypeBottomSheet(
                mapViewModel = mapViewModel,
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                featureTypes = sheetContent.featureTypes,
                onItemClick = remember(raiseMapEvent) {
                    {
                        // The clicked item's layerName and the item itself are sent, with null for
                        // the middle argument.
                        raiseMapEvent(
                            MapEvent.IdentifyFeaturesSelected(
                                it.layerName,
                                null,
                                it
                            )
                        )
                    }
                },
                closeSheet = closeSheet
            )
        }

        is BottomSheetContent.IdentifyFeaturesContent -> {
            // The flow type is fixed to CREATE, and action buttons follow
            // canCreateDomainItemFromGIS.
            IdentifyFeaturesBottomSheet.Content(
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                peekHeight = peekHeight,
                title = {},
                goBack = if (sheetContent.featureType == null) {
                    // With no featureType the sheet is at its top level, so it gets no back
                    // action. Otherwise going back raises ResetFeaturesType.
                    null
                } else {
                    remember(raiseMapEvent) { { raiseMapEvent(MapEvent.ResetFeaturesType) } }
                },
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                closeSheet = closeSheet,
                featuresList = mapViewModel.getUpdatedIdentifyFeaturesHelper(
                    sheetContent.featureType
                ),
                selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState(),
                drillDownNavTitles = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                bottomSheetNavigator = bottomSheetNavigator,
                flowType = IdentifyFeaturesBottomSheet.FlowType.CREATE,
                featureType = sheetContent.featureType,
                showActionButtons = showActionButtons,
                onCreate = remember(mapViewModel) {
                    { id ->
                        mapViewModel.createNewDomainItemFromGIS(id)
                    }
                }
            )
        }

        is BottomSheetContent.DomainItemsListContent -> {
            // Only the scaffold state, the scope and the close callback are passed. The sheet
            // reads its list from moduleViewModel itself.
            DomainItemsListBottomSheet(
                moduleViewModel = moduleViewModel,
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                bottomSheetScope = bottomSheetScope,
                closeSheet = closeSheet,
            )
        }

        is BottomSheetContent.AssetItemsListContent -> {

            // These three flows are collected inside this branch, so they are only subscribed
            // while the asset list sheet is shown.
            val assetItemListViewState =
                moduleViewModel.assetListUiState.collectAsState()
            val savedQueryAssetListUiState =
                moduleViewModel.savedQueryAssetListUiState.collectAsState()
            val selectedQueryUiState =
                moduleViewModel.selectedQueryUiState.collectAsState()

            // This runs during composition, on each recomposition of this branch. The current
            // per-layer results reach the helper before the sheet below, which is given the same
            // helper, is composed.
            mapViewModel.identifyFeaturesHelper.setIdentifyQueryResults(
                assetItemListViewState.value.assetItemListByLayers
            )
            // closeFeatures receives the showActionButtons value, that is, the
            // canCreateDomainItemFromGIS flag.
            AssetItemsListBottomSheet(
                moduleViewModel = moduleViewModel,
                assetItemListViewState = assetItemListViewState.value,
                savedQueryAssetQueryState = savedQueryAssetListUiState.value,
                selectedQueryUiState = selectedQueryUiState.value,
                identifyFeaturesHelper = mapViewModel.identifyFeaturesHelper,
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                bottomSheetNavigator = bottomSheetNavigator,
                coroutineScope = bottomSheetScope,
                drillDownNavTitles = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                closeFeatures = showActionButtons,
                closeSheet = closeSheet
            )
        }

        is BottomSheetContent.CreatableClassificationSheetContentForAssets -> {
            val creatableClassificationSheetDelegate =
                moduleViewModel.creatableClassificationSheetDelegate
            val identifyFeaturesHelper = mapViewModel.identifyFeaturesHelper
            // Reading peekHeight.value during composition subscribes to it, so the inset is
            // recomposed when the peek height changes.
            val bottomSheetInset = peekHeight.value
            CreateClassificationListForAssetsBottomSheet(
                delegate = creatableClassificationSheetDelegate,
                createDomainItemHelper = moduleViewModel.createDomainItemHelper,
                identifyFeaturesHelper = identifyFeaturesHelper,
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                bottomSheetInset = bottomSheetInset,
                closeSheet = closeSheet,
                sheetContent = sheetContent
            )
        }

        is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
            // Arguments are positional. A fixed 500.dp goes where the sheets below pass
            // peekHeight.value.
            BaseMapSelectionBottomSheet(
                mapViewModel,
                bottomSheetScaffoldState,
                500.dp,
                closeSheet
            )
        }

        is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {

            // peekHeight is passed as its current value, so a change reaches the sheet only
            // through a recomposition here.
            OfflineMapAreasBottomSheetContent(
                mapViewModel,
                bottomSheetScaffoldState,
                peekHeight.value,
                closeSheet
            )
        }

        is BottomSheetContent.MapWebMapsBottomSheetContent -> {
            // This sheet gets the lists collected at the top, not the view models, with empty
            // lists standing in for null.
            WebMapsBottomSheetContent(
                webmapconfiglist, offlineMapAreaList,
                bottomSheetScaffoldState,
                peekHeight.value,
                closeSheet
            )
        }
        else -> Unit
    }
}
