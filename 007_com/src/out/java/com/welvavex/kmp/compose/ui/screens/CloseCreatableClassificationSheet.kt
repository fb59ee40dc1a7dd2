/*
 * Hides the creatable-classification sheet, then clears its visibility flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun closeCreatableClassificationSheet(
    creatableClassificationSheetState: SheetState,
    showCreatableClassificationsSheet: MutableState<Boolean>
) {
    creatableClassificationSheetState.hide()
    // Cleared only after hide() returns, so the sheet animates out first.
    showCreatableClassificationsSheet.value = false
}
