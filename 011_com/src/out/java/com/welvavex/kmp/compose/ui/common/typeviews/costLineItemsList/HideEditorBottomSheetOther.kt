/*
 * Same as hideEditorBottomSheet: suspends while hiding the given editor sheet.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState

private suspend fun hideEditorBottomSheetOther(editorBottomSheetState: SheetState) {
  editorBottomSheetState.hide()
}
