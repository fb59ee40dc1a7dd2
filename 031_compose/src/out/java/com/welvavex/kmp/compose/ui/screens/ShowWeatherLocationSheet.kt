package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * Opens the weather location sheet and records it as visible.
 * @param weatherLocationSheetState sheet state used to show the weather location bottom sheet.
 * @param showWeatherLocationSheet observable flag tracking weather location sheet visibility.
 */
suspend fun showWeatherLocationSheet(
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>
) {
    // Set before show(), so the flag stays true even if show() is cancelled mid-animation.
    showWeatherLocationSheet.value = true
    weatherLocationSheetState.show()
}
