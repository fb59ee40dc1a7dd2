/*
 * Marks the creatable-classifications sheet as shown, then suspends until the sheet's show
 * animation ends, so the flag is already true throughout the animation.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun showCreatableClassificationsSheet(
    creatableClassificationSheetState: SheetState,
    isShown: MutableState<Boolean>
) {
    // Setting the flag before show() keeps it true even if the coroutine is cancelled while the
    // sheet opens.
    isShown.value = true
    creatableClassificationSheetState.show()
}
