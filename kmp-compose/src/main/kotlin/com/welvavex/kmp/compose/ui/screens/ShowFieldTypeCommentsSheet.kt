/*
 * Shows the field-type add-comments sheet when its flag is true and suspends until it is shown; a
 * false flag leaves the sheet unchanged.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

internal suspend fun showFieldTypeCommentsSheet(
    addFieldTypeCommentsFormSheetState: SheetState,
    showFieldTypeAddCommentsForm: State<Boolean>,
) {
    if (showFieldTypeAddCommentsForm.value) {
        addFieldTypeCommentsFormSheetState.show()
    }
}
