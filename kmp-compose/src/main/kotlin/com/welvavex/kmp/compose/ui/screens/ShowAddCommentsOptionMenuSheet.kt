/*
 * Shows the add-comments option menu sheet only when its flag is already true; otherwise the sheet
 * state is left untouched.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

internal suspend fun showAddCommentsOptionMenuSheet(
    addCommentsOptionMenuSheetState: SheetState,
    showAddCommentsOptionMenu: State<Boolean>,
) {
    if (showAddCommentsOptionMenu.value) {
        addCommentsOptionMenuSheetState.show()
    }
}
