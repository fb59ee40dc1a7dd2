/*
 * Marks the weather location sheet as shown, then suspends while the sheet animates open.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun showWeatherLocationSheet(
    sheetState: SheetState,
    showWeatherLocationSheetState: MutableState<Boolean>,
) {
    showWeatherLocationSheetState.value = true
    sheetState.show()
}
