package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.navigation.Navigator

/**
 * Wraps the chosen FeatureTypeData in a SelectFeaturesType event and hands it to raiseMapEvent; no
 * map state is touched here.
 */
private fun selectFeaturesType(
    raiseMapEvent: (MapEvent) -> Unit,
    it: FeatureTypeData
) {
    raiseMapEvent(
        MapEvent.SelectFeaturesType(
            it
        )
    )
}

/**
 * Passes the string through unchanged, so any empty or duplicate handling is left to
 * onCreateActivityTrackAnalytics.
 */
private fun createActivityTrackAnalytics(mapViewModel: MapViewModel, it: String) {
    mapViewModel.onCreateActivityTrackAnalytics(it)
}

/**
 * When called during composition, this read subscribes the calling scope to the state, so that
 * scope recomposes on every new AssetItemListViewState.
 */
private fun assetItemListState(assetItemListViewState: State<AssetItemListViewState>) =
    assetItemListViewState.value

/**
 * The same read tracking applies to the saved-query list state.
 */
private fun savedQueryAssetListState(savedQueryAssetListUiState: State<SavedQueryAssetItemListViewState>) =
    savedQueryAssetListUiState.value

/**
 * Returns the current QueryState; later changes reach the caller only through recomposition.
 */
private fun selectedQueryState(selectedQueryUiState: State<QueryState>) =
    selectedQueryUiState.value

// Restarts BottomSheetScaffoldContent with the same arguments on recomposition.
@Composable
private fun bottomSheetScaffoldContentUpdate(
    sheetContent: BottomSheetContent,
    closeSheet: () -> Unit,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    bottomSheetScope: CoroutineScope,
    mapViewModel: MapViewModel,
    peekHeight: MutableState<Dp>,
    moduleViewModel: ModuleViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: (title: String, data: Any?) -> Unit,
    bottomSheetNavigator: Navigator,
    raiseMapEvent: (MapEvent) -> Unit
) = BottomSheetScaffoldContent(
    sheetContent = sheetContent,
    closeSheet = closeSheet,
    bottomSheetScaffoldState = bottomSheetScaffoldState,
    bottomSheetScope = bottomSheetScope,
    mapViewModel = mapViewModel,
    peekHeight = peekHeight,
    moduleViewModel = moduleViewModel,
    onNavigate = onNavigate,
    onNavigateForResult = onNavigateForResult,
    bottomSheetNavigator = bottomSheetNavigator,
    raiseMapEvent = raiseMapEvent
)
