/*
 * Closes the create-new-item sheet and waits for the hide to finish before it clears the editor
 * flag.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideCreateNewItemBottomSheet(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>
) {
    bottomSheetState.hide()
    editorVisible.value = false
}
