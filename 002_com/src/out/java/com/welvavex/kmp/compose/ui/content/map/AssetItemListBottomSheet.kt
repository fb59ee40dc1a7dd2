/*
 * Shows a bottom sheet listing asset items grouped by layer, and asks the sheet to expand as soon
 * as its content is composed. The header stacks a drag handle over a title row that shows the
 * total result count and a close button wired to closeSheet. The body hands rendering to
 * AssetItemListComposable, passing the current search text from the view model. Drill-down routes
 * go to the sheet's navigator and every other route goes to the caller's onNavigate. The
 * scaffold's main content lambda is empty, so the sheet is the only visible content.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.AssetItemListView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import moe.tlaster.precompose.navigation.Navigator

/**
 * The caller owns scaffoldState and bottomSheetScope, so it can also expand, collapse or hide the
 * same sheet from outside this composable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssetItemsListBottomSheet(
    moduleViewModel: ModuleViewModel,
    assetItemListViewState: AssetItemListViewState,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    scaffoldState: BottomSheetScaffoldState,
    navigator: Navigator,
    bottomSheetScope: CoroutineScope,
    drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
    onNavigate: (route: String) -> Unit,
    onNavigateForResult: suspend (route: String) -> Any,
    showActionButtons: Boolean,
    closeSheet: () -> Unit,
){
    // Adds up the item counts of every layer list. For example, layers holding 3 and 2 items give
    // 5, and an empty map gives 0. Because this reads state, the title recomposes when the lists
    // change.
    val resultsCount by derivedStateOf {
        assetItemListViewState.assetItemListByLayers.values.sumOf { list ->
            list.size
        }
    }
    // The sheet rests at a 350dp peek height until the launched expand() call moves it to the
    // expanded position.
    BottomSheetScaffold(
        sheetContent = {
            LaunchedEffect(Unit) {
                bottomSheetScope.launch {
                    // expand() suspends until the sheet finishes animating, so it is launched in
                    // bottomSheetScope; it runs once when this sheet content enters composition.
                    scaffoldState.bottomSheetState.expand()
                }
            }
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 16.dp)
                    .background(ModusTheme.colors.background),
                contentAlignment = Alignment.TopStart,
            ) {
                // Collecting the search flow as state means each new search value recomposes the
                // list with the latest text passed in.
                val searchText by moduleViewModel.searchText.collectAsState()
                AssetItemListView.AssetItemListComposable(
                    moduleViewModel,
                    assetItemListViewState,
                    identifyFeaturesHelper,
                    navigator,
                    { route ->
                        // Drill-down routes are handled by the sheet's own navigator
                        if ("/expandableList/{drillDownLevelId}" matchesRouteIgnoringQuery route) {
                            navigator.navigate(route)
                        } else {
                            // Any route that does not match the drill-down pattern is passed out
                            // to the caller, which decides how to leave the sheet.
                            onNavigate(route)
                        }
                    },
                    drillDownNavTitleListState,
                    onNavigateForResult,
                    showActionButtons,
                    searchText,
                    isBottomSheet = true
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
        scaffoldState = scaffoldState,
        sheetPeekHeight = 350.dp,
        sheetDragHandle = {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(ModusTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The custom handle is drawn first so it sits above the title row in the
                // top-aligned column.
                CustomDragHandle()
                // The close button calls closeSheet directly, so this composable does not change
                // the sheet state itself on close.
                DragHandleWithTitleAndClose(
                    middleTitle = text(SharedRes.strings.results_with_count_on_right, resultsCount),
                    shouldShowCloseButton = true,
                    onCloseClick = closeSheet
                )
            }
        }
    ) {}
}
