/*
 * Shows map asset results in a bottom sheet that picks one of two list views and opens expanded on
 * first show. The drag-handle header shows the combined result count and a close action. The
 * choice between the saved-query list and the regular drill-down list depends on the
 * asset-classification flag, the selected query id and the current search text. The same flag
 * decides which list's size becomes the header count.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.screenWidthDp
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
  onNavigateForResult: suspend (String) -> Any,
  showActionButtons: Boolean,
  closeSheet: () -> Unit,
) {
  // Collected as state, so typing in search recomposes the sheet. This can flip which list is
  // shown. With asset classification on, the saved-query list is used when a query is selected
  // (queryId not -1) or when no query is selected and the search is empty. For example, queryId -1
  // with search "pump" shows the regular list.
  val searchText by moduleViewModel.searchText.collectAsState()

  // Determine if we're in saved query mode (for asset classification)
  val isSavedQueryAssetFlow =
    GlobalState.isAssetClassification() &&
      (selectedQueryUiState.queryId == -1L && searchText.isEmpty() || selectedQueryUiState.queryId != -1L)

  // Get results count based on which data source is active
  val resultsCount by derivedStateOf {
    if (isSavedQueryAssetFlow) {
      savedQueryAssetListUiState.featureItems.size
    } else {
      // Regular results are grouped by layer, so the count adds up every layer's list. For
      // example, layers holding 3 and 4 items give 7.
      assetItemListViewState.assetItemListByLayers.values.sumOf { it.size }
    }
  }

  // Single BottomSheetScaffold for both saved query and non-saved query modes
  BottomSheetScaffold(
    sheetContent = {
      LaunchedEffect(Unit) {
        // The expand call runs in bottomSheetScope rather than the effect's own coroutine. Its
        // lifetime therefore follows that outer scope.
        bottomSheetScope.launch {
          // This runs once when the sheet content first composes, pushing the sheet to expanded
          // rather than leaving it at the 350dp peek height.
          scaffoldState.bottomSheetState.expand()
        }
      }
      Box(
        modifier = Modifier
          .padding(horizontal = 8.dp, vertical = 16.dp)
          .background(ModusTheme.colors.background),
        contentAlignment = Alignment.TopStart
      ) {
        if (isSavedQueryAssetFlow) {
          // Show saved query asset items list view
          SavedQueryAssetItemListView.SavedQueryAssetItemListComposable(
            moduleViewModel = moduleViewModel,
            savedQueryAssetItemListViewState = savedQueryAssetListUiState,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult
          )
        } else {
          // Show regular asset items list view (with drill-down)
          AssetItemListView.AssetItemListComposable(
            moduleViewModel = moduleViewModel,
            assetItemListViewState = assetItemListViewState,
            identifyFeaturesHelper = identifyFeaturesHelper,
            navigator = navigator,
            onNavigate = { route ->
              if ("/expandableList/{drillDownLevelId}".matchesRouteIgnoringQuery(route)) {
                // Drill-down routes are handled by this navigator, so deeper levels of the
                // expandable list stay inside the sheet.
                navigator.navigate(route)
              } else {
                // Every other route goes to the caller's handler.
                onNavigate(route)
              }
            },
            drillDownNavTitleListState = drillDownNavTitleListState,
            onNavigateForResult = onNavigateForResult,
            showActionButtons = showActionButtons,
            searchText = searchText,
            isFromBottomSheet = true
          )
        }
      }
    },
    modifier = Modifier
      .fillMaxWidth()
      .padding(top = 120.dp),
    scaffoldState = scaffoldState,
    sheetPeekHeight = 350.dp,
    sheetMaxWidth = screenWidthDp().dp,
    sheetDragHandle = {
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .background(ModusTheme.colors.surface),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // The custom handle sits above the title row, and both share the surface-coloured column.
        CustomDragHandle()
        // The count is formatted into a shared string resource. Tapping close only calls
        // closeSheet, so hiding the sheet is left to the caller.
        DragHandleWithTitleAndClose(
          resultsCount = SharedRes.strings.results_with_count_on_right.text(resultsCount),
          isResultsSelected = true,
          onCloseClick = closeSheet
        )
      }
    },
    containerColor = Color.Transparent,
    content = {}
  )
}
