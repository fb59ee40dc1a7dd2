/*
 * Closes the editor and also resets the shared index to -1, the value the new-item editor uses, so
 * the index state no longer holds the previously edited position. Visibility is cleared before the
 * sheet's hide suspends.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@Suppress("LongParameterList")
internal class StoreroomMaterialsEditorHideWithIndexReset(
    private val bottomSheetState: SheetState,
    private val editorVisibleState: MutableState<Boolean>,
    private val editorIndexState: MutableState<Int>,
) {
    suspend operator fun invoke() {
        editorVisibleState.value = false
        editorIndexState.value = -1
        bottomSheetState.hide()
    }
}
