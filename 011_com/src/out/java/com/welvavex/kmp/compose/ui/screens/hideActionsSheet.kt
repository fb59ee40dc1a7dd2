/*
 * Builds a suspend lambda that closes the actions sheet when it is launched in a coroutine scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The flag is cleared only after hide() returns, so the sheet stays composed while it animates
 * away; if hide() is cancelled or throws, the flag stays true.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun hideActionsSheet(
    actionsSheetState: SheetState,
    showActionsSheet: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    actionsSheetState.hide()
    showActionsSheet.value = false
}
