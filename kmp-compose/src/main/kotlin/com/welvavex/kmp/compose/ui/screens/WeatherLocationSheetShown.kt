/*
 * Raises the location sheet's show flag before animating the sheet open, the reverse order of the
 * hide helpers.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun weatherLocationSheetShown(
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>
) {
    showWeatherLocationSheet.value = true
    weatherLocationSheetState.show()
}
