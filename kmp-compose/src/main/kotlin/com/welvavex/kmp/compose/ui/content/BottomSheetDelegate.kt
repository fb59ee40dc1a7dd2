/*
 * Contract for showing and hiding a single bottom sheet through observable state.
 */
package com.welvavex.kmp.compose.ui.content

import androidx.compose.runtime.State

interface BottomSheetDelegate {
    val sheetState: State<BottomSheetState?>
    fun showSheet(state: BottomSheetState)
    fun hideSheet()
}
