package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Hides the actions sheet, then reports the chosen action.
@OptIn(ExperimentalMaterial3Api::class)
fun selectAction(
    actionsSheetState: SheetState,
    onActionSelected: (String) -> Unit,
    selected: String,
    showActionsSheet: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    actionsSheetState.hide()
    showActionsSheet.value = false
    onActionSelected(selected)
}
