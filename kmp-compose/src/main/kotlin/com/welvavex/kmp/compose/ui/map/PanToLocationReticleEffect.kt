/*
 * Decides whether the reticle is shown whenever the pan-to-location mode changes, and writes the
 * result into the shared flag.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode

class PanToLocationReticleEffect(
    private val commonMapUiState: CommonMapUiState,
    private val isReticleEnabled: MutableState<Boolean>,
) {
    suspend operator fun invoke(panToLocationMode: PanToLocationMode) {
        // Enable or disable the reticle based on the digitize state, the map mode and the pan mode
        isReticleEnabled.value = when {
            // Disabled digitization always hides the reticle. Otherwise it is shown only in draw
            // mode, and only when the view is not following the location, with or without the
            // compass.
            commonMapUiState.isDisableDigitization.value -> false
            commonMapUiState.mapMode.value == MapMode.DRAW_MODE &&
                    panToLocationMode != PanToLocationMode.PAN_TO_LOCATION &&
                    panToLocationMode != PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> true

            else -> false
        }
    }
}
