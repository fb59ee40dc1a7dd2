/*
 * Hides the creatable classification sheet and then clears its visibility flag.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun closeCreatableClassificationSheet(
    creatableClassificationSheetState: SheetState,
    showCreatableClassificationsSheet: MutableState<Boolean>,
) {
    // hide() suspends until the sheet is hidden, so the flag is cleared only after that.
    creatableClassificationSheetState.hide()
    showCreatableClassificationsSheet.value = false
}
