package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

/**
 * Expands the add comments form sheet when visibility is true.
 */
internal suspend fun showAddCommentsForm(
    addCommentsFormSheetState: SheetState,
    showAddCommentsForm: State<Boolean>,
) {
    // When the flag is false nothing happens; this never hides the sheet.
    if (showAddCommentsForm.value) {
        addCommentsFormSheetState.show()
    }
}
