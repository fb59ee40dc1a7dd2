/*
 * When a clear is requested and the query succeeded, replaces the saved-query graphics with that
 * result's features and then resets the clear-cache flag.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.QueryResultState
import com.welvavex.data.repository.map.ClearCacheEvent

internal class ClearCacheResetHandler(private val viewModel: MapViewModel) {
    suspend operator fun invoke(pair: Pair<ClearCacheEvent, QueryResultState>) {
        val (clearCache, queryResultState) = pair
        if (!clearCache.shouldClear) return
        if (queryResultState is QueryResultState.Success) {
            viewModel.clearSavedQueryGraphics()
            // Flattens every item list in the result map into one list, e.g. two keys holding 2
            // and 3 items give 5 features.
            viewModel.onMapEvent(MapEvent.SavedQueryFeaturesResult(queryResultState.items.values.flatten()))
            viewModel.assetSearchManager.resetClearCache()
        }
    }
}
