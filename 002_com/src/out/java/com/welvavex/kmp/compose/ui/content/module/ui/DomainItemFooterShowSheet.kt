/*
 * Opens the more-actions modal sheet when invoked. It launches on the given scope because
 * SheetState.show suspends while the sheet animates in.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the more-actions modal sheet.
 */
internal class DomainItemFooterShowSheet(
    private val scope: CoroutineScope,
    private val moreActionsSheetState: SheetState,
    private val showMoreActionsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The flag is set first so the sheet enters composition before show animates it.
            setShowMoreActionsSheet(show = true)
            moreActionsSheetState.show()
        }
    }

    private fun setShowMoreActionsSheet(show: Boolean) {
        showMoreActionsSheet.value = show
    }
}
