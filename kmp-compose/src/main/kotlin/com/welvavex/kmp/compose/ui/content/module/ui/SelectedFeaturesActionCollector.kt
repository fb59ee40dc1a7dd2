/*
 * Turns a selected location-type description and feature list into a
 * create-domain-item-with-features event on the view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal suspend fun performSelectedFeaturesAction(
    moduleViewModel: ModuleViewModel,
    selectedFeatures: Pair<String, List<FeatureItem>>?
) {
    // A null pair raises no event, but an empty feature list is still forwarded.
    selectedFeatures?.let { (locationTypeDescription, featureItems) ->
        moduleViewModel.raiseEvent(
            ModuleViewEvents.OnCreateDomainItemWithFeaturesEvent(
                locationTypeDescription,
                featureItems
            )
        )
    }
}
