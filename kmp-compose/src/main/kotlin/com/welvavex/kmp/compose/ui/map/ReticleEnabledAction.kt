/*
 * Sets the shared reticle flag from the digitization flag, the current map mode and the
 * pan-to-location mode passed in.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode

// reticle is shown in DRAW_MODE unless digitization is disabled or the map pans to the location
class ReticleEnabledAction(
    private val commonMapUiState: CommonMapUiState,
    private val isReticleEnabled: MutableState<Boolean>
) : suspend (PanToLocationMode) -> Unit {
    override suspend fun invoke(panToLocationMode: PanToLocationMode) {
        isReticleEnabled.value =
            if (commonMapUiState.isDisableDigitization.value) {
                false
            } else {
                // For example, DRAW_MODE with PAN_TO_LOCATION_AND_COMPASS gives false, and
                // DRAW_MODE with any other pan mode gives true; any mode other than DRAW_MODE
                // gives false.
                commonMapUiState.mapMode.value == MapMode.DRAW_MODE && !(panToLocationMode == PanToLocationMode.PAN_TO_LOCATION || panToLocationMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS)
            }
    }
}
