/*
 * Opens the classification sheet by animating its SheetState without changing any shown flag; open
 * suspends, so call it from a coroutine.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/**
 * Action to open the creatable classification sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class CreatableClassificationSheetOpener(
    private val creatableClassificationSheetState: SheetState,
) {
    suspend fun open() {
        creatableClassificationSheetState.show()
    }
}
