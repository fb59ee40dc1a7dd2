/*
 * Lays out a module screen as one full-size horizontal row with a side pane and an optional map.
 * SplitViewComposable picks the side pane from moduleUiState.moduleSplitContent: the activity
 * list, the map legend, or nothing. When shouldShowMap is true it then adds the map after the
 * pane. ShowActivityViewComposable passes its arguments through to ActivityView and inverts
 * shouldShowMap into that view's pane flag. ShowMapView is declared on RowScope so its weight
 * modifier can claim the width the pane leaves free.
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
 * Holds the screen's title and route pattern next to the composables that draw it.
 */
internal object ModuleSplitView {
    const val title = "DomainItem List"
    /**
     * Navigation pattern whose {domainItemId} segment is filled with the item's id when this
     * screen is opened.
     */
    const val route: String = "/module-split-view/{domainItemId}?"

    /**
     * Callers must pass shouldShowMap and mapViewEnabled separately: the first decides whether the
     * map is composed at all, the second is only handed to the map as its enabled flag.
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
        onViewOnMap: (Long?) -> Unit,
        onView3dModels: () -> Unit,
        domainItemId: Long?,
        mapViewModel: MapViewModel,
        mapViewEnabled: Boolean,
        showBottomSheet: (content: BottomSheetContent) -> Unit,
        domainItemLazyGridState: LazyGridState,
        onNavigateForResult: suspend (route: String) -> Any,
        onNavigate: (newRoute: String) -> Unit,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (id: String) -> QuickActionConfig?,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator,
        shouldShowMap: Boolean
    ) {
        // The delegate always reads the newest mapViewEnabled passed in, so ShowMapView gets the
        // current value on each recomposition.
        val rememberedMapViewEnabled by rememberUpdatedState(mapViewEnabled)
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the side pane depends on moduleSplitContent; the map below is governed by
            // shouldShowMap alone, so any content value can be paired with a visible or hidden
            // map.
            when(moduleUiState.moduleSplitContent) {
                ModuleSplitContent.ActivityView -> {
                    // isGisQueriesSupported is evaluated from moduleUiState here, so ActivityView
                    // receives a plain Boolean instead of the whole module state.
                    ShowActivityViewComposable(
                        moduleViewModel,
                        state,
                        assetItemListViewState,
                        savedQueryAssetListUiState,
                        moduleUiState.isGisQueriesSupported(),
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
                        assetItemListViewNavigator,
                        shouldShowMap
                    )
                }
                ModuleSplitContent.MapLegend -> {
                    // uiState.value is read on each composition and its mapLegend flow is
                    // collected. Calling collectAsState without an initial value requires
                    // mapLegend to be a StateFlow, so its current value is available at once.
                    val mapLegend = mapViewModel.uiState.value.mapLegend
                        .collectAsState().value
                    // A null legend composes nothing, which leaves the pane empty so a shown map
                    // gets the whole row.
                    mapLegend?.let {
                        MapLegendComposable.View(mapLegend)
                    }
                }
                // No side pane. With shouldShowMap true the map fills the row; with it false the
                // row stays empty.
                ModuleSplitContent.None -> {}
            }
            // When this is false, only the side pane is drawn. ShowActivityViewComposable then
            // tells ActivityView to show its activity pane.
            if (shouldShowMap) {
                ShowMapView(
                    domainItemId,
                    mapViewModel,
                    rememberedMapViewEnabled,
                    showBottomSheet,
                    onNavigateForResult,
                    onNavigate
                )
            }
        }
    }

    /**
     * Forwards every argument unchanged except shouldShowMap. That flag becomes
     * shouldShowActivityPane = !shouldShowMap: shouldShowMap true gives false, and false gives
     * true.
     */
    @Composable
    fun ShowActivityViewComposable(
        moduleViewModel: ModuleViewModel,
        state: DomainItemListViewState,
        assetItemListViewState: AssetItemListViewState,
        savedQueryAssetListUiState: SavedQueryAssetItemListViewState,
        isGisQueriesSupported: Boolean,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (Long?) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onNavigateForResult: suspend (route: String) -> Any,
        onNavigate: (newRoute: String) -> Unit,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (id: String) -> QuickActionConfig?,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator,
        shouldShowMap: Boolean,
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
            shouldShowActivityPane = !shouldShowMap
        )
    }

    /**
     * Declared on RowScope because weight exists only inside a Row, so this can be called only
     * from a Row's content, as SplitViewComposable does.
     */
    @Composable
    fun RowScope.ShowMapView(
        domainItemId: Long?,
        mapViewModel: MapViewModel,
        enabled: Boolean,
        showBottomSheet: (BottomSheetContent) -> Unit,
        onNavigateForResult: suspend (String) -> Any,
        onNavigate: (String) -> Unit,
    ) {
        // weight(1f) makes the map the row's flexible child. The row first measures the side pane,
        // and the map then takes all remaining width at full height.
        Box(
            modifier = Modifier.fillMaxHeight().weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The enabled flag and both navigation callbacks go to MapScreen unchanged. Bottom
            // sheets and navigation started from the map go back through the caller's handlers.
            MapScreen.Content(
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                enabled = enabled,
                showBottomSheet = showBottomSheet,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        }
    }
}
