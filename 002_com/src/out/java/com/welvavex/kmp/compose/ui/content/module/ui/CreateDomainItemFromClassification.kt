/*
 * Asks the map view model to create a domain item for the display item's classification id.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class CreateDomainItemFromClassification(
    private val it: ActivityTypeDisplayItem,
    private val mapViewModel: MapViewModel
) {
    suspend operator fun invoke() {
        // A null id skips the call.
        it.classificationId?.let { classificationId ->
            mapViewModel.createDomainItemWithFeaturesAction(
                classificationId
            )
        }
    }
}
