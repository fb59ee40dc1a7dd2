/*
 * Starts creating a related activity from the identify-features panel. It uses the classification
 * id carried by the event and the currently selected features.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents

internal class GISFeatureItemViewModelIdentifyFeatureResultsSelection(
    private val viewModel: GISFeatureItemViewModel,
    private val event: IdentifyFeatureUIEvents
) {
    suspend operator fun invoke() {
        val featureItems = viewModel.identifyFeaturesHelper.selectedFeatures.value
        // The event must be an OnCreateRelatedActivityEvent or the cast throws. An empty selection
        // falls back to the view model's own feature item, or to an empty list if that is null.
        viewModel.createDomainItemWithFeaturesAction(
            (event as IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent).classificationId,
            featureItems.ifEmpty { listOfNotNull(viewModel.featureItem) },
            true
        )
    }
}
