package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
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

// Shows the bottom sheet that matches the current sheet content.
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
    onNavigateForResult: suspend (name: String) -> Any?,
    bottomSheetNavigator: Navigator,
    raiseMapEvent: (MapEvent) -> Unit
) {
    // Collected once and shared by the identify and asset list sheets, which both show or hide
    // action buttons from it.
    val showActionButtons by moduleViewModel.canCreateDomainItemFromGIS.collectAsState()
    // A missing web map list becomes an empty list, so the web maps sheet never gets null.
    val webmapconfiglist = mapViewModel.uiState.collectAsState().value.webMaps.value ?: listOf()
    // Collects the outer UI state and then the inner offline area flow, so a change in either
    // recomposes this function; null also becomes an empty list.
    val offlineMapAreaList =
        mapViewModel.uiState.collectAsState().value.offlineMapAreaListState.collectAsState().value ?: listOf()

    val coroutineScope = rememberCoroutineScope()
    when (sheetContent) {
        is BottomSheetContent.IdentifyFeaturesType -> {
            FeatureTypeBottomSheet(
                mapViewModel,
                bottomSheetScaffoldState,
                sheetContent.featureTypes,
                { featureType ->
                    raiseFeatureTypeMapEvent(
                        raiseMapEvent,
                        featureType
                    )
                },
                closeSheet
            )
        }

        is BottomSheetContent.IdentifyFeaturesContent -> {
            // Stays null when no feature type is selected, so the sheet gets no reset action;
            // otherwise the action raises ResetFeaturesType to clear the chosen type.
            val resetType: (() -> Unit)? = sheetContent.featureType?.let {
                {
                    raiseMapEvent(MapEvent.ResetFeaturesType)
                }
            }
            // The update call gets the selected type, which may be null; the titles and selection
            // below are read from the view model's helper property after this call.
            val identifyFeaturesHelper = mapViewModel.getUpdatedIdentifyFeaturesHelper(
                sheetContent.featureType
            )
            val drillDownNavTitles = mapViewModel.identifyFeaturesHelper.drillDownNavTitles
            // Collected here so a change in the selection recomposes this sheet.
            val selectedFeatures = mapViewModel.identifyFeaturesHelper.selectedFeatures.collectAsState()
            IdentifyFeaturesBottomSheet.Content(
                bottomSheetScaffoldState = bottomSheetScaffoldState,
                peekHeight = peekHeight,
                searchBox = {
                    SearchBox()
                },
                navigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                closeBottomSheet = closeSheet,
                resetType = resetType,
                identifyFeaturesHelper = identifyFeaturesHelper,
                selectedFeatures = selectedFeatures,
                drillDownNavTitles = drillDownNavTitles,
                bottomSheetNavigator = bottomSheetNavigator,
                flowType = IdentifyFeaturesBottomSheet.FlowType.CREATE,
                selectedFeatureType = sheetContent.featureType,
                onMapNavigate = { name ->
                    handleMapNavigation(mapViewModel, name)
                },
                showActionButtons = showActionButtons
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
            // All three states are collected at once, so a change in the asset list, the saved
            // query or the selected query recomposes the sheet.
            val assetItemListViewState by moduleViewModel.assetListUiState.collectAsState()
            val savedQueryAssetListUiState by moduleViewModel.savedQueryAssetListUiState.collectAsState()
            val selectedQueryUiState by moduleViewModel.selectedQueryUiState.collectAsState()
            // Pushes the grouped asset list into the shared identify helper on every recomposition
            // of this branch, so helper-based actions work on the same list the sheet shows.
            mapViewModel.identifyFeaturesHelper.setIdentifyQueryResults(assetItemListViewState.assetItemListByLayers)

            AssetItemsListBottomSheet(
                moduleViewModel = moduleViewModel,
                assetItemListViewState = assetItemListViewState,
                savedQueryAssetListUiState = savedQueryAssetListUiState,
                selectedQueryUiState = selectedQueryUiState,
                identifyFeaturesHelper = mapViewModel.identifyFeaturesHelper,
                assetItemsListBottomSheetState = bottomSheetScaffoldState,
                bottomSheetNavigator = bottomSheetNavigator,
                scope = bottomSheetScope,
                folderItemsNavTitles = mapViewModel.identifyFeaturesHelper.drillDownNavTitles,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                showActionButtons = showActionButtons,
                closeSheet = closeSheet
            )
        }

        is BottomSheetContent.CreatableClassificationSheetContentForAssets -> {
            val creatableClassificationSheetDelegate = moduleViewModel.creatableClassificationSheetDelegate

            val identifyFeaturesHelper= mapViewModel.identifyFeaturesHelper
            CreateClassificationListForAssetsBottomSheet(
                creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
                createDomainItemHelper = moduleViewModel.createDomainItemHelper,
                identifyFeaturesHelper = identifyFeaturesHelper,
                bottomSheetState = bottomSheetScaffoldState,
                peekHeight = peekHeight.value,
                closeSheet = closeSheet,
                sheetContent = sheetContent
            )
        }

        is BottomSheetContent.BaseMapSelectionBottomSheetContent -> {
            // This sheet gets a fixed 500.dp height instead of the shared peekHeight.
            BaseMapSelectionBottomSheet(mapViewModel, bottomSheetScaffoldState, 500.dp, closeSheet)
        }

        is BottomSheetContent.MapOfflineMapAreasBottomSheetContent -> {
            // Reading peekHeight.value here makes a height change recompose this branch and pass
            // the new value.
            OfflineMapAreasBottomSheetContent(
                mapViewModel,
                bottomSheetScaffoldState,
                peekHeight.value,
                closeSheet
            )
        }

        is BottomSheetContent.MapWebMapsBottomSheetContent -> {
            WebMapsBottomSheetContent(
                mapViewModel.uiState.value.selectedWebMapUiState,
                webmapconfiglist,
                offlineMapAreaList,
                bottomSheetScaffoldState,
                peekHeight.value,
                closeSheet
            )
        }

        else -> {
            // Other sheet content shows no bottom sheet here.
        }
    }
}
