/*
 * Sets the weather location flag to true before suspending on show(), the reverse of
 * hideActionsSheet's order.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun showWeatherLocationSheet(
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>,
) {
    showWeatherLocationSheet.value = true
    weatherLocationSheetState.show()
}
