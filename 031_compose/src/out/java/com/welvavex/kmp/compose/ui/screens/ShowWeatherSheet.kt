/*
 * Shows the weather sheet by setting its visibility flag, then suspending until the sheet finishes
 * opening.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun SheetState.showWeatherSheet(showWeatherSheet: MutableState<Boolean>) {
    showWeatherSheet.value = true
    this.show()
}
