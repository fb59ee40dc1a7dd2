/*
 * Starts creating a domain item for the chosen activity type by passing only its classification id
 * to the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem

internal fun createDomainItemForActivityType(
    viewModel: GISFeatureItemViewModel,
    activityType: ActivityTypeDisplayItem
) {
    viewModel.createDomainItemWithFeaturesAction(
        activityType.classificationId
    )
}
