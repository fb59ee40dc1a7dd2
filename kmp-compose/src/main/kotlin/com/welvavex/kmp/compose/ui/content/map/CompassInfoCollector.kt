/*
 * Merges incoming compass readings into the compass info held in the map view model's UI state.
 * Readings with neither update flag set are skipped. Otherwise bearing and true north come from
 * the new value, and each distance text keeps its earlier value wherever the new one is null.
 */
package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Processes compass information updates.
 *
 * @param viewModel Parent ViewModel for dependency access
 */
internal class CompassInfoCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<CompassInfo> {
    /**
     * Updates compass info state if any values changed.
     *
     * @param value New compass information
     */
    override suspend fun emit(value: CompassInfo) {
        // When both flags are false the stored info stays unchanged, even if the bearing differs.
        if (value.updateBearing || value.updateDistance) {
            val compassInfoFlow = viewModel._uiState.value.compassInfoFlow
            compassInfoFlow.update {
                // For example, a null new lineDistanceText keeps the old text, while a non-null
                // one replaces it.
                CompassInfo(
                    bearingDegressFromVertical = value.bearingDegressFromVertical,
                    trueNorthFromVertical = value.trueNorthFromVertical,
                    longitudeDistanceText = value.longitudeDistanceText
                        ?: it?.longitudeDistanceText,
                    latitudeDistanceText = value.latitudeDistanceText
                        ?: it?.latitudeDistanceText,
                    longitudeDistanceLabelText = value.longitudeDistanceLabelText
                        ?: it?.longitudeDistanceLabelText,
                    latitudeDistanceLabelText = value.latitudeDistanceLabelText
                        ?: it?.latitudeDistanceLabelText,
                    lineDistanceText = value.lineDistanceText
                        ?: it?.lineDistanceText
                )
            }
        }
    }
}
