/*
 * Shows a map bottom sheet that lists asset results, with a header reporting how many results are
 * shown. A flag built from global state, the selected query id and the view model's search text
 * chooses between the saved-query list and the layer-grouped asset list. The same flag decides
 * which list the header count is taken from. When its content enters composition, the sheet asks
 * to expand. Drill-down routes from the layered list are sent to the local navigator, and all
 * other routes go to the caller.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ui.AssetItemListView
import com.welvavex.kmp.compose.ui.content.module.ui.SavedQueryAssetItemListView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import moe.tlaster.precompose.navigation.Navigator

/**
 * The caller owns the scaffold state, the coroutine scope used for expanding, and the drill-down
 * title flow. This composable only reads its view states and passes them to the chosen list view.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssetItemsListBottomSheet(
    moduleViewModel: ModuleViewModel,
    assetItemListViewState: AssetItemListViewState,
    savedQueryAssetListUiState: SavedQueryAssetItemListViewState,
    selectedQueryUiState: QueryState,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    scaffoldState: BottomSheetScaffoldState,
    navigator: Navigator,
    bottomSheetScope: CoroutineScope,
    drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    showActionButtons: Boolean,
    closeSheet: () -> Unit,
) {
    // Collected as state so that a change in the search text recomposes and can switch between the
    // saved-query list and the layered list.
    val searchText by moduleViewModel.searchText.collectAsState()
    // With asset classification on, the flag is true when a query is selected (queryId not -1), or
    // when none is selected and the search is empty. For example, queryId 5 gives true whatever
    // the search says, queryId -1 with "" gives true, and queryId -1 with "pump" gives false. With
    // asset classification off, the flag is always false.
    val isSavedQueryAssetFlow =
        GlobalState.isAssetClassification && ((selectedQueryUiState.queryId == -1L && searchText.isEmpty()) || (selectedQueryUiState.queryId != -1L))
    // The count follows the flag so the header matches the list being shown. In the layered case
    // it adds up the lists in every layer, so layers holding 3 and 4 items give 7.
    val currentResultsCount by derivedStateOf {
        if (isSavedQueryAssetFlow) {
            savedQueryAssetListUiState.featureItems.size
        } else {
            assetItemListViewState.assetItemListByLayers.values.sumOf { it.size }
        }
    }
    // The main content slot is empty, so only the sheet and its 350.dp peek area carry UI.
    BottomSheetScaffold(
        sheetContent = {
            // Sheet content
            LaunchedEffect(Unit) {
                bottomSheetScope.launch {
                    // Once when the sheet content enters composition, the sheet is asked to expand
                    // beyond the 350.dp peek height. It runs in the caller's scope because expand()
                    // suspends.
                    scaffoldState.bottomSheetState.expand()
                }
            }
            Box(modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 16.dp)
                .background(ModusTheme.colors.background),
                contentAlignment = Alignment.TopStart) {
                // Uses the same flag as the count, so the list shown and the number in the header
                // always come from the same view state.
                if (isSavedQueryAssetFlow) {
                    SavedQueryAssetItemListView.SavedQueryAssetItemListComposable(
                        moduleViewModel = moduleViewModel,
                        listUiState = savedQueryAssetListUiState,
                        onNavigate = onNavigate,
                        onNavigateForResult = onNavigateForResult
                    )
                } else {
                    // isBottomSheet is set to true and the current search text is passed down, so
                    // this list can tell it is inside the sheet and can filter by the search.
                    AssetItemListView.AssetItemListComposable(
                        moduleViewModel = moduleViewModel,
                        assetItemListViewState = assetItemListViewState,
                        identifyFeaturesHelper = identifyFeaturesHelper,
                        navigator = navigator,
                        onNavigate = {
                            if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(it)){
                                // A route that matches the expandable-list drill-down pattern,
                                // with any query string ignored, is handled by the local navigator
                                // so the drill-down stays inside the sheet.
                                navigator.navigate(it)
                            } else {
                                // Any other route goes to the caller's onNavigate unchanged.
                                onNavigate(it)
                            }
                        },
                        drillDownNavTitleListState = drillDownNavTitleListState,
                        showActionButtons = showActionButtons,
                        onNavigateForResult = onNavigateForResult,
                        searchText = searchText,
                        isBottomSheet = true
                    )
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 350.dp,
        sheetDragHandle = {
            Column(modifier = Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surface), horizontalAlignment = Alignment.CenterHorizontally) {
                CustomDragHandle()
                // The title puts currentResultsCount into a shared string resource, and the close
                // button calls closeSheet.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.results_with_count_on_right, currentResultsCount),
                    showClose = true,
                    onClose = closeSheet,
                )
            }
        },
        content = { },
    )
}
