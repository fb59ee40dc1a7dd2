package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import kotlinx.coroutines.flow.collectLatest

/**
 * Collect the locate on map event from expandable list view model
 * and navigate to feature map edit screen
 */

@Suppress("LongParameterList")
suspend fun collectLocateOnMap(
    expandableListViewModel: ExpandableListViewModel,
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    onNavigateForResult: suspend (gisAssetMapEditJson: String) -> Any?,
) {
    // collectLatest cancels an unfinished locate and navigation when a newer event arrives, so
    // only the latest click is handled.
    expandableListViewModel.locateOnMap.collectLatest { pair ->
        locateSubCategory(
            pair,
            identifyFeaturesHelper,
            expandableListViewModel,
            onNavigateForResult,
        )
    }
}
