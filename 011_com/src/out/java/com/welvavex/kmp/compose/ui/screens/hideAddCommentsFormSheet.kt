/*
 * Builds a suspend lambda that closes the add-comments form sheet when it is launched in a
 * coroutine scope.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * hide() suspends until the sheet is hidden, and only then is the visibility flag set to false; a
 * cancelled or failed hide() leaves the flag true.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun hideAddCommentsFormSheet(
    addCommentsFormSheetState: SheetState,
    showAddCommentsFormSheet: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    addCommentsFormSheetState.hide()
    showAddCommentsFormSheet.value = false
}
