/*
 * Merges incoming compass readings into the UI state's compass flow and skips readings that flag
 * neither a bearing update nor a distance update.
 */
package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class CompassInfoCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<CompassInfo> {

    override suspend fun emit(value: CompassInfo) {
        if (value.updateBearing || value.updateDistance) { // only update if needed
            // Reads the private _uiState and assumes it holds a CommonMapUiState; any other type
            // throws ClassCastException.
            val flow = (viewModel._uiState.value as CommonMapUiState).compassInfoFlow
            // Bearing and true north always take the new values. Each text field keeps its
            // previous value when the new one is null, so a bearing-only reading with null texts
            // leaves the last distance labels shown.
            flow.update { prev ->
                CompassInfo(
                    bearingDegressFromVertical = value.bearingDegressFromVertical,
                    trueNorthFromVertical = value.trueNorthFromVertical,
                    longitudeDistanceText = value.longitudeDistanceText
                        ?: prev?.longitudeDistanceText,
                    latitudeDistanceText = value.latitudeDistanceText
                        ?: prev?.latitudeDistanceText,
                    longitudeDistanceLabelText = value.longitudeDistanceLabelText
                        ?: prev?.longitudeDistanceLabelText,
                    latitudeDistanceLabelText = value.latitudeDistanceLabelText
                        ?: prev?.latitudeDistanceLabelText,
                    lineDistanceText = value.lineDistanceText
                        ?: prev?.lineDistanceText
                )
            }
        }
    }
}
