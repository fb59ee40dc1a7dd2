/*
 * Hides the more-actions sheet in two equivalent forms: a suspend function that takes both states,
 * and a class that holds them so callers can later invoke it with no arguments.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideMoreActionsSheet(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>
) {
    moreActionsSheetState.hide()
    showMoreActionsSheet.value = false
}

internal class HideMoreActionsSheet(
    private val moreActionsSheetState: SheetState,
    private val showMoreActionsSheet: MutableState<Boolean>
) {
    /**
     * If the coroutine is cancelled during hide(), the next line never runs and the flag stays
     * true.
     */
    suspend operator fun invoke() {
        moreActionsSheetState.hide()
        showMoreActionsSheet.value = false
    }
}
