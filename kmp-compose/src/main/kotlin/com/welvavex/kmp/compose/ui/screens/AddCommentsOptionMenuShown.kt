/*
 * Opens the add-comments option menu sheet only when its read-only flag is set; otherwise does
 * nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

internal suspend fun addCommentsOptionMenuShown(
    sheetState: SheetState,
    showAddCommentsOptionMenu: State<Boolean>
) {
    if (showAddCommentsOptionMenu.value) {
        sheetState.show()
    }
}
