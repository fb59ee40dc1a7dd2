/*
 * Opens the add-comments sheet only while the form flag is true; otherwise it does nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

private suspend fun showAddCommentsSheet(
    addCommentsFormSheetState: SheetState,
    showAddCommentsForm: State<Boolean>
) {
    if (showAddCommentsForm.value) {
        // Suspends until the show animation finishes.
        addCommentsFormSheetState.show()
    }
}
