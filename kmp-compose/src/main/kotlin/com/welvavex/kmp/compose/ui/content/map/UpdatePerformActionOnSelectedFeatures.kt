/*
 * Passes the activity type's classificationId and the features selected at call time to the view
 * model, which performs the action on them.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.State
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem

internal class UpdatePerformActionOnSelectedFeatures(
    private val mapViewModel: MapViewModel,
    private val activityType: ActivityTypeDisplayItem,
    private val selectedFeatures: State<List<FeatureItem>>,
) {
    suspend operator fun invoke() {
        // The !! throws NullPointerException when classificationId is null, so the view model is
        // not called. selectedFeatures.value is read once here, so later selection changes are not
        // included.
        mapViewModel.updatePerformActionOnSelectedFeatures(
            activityType.classificationId!!,
            selectedFeatures.value,
        )
    }
}
