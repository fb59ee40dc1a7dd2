/*
 * Opens the more-actions sheet, either as a suspend function or as a class that keeps both states
 * and runs through invoke().
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun showMoreActionsSheet(
    moreActionsSheetState: SheetState,
    showMoreActionsSheet: MutableState<Boolean>
) {
    showMoreActionsSheet.value = true
    moreActionsSheetState.show()
}

internal class ShowMoreActionsSheet(
    private val moreActionsSheetState: SheetState,
    private val showMoreActionsSheet: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // The flag is set before show() suspends, so it stays true even if the animation is
        // cancelled.
        showMoreActionsSheet.value = true
        moreActionsSheetState.show()
    }
}
