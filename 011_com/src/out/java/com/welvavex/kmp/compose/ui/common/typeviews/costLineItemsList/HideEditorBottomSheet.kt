/*
 * Hides the editor sheet; as a suspend call it needs a coroutine.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

private suspend fun hideEditorBottomSheet(editorBottomSheetState: SheetState) {
  editorBottomSheetState.hide()
}
