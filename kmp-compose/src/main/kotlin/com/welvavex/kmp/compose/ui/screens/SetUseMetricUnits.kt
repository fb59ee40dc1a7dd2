/*
 * Writes the given flag straight into the view model's metric units state.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

suspend fun setUseMetricUnits(
    mapViewModel: MapViewModel,
    useMetricsValue: Boolean,
) {
    mapViewModel.useMetricUnits.value = useMetricsValue
}
