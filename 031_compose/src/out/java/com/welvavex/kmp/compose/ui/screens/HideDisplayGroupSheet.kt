/*
 * Suspends until the display group sheet has finished hiding.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState

internal suspend fun hideDisplayGroupSheet(
    displayGroupSheetState: SheetState,
) {
    displayGroupSheetState.hide()
}
