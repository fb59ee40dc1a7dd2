/*
 * Sets the weather-sheet flag, then opens the sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun ShowWeatherSheetEffect(weatherSheetState: SheetState, showWeatherSheet: MutableState<Boolean>) {
    // Set before show() suspends, so the flag is already true while the sheet animates open.
    showWeatherSheet.value = true
    weatherSheetState.show()
}
