/*
 * Sends one performActionOnSelectedFeatures event through the helper's identify-features event
 * handler. The event carries the activity type's classification ID and the selected features.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.dispatchSelectedFeatures(
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    activityTypeItem: ActivityTypeDisplayItem,
    selectedFeatures: State<List<FeatureItem>>
) {
    // selectedFeatures.value is read once here, so the event holds the list as it is at dispatch
    // time.
    identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
        IdentifyFeatureUIEvents.performActionOnSelectedFeatures(
            activityTypeItem.classificationId!!,
            selectedFeatures.value
        )
    )
}
