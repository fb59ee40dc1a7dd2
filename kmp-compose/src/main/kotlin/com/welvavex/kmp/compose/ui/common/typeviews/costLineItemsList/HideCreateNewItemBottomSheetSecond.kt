/*
 * Hides the sheet first, then sets the editor flag false, so the flag changes only after the hide
 * returns.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideCreateNewItemBottomSheetSecond(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    bottomSheetState.hide()
    editorVisible.value = false
}
