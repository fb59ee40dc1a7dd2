/*
 * Sends the current feature selection, along with the item's classification id, to the helper as a
 * perform-action event.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper

internal fun performSelectedFeaturesAction(
    identifyFeaturesHelper: IdentifyFeaturesHelper,
    item: ActivityTypeDisplayItem,
    selectedFeatures: State<List<FeatureItem>>
) {
    // classificationId is force-unwrapped, so a null id throws a NullPointerException before any
    // event is sent, and selectedFeatures.value is read once, at call time.
    identifyFeaturesHelper.onIdentifyFeaturesEvent(
        IdentifyFeatureUIEvents.performActionOnSelectedFeatures(
            item.classificationId!!,
            selectedFeatures.value
        )
    )
}
