/*
 * Handles global map events. Only ResetMapDataSource has an effect, and only while an application
 * is selected.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.GlobalState
import kotlinx.coroutines.flow.FlowCollector

class GlobalMapEventCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<GlobalMapEvent> {

    override suspend fun emit(value: GlobalMapEvent) {
        when (value) {
            is GlobalMapEvent.ResetMapDataSource -> {
                // When there is no current application id, the reset is ignored.
                if (GlobalState.currentApplicationId != null) {
                    viewModel.setOrUpdateMapDatasource()
                }
            }

            else -> {}
        }
    }
}
