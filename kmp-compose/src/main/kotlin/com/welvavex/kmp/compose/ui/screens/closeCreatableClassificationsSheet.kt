/*
 * Hides the creatable-classifications sheet, then clears its visibility flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@ExperimentalMaterial3Api
suspend fun closeCreatableClassificationsSheet(
    creatableClassificationSheetState: SheetState,
    showCreatableClassificationsSheet: MutableState<Boolean>
) {
    // Suspends until the hide animation ends, so the flag below flips only afterwards.
    creatableClassificationSheetState.hide()
    showCreatableClassificationsSheet.value = false
}
