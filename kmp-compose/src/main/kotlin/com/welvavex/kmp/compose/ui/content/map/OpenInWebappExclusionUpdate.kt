/*
 * Asks the view model's identifyFeaturesHelper whether open-in-webapp should be shown, suspending
 * for the answer, and stores it in excludedForConstruct.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState

internal class OpenInWebappExclusionUpdate(
    private val mapViewModel: MapViewModel,
    private val excludedForConstruct: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        val show = mapViewModel.identifyFeaturesHelper.shouldShowOpenInWebapp()
        excludedForConstruct.value = show
    }
}
