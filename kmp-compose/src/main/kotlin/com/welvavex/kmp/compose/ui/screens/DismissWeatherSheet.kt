package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Closes a sheet of the record screen's weather (the weather sheet or its location search): hides [sheetState], then
 * takes the sheet out of composition ([showSheet]), also when the hide is cancelled.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun dismissWeatherSheet(scope: CoroutineScope, sheetState: SheetState, showSheet: MutableState<Boolean>) {
    scope.launch { sheetState.hide() }.invokeOnCompletion { showSheet.value = false }
}
