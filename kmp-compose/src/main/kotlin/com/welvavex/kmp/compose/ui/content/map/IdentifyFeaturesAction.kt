/*
 * Passes the area and current scale of an identify-features event to the view model.
 */
package com.welvavex.kmp.compose.ui.content.map

class IdentifyFeaturesAction(private val viewModel: MapViewModel, private val event: MapEvent) {
    suspend fun run() {
        // Any other MapEvent type throws ClassCastException here.
        val area = (event as MapEvent.IdentifyFeaturesEvent).area
        val currentScale = event.currentScale
        viewModel.identifyFeatures(area, currentScale)
    }
}
