package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

/**
 * Suspends until the sheet finishes hiding, so call it from a coroutine.
 */
suspend fun hideEditorBottomSheet(editorBottomSheetState: SheetState) {
    editorBottomSheetState.hide()
}
