/*
 * Suspends while the sheet hides and only afterwards clears the editor flag, the same order as the
 * other hiders.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideCreateNewItemBottomSheetThird(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    bottomSheetState.hide()
    editorVisible.value = false
}
