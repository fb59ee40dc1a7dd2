/*
 * Clears the caller's shown flag first, then suspends while the sheet animates closed, so the flag
 * already reads false during the hide animation.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideAttachmentsSheet(
    attachmentsSheetState: SheetState,
    isShown: MutableState<Boolean>
) {
    // Because the flag changes before hide() suspends, it stays false even if this coroutine is
    // cancelled mid-animation.
    isShown.value = false
    attachmentsSheetState.hide()
}
