/*
 * Routes every model-to-UI event from the common map state to a MapActionEventCollector, passing
 * along the save callback that capture events hand to onCaptureActionEvent.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState

suspend fun collectModelToUiEvents(commonMapUiState: CommonMapUiState,
                                   mapView: MutableState<MapView?>,
                                   onSave: (Any) -> Unit
) {
    commonMapUiState.modelToUiEventFlow.collect(
        MapActionEventCollector(mapView, onSave)
    )
}
