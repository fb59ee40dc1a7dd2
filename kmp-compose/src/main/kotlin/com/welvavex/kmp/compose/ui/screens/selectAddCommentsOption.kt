package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Hides the add-comments options sheet, then reports the chosen option.
@OptIn(ExperimentalMaterial3Api::class)
fun selectAddCommentsOption(
    addCommentsOptionsSheetState: SheetState,
    onActionSelected: (String) -> Unit,
    selected: String,
    showAddCommentsOptionsSheet: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    addCommentsOptionsSheetState.hide()
    showAddCommentsOptionsSheet.value = false
    onActionSelected(selected)
}
