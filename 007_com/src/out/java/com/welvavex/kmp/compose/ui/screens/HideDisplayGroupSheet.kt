/*
 * Animates the display group sheet closed, then sets its visibility flag to the given value.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideDisplayGroupSheet(
    displayGroupSheetState: SheetState,
    show: Boolean, showDisplayGroupSheet: MutableState<Boolean>
) {
    displayGroupSheetState.hide()
    showDisplayGroupSheet.value = show
}
