/*
 * Handles a barcode-scan signal. If exactly one asset item is loaded, it opens that item's feature
 * detail; otherwise it switches to the assets tab and opens the asset list bottom sheet. The class
 * is itself a suspend (Boolean) -> Unit, so it can be called directly with the flag. It reads the
 * Compose State holders each time it is called, so it always uses the current list, tab and top
 * bar values.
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

class ModuleViewBarcodeHandler(
    private val moduleViewModel: ModuleViewModel,
    private val mapViewModel: MapViewModel,
    private val onNavigate: (String) -> Unit,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val assetListUiState: State<AssetItemListViewState>,
    private val state: State<ModuleViewState>,
    private val topAppBarUiState: State<TopAppBarState>
) : suspend (Boolean) -> Unit {

    /**
     * Does nothing when the flag is false, so the event is neither reset nor handled.
     */
    override suspend fun invoke(barcodeEventEnabled: Boolean) {
        // Handle event
        if (barcodeEventEnabled) {
            // The event is reset before it is acted on, so the reset still happens if the
            // navigation below suspends or throws.
            moduleViewModel.resetBarcodeEvent()

            // Get list of Asset items
            val assetItems = assetListUiState.value.assetItemListByLayers.values.flatten()
            // Items from every layer are merged into one list before counting. For example, two
            // layers with one item each give a count of 2 and take the bottom-sheet branch. An
            // empty list also takes that branch.
            if (assetItems.count() == 1) {

                // NOTE - Only one item in list, hence, simply navigate to its feature detail

                // Get Single item
                val singleAssetItem = assetItems[0]

                // Get Identify Feature Helper
                val isMapView = state.value.selectedTabIndex == ModuleViewScreens.MAP.ordinal
                // The helper is chosen by the selected tab, and isMapView is true only when the
                // tab index equals MAP's ordinal.
                val identifyFeatureHelper = getIdentifyFeaturesHelper(moduleViewModel, mapViewModel, isMapView)

                // Navigate to Feature Detail
                identifyFeatureHelper.onIdentifyFeaturesEvent(
                    IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen(
                        feature = singleAssetItem,
                        navigateToMapScreen = false,
                        onNavigate = onNavigate,
                        onNavigateForResult = onNavigateForResult
                    )
                )
            } else {
                // Switch to Asset List Tab & Only after that, display BottomSheet on top of Asset List
                moduleViewModel.raiseEvent(event = ModuleViewEvents.TabSelectedEvent(
                    tab = topAppBarUiState.value.tabs.first { it.id == TobBarTab.ASSETS.id },
                    itemByLayers = assetListUiState.value.assetItemListByLayers,
                    doOnTabSelected = { moduleViewModel.raiseEvent(ModuleViewEvents.OpenAssetItemListBottomSheet) })
                )
            }
        }
    }
}
