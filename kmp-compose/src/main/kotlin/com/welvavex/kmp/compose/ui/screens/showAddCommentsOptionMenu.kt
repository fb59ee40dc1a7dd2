package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Expands the option menu sheet only while the menu is requested.
@OptIn(ExperimentalMaterial3Api::class)
fun showAddCommentsOptionMenu(
    addCommentsOptionMenuSheetState: SheetState,
    showAddCommentsOptionMenu: State<Boolean>
): suspend CoroutineScope.() -> Unit = {
    if (showAddCommentsOptionMenu.value) {
        // The flag is read once at launch; clearing it later does not stop this show() call.
        addCommentsOptionMenuSheetState.show()
    }
}
