/*
 * Animates the bottom sheet closed, then clears the flag that marks it as shown.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideActionsSheet(
    sheetState: SheetState,
    showSheetState: MutableState<Boolean>,
) {
    sheetState.hide()
    showSheetState.value = false
}
