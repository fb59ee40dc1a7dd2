/*
 * Hides the creatable classifications bottom sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

class HideCreatableClassificationsSheet(
    private val creatableClassificationSheetState: SheetState,
    private val showCreatableClassificationsSheet: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        creatableClassificationSheetState.hide()
        // The flag is cleared only after the suspending hide returns, so cancelling the coroutine
        // during the animation leaves the flag true.
        showCreatableClassificationsSheet.value = false
    }
}
