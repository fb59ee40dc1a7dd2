/*
 * Hides the more-actions sheet and resets the view model's event only after the hide animation
 * completes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

internal suspend fun hideMoreActionsSheetAndResetEvent(
    moreActionsSheetState: SheetState,
    viewModel: GISFeatureItemViewModel
) {
    moreActionsSheetState.hide()
    viewModel.resetEvent()
}
