/*
 * Hides the editor bottom sheet and, only after the suspending hide() returns, sends OnEditorClose
 * to the view model.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.material3.SheetState

internal suspend fun closeEditorFirst(
    bottomSheetState: SheetState,
    viewModel: TypeViewCommentsViewModel
) {
    bottomSheetState.hide()
    viewModel.onEvent(
        TypeViewCommentsEvent.OnEditorClose
    )
}
