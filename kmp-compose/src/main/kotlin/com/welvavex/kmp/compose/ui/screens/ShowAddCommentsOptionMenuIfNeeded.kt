/*
 * Opens the add-comments options sheet only when its flag is true; otherwise leaves the sheet
 * untouched.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

internal suspend fun showAddCommentsOptionMenuIfNeeded(
    sheetState: SheetState,
    showAddCommentsOptionMenuState: State<Boolean>,
) {
    if (showAddCommentsOptionMenuState.value) {
        sheetState.show()
    }
}
