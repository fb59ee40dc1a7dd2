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
 * The visibility flag turns false only once hide() has returned; if hide() is cancelled or throws,
 * the flag keeps its true value.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun hideAddCommentsFormSheetCopy(
    addCommentsFormSheetState: SheetState,
    showAddCommentsFormSheet: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    addCommentsFormSheetState.hide()
    showAddCommentsFormSheet.value = false
}
