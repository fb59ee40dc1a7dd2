/*
 * Builds a suspend lambda that opens the weather location sheet when it is launched in a coroutine
 * scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The flag is set to true before show() so the sheet is in composition first; show() then suspends
 * while the sheet expands.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun showWeatherLocationSheet(
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    showWeatherLocationSheet.value = true
    weatherLocationSheetState.show()
}
