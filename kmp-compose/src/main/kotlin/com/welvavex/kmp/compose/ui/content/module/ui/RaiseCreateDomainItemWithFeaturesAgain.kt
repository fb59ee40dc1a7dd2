/*
 * Raises the same create-domain-item event as raiseCreateDomainItemWithFeatures from an optional
 * pair of classification id and feature items.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

internal fun raiseCreateDomainItemWithFeaturesAgain(
    moduleViewModel: ModuleViewModel,
    selectedFeaturesByClassification: Pair<String, List<FeatureItem>>?
) {
    // Nothing is raised when the pair is null; the list is passed as given, even if empty.
    selectedFeaturesByClassification?.let { (classificationId, featureItems) ->
        moduleViewModel.raiseEvent(
            ModuleViewEvents.OnCreateDomainItemWithFeaturesEvent(
                classificationId,
                featureItems
            )
        )
    }
}
