package com.welvavex.kmp.compose.ui.map

import com.welvavex.kmp.compose.ui.content.map.MapEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for map events emitted by the map UI.
 * Delegates to [levelSelectedEvent] for LevelSelectedEvent.
 */
internal class MapEventCollector(
    private val viewModel: DesktopMapViewModel
) : FlowCollector<MapEvent> {
    override suspend fun emit(value: MapEvent) {
        // Only LevelSelectedEvent is acted on; every other event is dropped without effect.
        when (value) {
            is MapEvent.LevelSelectedEvent -> {
                viewModel.levelSelectedEvent(value.selectedLevelId)
            }
            else -> {}
        }
    }
}
