/*
 * Raises the weather sheet's visibility flag, then suspends while the sheet animates open.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal class ShowWeatherSheet(
    private val weatherSheetState: SheetState,
    private val showWeatherSheetState: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        showWeatherSheetState.value = true
        // Runs after the flag write, so the flag is already true when this suspends.
        weatherSheetState.show()
    }
}
