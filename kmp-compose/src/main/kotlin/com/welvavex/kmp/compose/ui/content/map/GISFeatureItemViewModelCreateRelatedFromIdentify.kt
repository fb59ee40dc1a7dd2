/*
 * Creates a related domain item from an identify event using the selected features. If none are
 * selected, it uses featureItem alone, or an empty list when that is null.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents

internal suspend fun GISFeatureItemViewModel.createRelatedFromIdentify(event: IdentifyFeatureUIEvents){
    val selectedFeatures =
        identifyFeaturesHelper.selectedFeatures.value.takeIf { it.isNotEmpty() } ?: listOfNotNull(
            featureItem
        )
    // Only an OnCreateRelatedActivityEvent is valid here; any other event throws on this cast.
    createDomainItemWithFeaturesAction(
        (event as IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent).classificationId,
        selectedFeatures,
        true
    )
}
