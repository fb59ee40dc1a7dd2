/*
 * Sends one event asking the identify helper to act on the currently selected features under the
 * activity type's classification id.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.State

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper

/**
 * Action to perform operations on selected features.
 */
internal class PerformSelectedFeaturesAction(
    private val identifyFeaturesHelper: IdentifyFeaturesHelper,
    private val activityTypeItem: ActivityTypeDisplayItem,
    private val selectedFeatures: State<List<FeatureItem>>,
) {
    fun perform() {
        // selectedFeatures.value is read at call time, so the event carries the list as it is
        // then; a null classificationId throws NullPointerException here.
        identifyFeaturesHelper.onIdentifyFeaturesEvent(
            IdentifyFeatureUIEvents.performActionOnSelectedFeatures(
                activityTypeItem.classificationId!!,
                selectedFeatures.value,
            ),
        )
    }
}
