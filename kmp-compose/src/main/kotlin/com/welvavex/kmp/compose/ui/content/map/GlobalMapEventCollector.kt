package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.GlobalState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles global map events from shared state.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class GlobalMapEventCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<GlobalMapEvent> {
    /**
     * Processes global map events.
     *
     * @param value Global map event to handle
     */
    override suspend fun emit(value: GlobalMapEvent) {
        // Only ResetMapDataSource is handled; every other event is ignored.
        when (value) {
            is GlobalMapEvent.ResetMapDataSource -> {
                 // Without a current application ID the datasource stays unchanged, and the reset
                 // is dropped, not deferred.
                 if (GlobalState.currentApplicationId != null) {
                    viewModel.setOrUpdateMapDatasource()
                }
            }

            else -> {
                // No action
            }
        }
    }
}
