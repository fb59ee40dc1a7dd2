/*
 * Chooses which of three list panes the module's activity screen shows, and sizes that pane for
 * the device. ActivityViewComposable reads the search text and the selected query state from the
 * view model as Compose state, so a change to either one recomposes the screen and can switch
 * panes. It picks an asset list, a saved-query asset list or a domain item list. It hands that
 * pane its own view state and callbacks through one of the three Show helpers, each of which wraps
 * the list in a Box with the shared size modifier. Only the chosen pane is composed at a time.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.DEFAULT_QUERY_ID
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.SavedQueryAssetItemListViewState

import moe.tlaster.precompose.navigation.Navigator

/**
 * Keeps the screen's route together with the composables that draw it.
 */
object ActivityView {
    /**
     * Route string for the activity view; being internal, it is visible only within this module.
     */
    internal const val route = "/activity-view"

    /**
     * Most parameters pass straight through to a single pane. For example, onViewOnMap and
     * onView3dModels reach only the domain item list, and assetItemListViewNavigator and
     * identifyFeaturesHelper reach only the asset list. overrideFillMaxWidth defaults to false, so
     * on non-phone devices the pane keeps its fixed width unless a caller asks otherwise.
     */
    @Composable
    fun ActivityViewComposable(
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
        onNavigateForResult: suspend (route: String) -> Any?,
        onNavigate: (route: String) -> Unit,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (classificationId: String) -> QuickActionConfig,
        showActionButtons: Boolean,
        selectedTopBarId: String,
        assetItemListViewNavigator: Navigator,
        overrideFillMaxWidth: Boolean = false
    ) {
        // Collected as state so that a change in search text recomposes this function and can move
        // the screen from the saved-query list to the asset list.
        val searchText by moduleViewModel.searchText.collectAsState()
        val selectedQueryState by moduleViewModel.selectedQueryUiState.collectAsState()
        // Only a phone counts as compact; every other device type gets the narrow pane unless
        // overridden.
        val isCompactScreen = deviceType() == DeviceType.PHONE

        // Phones, or callers passing overrideFillMaxWidth, get a pane that fills all the space;
        // for example, a tablet with the default false gets a full-height column 350 dp wide.
        val modifier = if (isCompactScreen || overrideFillMaxWidth) Modifier.fillMaxSize() else Modifier.fillMaxHeight().width(350.dp)

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // An unsaved GIS query with search text, or the assets tab, shows the asset list
            if ((isGisQueriesSupported && selectedQueryState.isGisQuery && selectedQueryState.queryId == DEFAULT_QUERY_ID && searchText != "") ||
                selectedTopBarId == TobBarTab.ASSETS.id
            ) {
                // This branch is also taken when GIS queries are unsupported, as long as the
                // assets tab is selected, because that tab test is ORed with the whole GIS
                // condition.
                ShowAssetItemListView(
                    modifier,
                    moduleViewModel,
                    assetItemListViewState,
                    identifyFeaturesHelper,
                    assetItemListViewNavigator,
                    onNavigate,
                    onNavigateForResult,
                    showActionButtons
                )
            } else if (isGisQueriesSupported) {
                // Reached when GIS queries are supported, the assets tab is not selected, and the
                // GIS test fails. That happens when the query is not a GIS query, its id differs
                // from DEFAULT_QUERY_ID, or the search text is empty.
                ShowSavedQueriesAssetListView(
                    modifier,
                    moduleViewModel,
                    savedQueryAssetListUiState,
                    onNavigate,
                    onNavigateForResult
                )
            } else {
                // Fallback when GIS queries are unsupported and the assets tab is not selected.
                ShowDomainItemListView(
                    modifier,
                    state,
                    onDomainItemSelected,
                    onViewOnMap,
                    onView3dModels,
                    domainItemLazyGridState,
                    onRaiseEvents,
                    getQuickActionConfig
                )
            }
        }


    }

    /**
     * Wraps the domain item list in a Box that uses the caller's size modifier, and always passes
     * isBottomSheet = false.
     */
    @Composable
    fun RowScope.ShowDomainItemListView(
        modifier: Modifier,
        state: DomainItemListViewState,
        onDomainItemSelected: (DomainItemListDisplayItem) -> Unit,
        onViewOnMap: (Long) -> Unit,
        onView3dModels: () -> Unit,
        domainItemLazyGridState: LazyGridState,
        onRaiseEvents: (ModuleViewEvents) -> Unit,
        getQuickActionConfig: (classificationId: String) -> QuickActionConfig
    ) {
        Box(modifier) {
            DomainItemListView.DomainItemListComposable(
                state = state,
                onDomainItemSelected = onDomainItemSelected,
                onViewOnMap = onViewOnMap,
                onView3dModels = onView3dModels,
                domainItemLazyGridState = domainItemLazyGridState,
                onRaiseEvents = { event -> onRaiseEvents(event) },
                getQuickActionConfig = { classificationId -> getQuickActionConfig(classificationId) },
                isBottomSheet = false
            )
        }
    }

    /**
     * Wraps the saved-query asset list in a Box the same way, passing the view model and both
     * navigation callbacks through unchanged.
     */
    @Composable
    fun ShowSavedQueriesAssetListView(
        modifier: Modifier,
        moduleViewModel: ModuleViewModel,
        state: SavedQueryAssetItemListViewState,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        Box(modifier) {
            SavedQueryAssetItemListView.SavedQueryAssetItemListComposable(
                moduleViewModel,
                state,
                onNavigate,
                onNavigateForResult
            )
        }
    }

    /**
     * Wraps the asset list in a Box. The drill-down titles are read from identifyFeaturesHelper at
     * this point and passed in alongside the helper itself.
     */
    @Composable
    fun ShowAssetItemListView(
        modifier: Modifier,
        moduleViewModel: ModuleViewModel,
        state: AssetItemListViewState,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        navigator: Navigator,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        showActionButtons: Boolean
    ) {
        Box(modifier) {
            // Collected again inside the Box, so this helper takes the current search text from
            // the view model itself rather than from its caller.
            val searchText by moduleViewModel.searchText.collectAsState()
            // The positional arguments must stay in this order; only searchText and isBottomSheet
            // are named, and isBottomSheet is always false here.
            AssetItemListView.AssetItemListComposable(
                moduleViewModel,
                state,
                identifyFeaturesHelper,
                navigator,
                onNavigate,
                identifyFeaturesHelper.drillDownNavTitles,
                { route -> onNavigateForResult(route) },
                showActionButtons,
                searchText = searchText,
                isBottomSheet = false
            )
        }
    }
}
