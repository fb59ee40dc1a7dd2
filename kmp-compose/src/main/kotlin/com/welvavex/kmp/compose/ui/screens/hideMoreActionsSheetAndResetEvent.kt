/*
 * Hides the more-actions sheet, then calls the view model's resetEvent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

@OptIn(ExperimentalMaterial3Api::class)
suspend fun hideMoreActionsSheetAndResetEvent(
    moreActionsSheetState: SheetState,
    viewModel: GISFeatureItemViewModel
) {
    moreActionsSheetState.hide()
    // Runs only after hide() returns, once the sheet is hidden.
    viewModel.resetEvent()
}
