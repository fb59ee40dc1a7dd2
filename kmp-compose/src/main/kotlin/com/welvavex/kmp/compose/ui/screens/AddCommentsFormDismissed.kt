/*
 * Dismisses the add-comments form: the sheet animates shut, and only then is its show flag
 * cleared.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun addCommentsFormDismissed(
    sheetState: SheetState,
    showAddCommentsFormSheet: MutableState<Boolean>
) {
    sheetState.hide()
    showAddCommentsFormSheet.value = false
}
