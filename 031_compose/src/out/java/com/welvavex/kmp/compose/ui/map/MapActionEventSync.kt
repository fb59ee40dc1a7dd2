/*
 * Suspends while collecting the UI state's model-to-UI event flow, passing every event to a
 * MapActionEventCollector bound to this MapView state and save callback.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState

suspend fun mapActionEventSync(
    commonMapUiState: CommonMapUiState,
    mapView: MutableState<MapView?>,
    onSave: (Any) -> Unit
) {
    commonMapUiState.modelToUiEventFlow.collect(MapActionEventCollector(mapView, onSave))
}
