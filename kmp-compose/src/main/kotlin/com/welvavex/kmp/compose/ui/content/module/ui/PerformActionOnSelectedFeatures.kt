/*
 * Sends a perform-action event to the identify helper with the activity type's classification id
 * and the selected features.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper

internal fun performActionOnSelectedFeatures(
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    activityType: ActivityTypeDisplayItem,
    selectedFeaturesDelegate: State<List<FeatureItem>>,
) {
    // The selection is read from the State once, at call time, so later changes are not included;
    // a null classification id throws.
    identifyFeaturesHelper.onIdentifyFeaturesEvent(
        IdentifyFeatureUIEvents.performActionOnSelectedFeatures(
            activityType.classificationId!!,
            selectedFeaturesDelegate.value,
        )
    )
}
