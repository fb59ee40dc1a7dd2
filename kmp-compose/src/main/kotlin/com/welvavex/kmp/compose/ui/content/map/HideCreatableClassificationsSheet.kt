/*
 * Closes the creatable-classifications sheet by suspending until the sheet state finishes hiding,
 * and only then setting the visibility flag to false.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal class HideCreatableClassificationsSheet(
    private val creatableClassificationSheetState: SheetState,
    private val showCreatableClassificationsSheetForGISFeature: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        creatableClassificationSheetState.hide()
        // If the coroutine is cancelled during hide(), this line never runs and the flag stays
        // true.
        showCreatableClassificationsSheetForGISFeature.value = false
    }
}
