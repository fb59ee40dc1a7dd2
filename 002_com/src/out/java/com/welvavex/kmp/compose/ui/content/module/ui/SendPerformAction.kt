/*
 * Asks the identify helper to perform an activity type's action on the features that are selected
 * at call time.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper

internal fun sendPerformAction(
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    activityType: ActivityTypeDisplayItem,
    selectedFeatures: State<List<FeatureItem>>,
) {
    // `classificationId` must be non-null or this throws. The current value of the selection list
    // is taken when the function is called.
    identifyFeaturesHelper.onIdentifyFeaturesEvent(
        IdentifyFeatureUIEvents.performActionOnSelectedFeatures(
            classificationId = activityType.classificationId!!,
            selectedFeatures = selectedFeatures.value,
        )
    )
}
