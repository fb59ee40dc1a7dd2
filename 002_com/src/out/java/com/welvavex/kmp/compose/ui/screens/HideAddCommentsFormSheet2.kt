/*
 * Suspends until the add-comments form sheet is hidden, then passes false to
 * setShowAddCommentsFormSheet. Being private, it is callable only within this file.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
private suspend fun hideAddCommentsFormSheet(
    addCommentsFormSheetState: SheetState,
    showAddCommentsFormSheet: MutableState<Boolean>,
) {
    addCommentsFormSheetState.hide()
    setShowAddCommentsFormSheet(showAddCommentsFormSheet, false)
}
