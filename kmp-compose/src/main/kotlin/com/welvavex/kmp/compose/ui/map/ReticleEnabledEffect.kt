/*
 * Turns the reticle on only in draw mode while no pan-to-location mode is active, and writes the
 * result into the shared state.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode

class ReticleEnabledEffect(private val isReticleEnabled: MutableState<Boolean>, private val commonMapUiState: CommonMapUiState, ) {
    fun run(panToLocationMode: PanToLocationMode) {
        // For example, DRAW_MODE with PAN_TO_LOCATION gives false, DRAW_MODE with any other pan
        // mode gives true, and any other map mode gives false.
        val isEnabled = commonMapUiState.mapMode.value == MapMode.DRAW_MODE &&
                panToLocationMode != PanToLocationMode.PAN_TO_LOCATION &&
                panToLocationMode != PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS
        isReticleEnabled.value = isEnabled
    }
}
