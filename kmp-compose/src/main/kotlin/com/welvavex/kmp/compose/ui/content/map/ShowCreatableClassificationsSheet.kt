/*
 * Opens the creatable-classifications sheet by setting its visibility flag to true first, then
 * suspending until the sheet state finishes showing.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal class ShowCreatableClassificationsSheet(
    private val creatableClassificationSheetState: SheetState,
    private val showCreatableClassificationsSheetForGISFeature: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        showCreatableClassificationsSheetForGISFeature.value = true
        creatableClassificationSheetState.show()
    }
}
