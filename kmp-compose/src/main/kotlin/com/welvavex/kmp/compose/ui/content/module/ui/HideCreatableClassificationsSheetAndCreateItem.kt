/*
 * Closes the creatable-classifications sheet, clears its shown flag, and then asks the map view
 * model to create a domain item for the chosen entry's classification. Hiding finishes before
 * creation starts, because each step waits for the one before.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideCreatableClassificationsSheetAndCreateItem(
    creatableClassificationSheetState: SheetState,
    isShown: MutableState<Boolean>,
    item: ActivityTypeDisplayItem,
    mapViewModel: MapViewModel
) {
    creatableClassificationSheetState.hide()
    isShown.value = false
    // An entry whose classificationId is null still closes the sheet but creates nothing.
    item.classificationId?.let { classificationId ->
        mapViewModel.createDomainItemWithFeaturesAction(classificationId)
    }
}
