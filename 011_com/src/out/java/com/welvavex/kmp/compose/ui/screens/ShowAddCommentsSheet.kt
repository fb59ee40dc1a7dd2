/*
 * Opens the add-comments sheet only while the form flag is true; otherwise the sheet state is left
 * untouched.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

suspend fun showAddCommentsSheet(
    addCommentsFormSheetState: SheetState,
    showAddCommentsForm: State<Boolean>
) {
    if (showAddCommentsForm.value) {
        addCommentsFormSheetState.show() // Display the add comments form sheet
    }
}
