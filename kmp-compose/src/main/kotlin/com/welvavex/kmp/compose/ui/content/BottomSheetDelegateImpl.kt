/*
 * Keeps the shown sheet in Compose state; null means hidden, and readers recompose on each change.
 */
package com.welvavex.kmp.compose.ui.content

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

class BottomSheetDelegateImpl : BottomSheetDelegate {
    private val _sheetState = mutableStateOf<BottomSheetState?>(null)
    /**
     * Read-only view, so writes go only through showSheet and hideSheet.
     */
    override val sheetState: State<BottomSheetState?> get() = _sheetState

    override fun showSheet(state: BottomSheetState) {
        _sheetState.value = state
    }

    override fun hideSheet() {
        _sheetState.value = null
    }
}
