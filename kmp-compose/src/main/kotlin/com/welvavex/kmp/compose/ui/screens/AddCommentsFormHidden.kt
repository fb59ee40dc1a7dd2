/*
 * Hides the add-comments form sheet and clears its show flag once the hide animation has finished.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun addCommentsFormHidden(
    sheetState: SheetState,
    showAddCommentsFormSheet: MutableState<Boolean>
) {
    sheetState.hide()
    showAddCommentsFormSheet.value = false
}
