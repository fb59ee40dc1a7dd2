/*
 * Lays out a module screen as a horizontal split, with an optional left pane beside a map that is
 * always shown. SpiltViewComposable reads moduleSplitContent from the module UI state to pick the
 * left pane: the activity list, the map legend, or nothing. The activity branch hands its
 * arguments to showActivityViewComposable, which passes them on to ActivityView. ShowMapView then
 * puts MapScreen in a weighted Box so the map takes whatever width the left pane leaves.
 * Navigation, bottom sheet and event callbacks are passed in by the caller and handed down
 * unchanged.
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
import com.welvavex.kmp.compose.ui.screens.MapScreen

import moe.tlaster.precompose.navigation.Navigator

object ModuleSplitView {
    /**
     * The path carries a domainItemId placeholder and ends in a question mark; both are kept
     * exactly as written in this string.
     */
    const val route = "/module-split-view/{domainItemId}?"
    const val title = "DomainItem List"

    @Composable
    fun SpiltViewComposable(
        moduleViewModel: ModuleViewModel,
        moduleUiState: ModuleViewState,
        state: DomainItemListViewState,
        assetItemListViewState: AssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        onDomainItemSelected: (item: DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (id: Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemId: Long?,
        mapViewModel: MapViewModel,
        mapViewEnabled: Boolean,
        showBottomSheet: (BottomSheetContent) -> Unit,
        domainItemLazyGridState: LazyGridState,
        onNavigateForResult: suspend (route: String) -> Any,
        onNavigate: (route: String) -> Unit,
        onRaiseEvents: ((listViewEvent: ModuleViewEvents) -> Unit),
        getQuickActionConfig: (typeId: String) -> QuickActionConfig,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator
    ) {
        // Holds the latest mapViewEnabled in a remembered State that is updated on every
        // recomposition, and its value is read below for the map's back button.
        val follow = rememberUpdatedState(newValue = mapViewEnabled)
        // The Row fills the whole screen, and children are placed in order: the chosen left pane
        // first, then the map.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,

            ) {
            (when (moduleUiState.moduleSplitContent) {
                ModuleSplitContent.ActivityView -> {
                    // The parameters are passed by position, so this order must match the
                    // signature of showActivityViewComposable exactly.
                    showActivityViewComposable(
                        moduleViewModel,
                        state,
                        assetItemListViewState,
                        identifyFeaturesHelper,
                        onDomainItemSelected,
                        onViewOnMap,
                        onView3dModels,
                        domainItemLazyGridState,
                        onNavigateForResult,
                        onNavigate,
                        onRaiseEvents,
                        getQuickActionConfig,
                        showActionButtons,
                        selectedTopBarId,
                        assetItemListViewNavigator
                    )
                }

                ModuleSplitContent.MapLegend -> {
                    mapViewModel.run {
                        // Requires the map view model's current UI state to be a CommonMapUiState;
                        // any other type makes this cast throw during composition.
                        val mapUiState = uiState.value as CommonMapUiState
                        // The legend is only shown once it has been loaded
                        mapUiState.mapLegend.collectAsState().value?.let {
                            // collectAsState subscribes to the legend flow, so this recomposes
                            // each time a new legend is emitted.
                            MapLegendComposable.View(
                                it
                            )
                        }
                    }
                }

                // No left pane is drawn, so the weighted map below spans the full Row width.
                ModuleSplitContent.None -> {}
            })

            // Drawn after the when block in every case, so the map is present whichever left pane
            // is chosen.
            ShowMapView(
                domainItemId = domainItemId,
                mapViewModel = mapViewModel,
                follow.value,
                showBottomSheet,
                onNavigateForResult,
                onNavigate
            )
        }
    }

    @Composable
    fun showActivityViewComposable(
        moduleViewModel: ModuleViewModel,
        state: DomainItemListViewState,
        assetItemListViewState: AssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        onDomainItemSelected: (item: DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (id: Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onNavigateForResult: suspend (route: String) -> Any,
        onNavigate: (route: String) -> Unit,
        onRaiseEvents: ((listViewEvent: ModuleViewEvents) -> Unit),
        getQuickActionConfig: (typeId: String) -> QuickActionConfig,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator
    ) {
        // A thin pass-through that renames some arguments: state becomes uiState,
        // domainItemLazyGridState becomes lazyGridState, and assetItemListViewNavigator becomes
        // navigator.
        ActivityView.ActivityViewComposable(
            viewModel = moduleViewModel,
            uiState = state,
            assetItemListViewUiState = assetItemListViewState,
            identifyFeaturesHelper = identifyFeaturesHelper,
            onDomainItemSelected = onDomainItemSelected,
            showActionButtons =showActionButtons,
            onViewOnMap = onViewOnMap,
            onView3dModels = onView3dModels,
            lazyGridState = domainItemLazyGridState,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onRaiseEvents = onRaiseEvents,
            getQuickActionConfig = getQuickActionConfig,
            selectedTopBarId = selectedTopBarId,
            navigator = assetItemListViewNavigator
        )
    }

    /**
     * Declared on RowScope so that Modifier.weight is available, which means it can only be called
     * from inside a Row.
     */
    @Composable
    fun RowScope.ShowMapView(
        domainItemId: Long?,
        mapViewModel: MapViewModel,
        enabled: Boolean,
        showBottomSheet: (BottomSheetContent) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any,
        onNavigate: (route: String) -> Unit
    ){
        // In a Row, children without a weight are measured first and weighted ones share the
        // leftover width. With weight 1f as the only weighted child, the map gets all of it: on a
        // 1000-unit Row with a 400-unit activity pane, the map is 600 units wide.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The enabled flag, which comes from mapViewEnabled, controls the back button, and
            // showBottomSheet is passed as the host for the map's bottom sheets.
            MapScreen.Content(
                domainItemId = domainItemId,
                mapViewModel = mapViewModel,
                showBackButton = enabled,
                bottomSheetHost = showBottomSheet,
                onNavigateToRoute = onNavigate,
                navigateForResult = onNavigateForResult
            )
        }
    }
}
