/*
 * Performs the same steps as closeEditorFirst: it suspends until the bottom sheet is hidden, then
 * reports OnEditorClose to the view model.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.material3.SheetState

internal suspend fun closeEditorSecond(
    bottomSheetState: SheetState,
    viewModel: TypeViewCommentsViewModel
) {
    bottomSheetState.hide()
    viewModel.onEvent(
        TypeViewCommentsEvent.OnEditorClose
    )
}
