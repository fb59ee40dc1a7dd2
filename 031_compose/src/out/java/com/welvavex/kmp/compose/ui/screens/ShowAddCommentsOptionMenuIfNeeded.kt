package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

/**
 * Shows the add-comments option sheet when the UI state marks it as visible.
 * @param addCommentsOptionMenuSheetState sheet state used to show the options menu.
 * @param showAddCommentsOptionMenu observable UI state controlling option menu visibility.
 */
suspend fun showAddCommentsOptionMenuIfNeeded(
    addCommentsOptionMenuSheetState: SheetState,
    showAddCommentsOptionMenu: State<Boolean>
) {
    // The flag is read once. When it is false, nothing happens and an open sheet is not hidden
    // here.
    if (showAddCommentsOptionMenu.value) {
        addCommentsOptionMenuSheetState.show()
    }
}
