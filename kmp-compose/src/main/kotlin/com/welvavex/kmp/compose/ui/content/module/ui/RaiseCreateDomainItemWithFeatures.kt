/*
 * Turns an optional pair of classification id and selected feature items into a create-domain-item
 * event raised on the module view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal fun raiseCreateDomainItemWithFeatures(
    moduleViewModel: ModuleViewModel,
    selectedFeaturesByClassification: Pair<String, List<FeatureItem>>?
) {
    // A null pair raises no event; an empty feature list is still forwarded.
    selectedFeaturesByClassification?.let { (classificationId, featureItems) ->
        moduleViewModel.raiseEvent(
            ModuleViewEvents.OnCreateDomainItemWithFeaturesEvent(
                classificationId,
                featureItems
            )
        )
    }
}
