/*
 * Runs an asset search for a text, reusing the view model's cached per-layer results when present,
 * else starting a new search.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.kmp.util.info

class StartAssetSearchAction(
    private val viewModel: ModuleViewModel,
    private val searchText: String,
    private val offlineMapAvailable: Boolean
) {

    suspend operator fun invoke() {
        if (viewModel.assetSearchQueryResult.containsKey(key = searchText)) {
            info("assetSearchQueryResult containsKey = $searchText loading from cache")
            // The search text is both the cache key and the layer name; a null cached value
            // becomes an empty map.
            viewModel.assetSearchManager.updateFeatureItemsByLayerName(
                layerName = searchText,
                items = viewModel.assetSearchQueryResult[searchText]
                    ?: emptyMap()
            )
            // On a cache hit no search runs, so completion is signalled here.
            viewModel.assetSearchManager.searchComplete()
        } else {
            info("initiate search containsKey = $searchText")
            // The search runs online only when no offline map is available.
            viewModel.assetSearchManager.searchAsset(
                searchText = searchText,
                isOnline = !offlineMapAvailable
            )
        }
    }
}
