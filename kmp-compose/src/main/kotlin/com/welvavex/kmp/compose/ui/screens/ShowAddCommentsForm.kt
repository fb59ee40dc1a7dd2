/*
 * Shows the add-comments sheet only while its visibility state is true; otherwise nothing happens.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

private suspend fun showAddCommentsForm(
    addCommentsFormSheetState: SheetState,
    showAddCommentsForm: State<Boolean>
) {
    if (showAddCommentsForm.value) {
        addCommentsFormSheetState.show()
    }
}
