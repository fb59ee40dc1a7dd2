package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Marks the item footer action sheet as visible and shows it.
 */
internal class OpenMoreActionsSheetAction(
    private val moreActionsSheetState: SheetState,
    private val showMoreActionsSheet: MutableState<Boolean>
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        // The flag is set before show() so the sheet is in composition when it animates in.
        showMoreActionsSheet.value = true
        moreActionsSheetState.show()
    }
}
