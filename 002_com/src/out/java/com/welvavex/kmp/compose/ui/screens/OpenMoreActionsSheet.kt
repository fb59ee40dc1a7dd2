package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Helper function to open more actions sheet
 */
internal fun openMoreActionsSheet(
    showMoreActionsSheet: MutableState<Boolean>
) {
    // Only sets the flag; readers of this state recompose to show the sheet.
    showMoreActionsSheet.value = true
}
