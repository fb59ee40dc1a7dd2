/*
 * Passes the item's classification id and the selected features' current value to the view model's
 * update call.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.State
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem

/**
 * Applies the chosen item's classification to the currently selected features.
 */
internal suspend fun performActionOnSelectedFeatures(
    mapViewModel: MapViewModel,
    item: ActivityTypeDisplayItem,
    selectedFeatures: State<List<FeatureItem>>
) {
    // classificationId must be non-null here, because !! throws otherwise.
    mapViewModel.updatePerformActionOnSelectedFeatures(
        item.classificationId!!,
        selectedFeatures.value
    )
}
