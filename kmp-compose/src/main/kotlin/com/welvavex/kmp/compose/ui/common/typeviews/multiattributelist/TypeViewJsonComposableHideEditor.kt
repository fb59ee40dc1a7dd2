/*
 * Hides the editor sheet and clears its visible flag but keeps editorIndex, unlike the close
 * function.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun typeViewJsonComposableHideEditor(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
) {
    bottomSheetState.hide()
    editorVisible.value = false
}
