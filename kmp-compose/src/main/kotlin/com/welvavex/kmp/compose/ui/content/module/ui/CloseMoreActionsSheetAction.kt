package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Hides the item footer action sheet and then marks it as not visible.
 */
internal class CloseMoreActionsSheetAction(
    private val moreActionsSheetState: SheetState,
    private val showMoreActionsSheet: MutableState<Boolean>
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        // Hide first so the sheet animates out while still shown; if hide() is cancelled, the flag
        // stays true.
        moreActionsSheetState.hide()
        showMoreActionsSheet.value = false
    }
}
