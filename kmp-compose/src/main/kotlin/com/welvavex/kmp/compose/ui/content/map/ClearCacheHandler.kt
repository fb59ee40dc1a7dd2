package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.QueryResultState

/**
 * Handles clear cache state from asset search manager.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class ClearCacheHandler(
    private val viewModel: MapViewModel,
) {
    /**
     * Processes clear cache state and updates queried features if needed.
     *
     * @param state Pair of shouldClearCache flag and query result state
     */
    suspend fun handle(state: Pair<Boolean, QueryResultState>) {

        if (state.first) {
            // A non-Success result leaves the clear flag set, so a later Success emission still
            // triggers the redraw.
            if (state.second is QueryResultState.Success) {
                viewModel.clearSavedQueryGraphics()
                viewModel.onMapEvent(MapEvent.SavedQueryFeaturesResult((state.second as QueryResultState.Success).items.values.flatten()))
                // Reset runs last, only after the saved graphics are replaced.
                viewModel.assetSearchManager.resetClearCache()
            }
        }

    }
}
