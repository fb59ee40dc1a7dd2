/*
 * Suspends until the add-comments form sheet finishes hiding, then passes false to
 * setShowAddCommentsFormSheet. The flag changes only after the sheet is hidden.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideAddCommentsFormSheet(
    addCommentsFormSheetState: SheetState,
    showAddCommentsFormSheet: MutableState<Boolean>,
) {
    addCommentsFormSheetState.hide()
    setShowAddCommentsFormSheet(showAddCommentsFormSheet, false)
}
