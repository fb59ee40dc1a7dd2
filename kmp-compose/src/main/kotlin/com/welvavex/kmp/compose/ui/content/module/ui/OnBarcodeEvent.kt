/*
 * Acts on a finished barcode lookup by taking the user to the matching assets. When a barcode was
 * found, it first clears the pending barcode event, then flattens the asset lists of all layers
 * into one list. Exactly one asset opens its feature detail screen through the identify-features
 * helper, with the map-tab flag taken from the selected tab index. Zero or several assets select
 * the assets tab, and that tab's search-change callback opens the asset list bottom sheet. When no
 * barcode was found, nothing happens.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.AssetItemListViewState
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ModuleViewState
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState

internal suspend fun onBarcodeEvent(
    barcodeFound: Boolean,
    moduleViewModel: ModuleViewModel,
    mapViewModel: MapViewModel,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
    assetListUiState: State<AssetItemListViewState>,
    moduleViewState: State<ModuleViewState>,
    topAppBarUiState: State<TopAppBarState>,
) {
    if (barcodeFound) {
        moduleViewModel.resetBarcodeEvent()
        // Example: layer A holding one asset and layer B holding none flatten to a single item, so
        // the detail path runs.
        val assetListItems = assetListUiState.value.assetItemListByLayers.values.flatten()
        // If there is only one item, then open this item in the Feature Detail
        if (assetListItems.size == 1) {
            val item = assetListItems[0]
            getIdentifyFeaturesHelper(
                moduleViewModel = moduleViewModel,
                mapViewModel = mapViewModel,
                isBottomBarMapTabSelected = moduleViewState.value.selectedTabIndex == ModuleViewScreens.MAP.ordinal
            ).onIdentifyFeaturesEvent.invoke(
                IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                    item,
                    false,
                    onNavigate,
                    onNavigateForResult
                )
            )
        } else {
            // select Assets Tab
            val tabItem =
                topAppBarUiState.value.tabs.first { it.id == TobBarTab.ASSETS.id }
            // The current per-layer map goes along with the tab, and the bottom sheet opens only
            // when the view model runs the callback.
            moduleViewModel.raiseEvent(
                ModuleViewEvents.TabSelectedEvent(
                    tabItem,
                    assetListUiState.value.assetItemListByLayers,
                    executeSearchOnChange = {
                        moduleViewModel.raiseEvent(ModuleViewEvents.OpenAssetItemListBottomSheet)
                    }
                )
            )
        }
    }
}
