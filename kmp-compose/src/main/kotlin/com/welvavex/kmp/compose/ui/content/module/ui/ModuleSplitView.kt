/*
 * Lays out a module screen as a full-size row: an optional side pane on the left and a map on the
 * right. SplitViewComposable chooses the side pane from moduleUiState.moduleSplitContent. The pane
 * is either the activity list, reached through showActivityViewComposable, or the map legend read
 * from the map view model's state, or nothing. SplitViewComposable then always adds ShowMapView as
 * the last child, and its weight makes the map fill whatever width the pane leaves. Navigation
 * callbacks, bottom-sheet handling and the map view model reach the map screen unchanged.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapLegendComposable
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState
import com.welvavex.kmp.compose.ui.screens.MapScreen

import moe.tlaster.precompose.navigation.Navigator

/**
 * Holds only constants and composable functions, so no state is kept between calls. Every value
 * arrives through parameters on each recomposition.
 */
object ModuleSplitView {
    const val title = "DomainItem List"
    /**
     * The route has a domainItemId placeholder, and the same id reaches SplitViewComposable as a
     * nullable Long that is passed on to the map.
     */
    const val route = "/module-split-view/{domainItemId}?"

    /**
    Shows the selected split content (activity view or map legend) next to the map in a centered row.
     */
    @Composable
    fun SplitViewComposable(
        moduleViewModel: ModuleViewModel,
        moduleUiState: ModuleViewState,
        state: DomainItemListViewState,
        assetItemListViewState: AssetItemListViewState,
        savedQueryAssetListUiState: SavedQueryAssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemId: Long?,
        mapViewModel: MapViewModel,
        mapViewEnabled: Boolean,
        showBottomSheet: (BottomSheetContent) -> Unit,
        domainItemLazyGridState: LazyGridState,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (String) -> QuickActionConfig,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator,
    ) {
        // Delegated with by, so each read gives the newest mapViewEnabled passed in on the latest
        // recomposition.
        val rememberMapViewEnabled by rememberUpdatedState(mapViewEnabled)
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The when covers all three ModuleSplitContent cases named here. Whichever one is
            // chosen, the map below is still composed.
            when(moduleUiState.moduleSplitContent) {
                ModuleSplitContent.ActivityView -> {
                    // isGisQueriesSupported is taken out of moduleUiState here, because the
                    // activity view gets separate flags rather than the whole module state.
                    showActivityViewComposable(
                        moduleViewModel, state, assetItemListViewState, savedQueryAssetListUiState, moduleUiState.isGisQueriesSupported, identifyFeaturesHelper, onDomainItemSelected,
                        onViewOnMap, onView3dModels, domainItemLazyGridState,
                        onNavigateForResult,onNavigate,
                        onRaiseEvents,
                        getQuickActionConfig,
                        showActionButtons,
                        selectedTopBarId,
                        assetItemListViewNavigator,
                    )
                }
                ModuleSplitContent.MapLegend -> {
                    // The cast requires the map view model's current uiState to be a
                    // CommonMapUiState, or it throws ClassCastException. collectAsState with no
                    // initial value reads the legend holder's current value and recomposes this
                    // branch when it changes.
                    val mapLegend by (mapViewModel.uiState.value as CommonMapUiState).mapLegend.collectAsState()
                    // A null legend draws nothing, so the weighted map takes the full row width,
                    // just as in the None case.
                    mapLegend?.let {
                        MapLegendComposable.View(mapLegend = it)
                    }
                }
                ModuleSplitContent.None -> {
                    // no-op
                }
            }
            // ShowMapView has a RowScope receiver, so it can only be called inside this Row. Its
            // weight(1f) means Compose measures the side pane first and gives the map the width
            // left over. For example, in a 1200-wide row where the pane asks for 400, the map gets
            // 800.
            ShowMapView(
                domainItemId = domainItemId,
                mapViewModel = mapViewModel,
                enabled = rememberMapViewEnabled,
                showBottomSheet = showBottomSheet,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
            )
        }
    }

    /**
     * Forwards every parameter to ActivityView.ActivityViewComposable by name and adds no logic of
     * its own.
     */
    @Composable
    fun showActivityViewComposable(
        moduleViewModel: ModuleViewModel,
        state: DomainItemListViewState,
        assetItemListViewState: AssetItemListViewState,
        savedQueryAssetListUiState: SavedQueryAssetItemListViewState,
        isGisQueriesSupported: Boolean,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (String) -> QuickActionConfig,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator,
    ) {
        ActivityView.ActivityViewComposable(
            moduleViewModel = moduleViewModel,
            state = state,
            assetItemListViewState = assetItemListViewState,
            savedQueryAssetListUiState = savedQueryAssetListUiState,
            isGisQueriesSupported = isGisQueriesSupported,
            identifyFeaturesHelper = identifyFeaturesHelper,
            onDomainItemSelected = onDomainItemSelected,
            onViewOnMap = onViewOnMap,
            onView3dModels = onView3dModels,
            domainItemLazyGridState = domainItemLazyGridState,
            onNavigateForResult = onNavigateForResult,
            onNavigate = onNavigate,
            onRaiseEvents = onRaiseEvents,
            getQuickActionConfig = getQuickActionConfig,
            showActionButtons = showActionButtons,
            selectedTopBarId = selectedTopBarId,
            assetItemListViewNavigator = assetItemListViewNavigator,
        )
    }

    /**
     * The RowScope receiver is what makes Modifier.weight available inside this function.
     */
    @Composable
    fun RowScope.ShowMapView(
        domainItemId: Long?,
        mapViewModel: MapViewModel,
        enabled: Boolean,
        showBottomSheet: (content: BottomSheetContent) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit,
    ) {
        // fillMaxHeight plus weight(1f) stretches the map box to the row's full height and to all
        // width left by unweighted siblings. TopStart pins the map content to the top-left corner
        // of that area.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // The enabled flag, bottom-sheet callback and both navigation callbacks reach the map
            // screen exactly as received from SplitViewComposable.
            MapScreen.Content(
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                enabled = enabled,
                showBottomSheetContent = showBottomSheet,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
            )
        }
    }
}
