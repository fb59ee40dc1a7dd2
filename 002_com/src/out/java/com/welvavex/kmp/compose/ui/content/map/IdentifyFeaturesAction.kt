/*
 * Passes an identify request's area and scale on to the view model.
 */
package com.welvavex.kmp.compose.ui.content.map

class IdentifyFeaturesAction(
    private val viewModel: MapViewModel,
    private val mapEvent: MapEvent,
) {

    suspend operator fun invoke() {
        // This cast throws if the stored event is another kind.
        mapEvent as MapEvent.IdentifyFeaturesEvent
        viewModel.identifyFeatures(mapEvent.area, mapEvent.currentScale)
    }
}
