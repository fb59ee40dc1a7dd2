/*
 * Hides the more-actions modal sheet when invoked. It launches on the given scope because
 * SheetState.hide suspends until the dismiss animation ends.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Closes the more-actions modal sheet.
 */
internal class DomainItemFooterCloseSheet(
    private val scope: CoroutineScope,
    private val moreActionsSheetState: SheetState,
    private val showMoreActionsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The visibility flag is cleared only after hide returns, so the sheet stays composed
            // while it animates out.
            moreActionsSheetState.hide()
            setShowMoreActionsSheet(show = false)
        }
    }

    private fun setShowMoreActionsSheet(show: Boolean) {
        showMoreActionsSheet.value = show
    }
}
