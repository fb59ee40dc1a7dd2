/*
 * Hides the creatable-classifications sheet and only afterwards clears its shown flag, so the flag
 * stays true until the suspending hide returns.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideCreatableClassificationsSheet(
    creatableClassificationSheetState: SheetState,
    isShown: MutableState<Boolean>
) {
    // If this coroutine is cancelled during hide, the next line never runs and the flag keeps its
    // true value.
    creatableClassificationSheetState.hide()
    isShown.value = false
}
